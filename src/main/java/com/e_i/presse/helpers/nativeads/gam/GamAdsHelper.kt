package com.e_i.presse.helpers.nativeads.gam

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.dfpads.AdInformation
import com.e_i.presse.helpers.dfpads.AdTargeting
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.GamAdsJavaScriptInterface
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Google Ad Manager banners laid over a web content page. The page's script reports its ad slots through
 * [GamAdsJavaScriptInterface], which hands them to its `listener` (this helper, a
 * [GamAdsJavaScriptInterface.Listener]); the helper passes them on to its [Listener], and [loadAds] puts an ad view over each slot
 * in the web view's container, moving with the page as it scrolls. The helper is ready once the container
 * is laid out, and again after a rotation.
 */
class GamAdsHelper(
    private val context: Context,
    private val webView: WebView,
    private val container: FrameLayout,
    private var listener: Listener?,
    private val gamAdsJavaScriptInterface: GamAdsJavaScriptInterface,
    private val gamAdLoader: GamAdLoader,
) : GamAdsJavaScriptInterface.Listener {

    interface Listener {
        fun onAdInformationReceived(adInformations: Map<String, AdInformation>)
        fun onGamAdsHelperReady()
    }

    var isReady = false
        private set

    /** Latest slot of each key: the page reports them again when its layout changes. */
    private val latestInformations = HashMap<String, AdInformation>()
    private val placedAdViews = HashMap<String, AdManagerAdView>()
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { placeAdViews() }

    init {
        gamAdsJavaScriptInterface.listener = this
        webView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        becomeReadyAfterLayout()
    }

    private fun becomeReadyAfterLayout() {
        container.post {
            if (listener != null) {
                isReady = true
                listener?.onGamAdsHelperReady()
            }
        }
    }

    /** Called by the page's script, off the main thread. */
    override fun onAdInformationReceived(adInformations: Map<String, AdInformation>) {
        val informations = HashMap(adInformations)
        container.post {
            latestInformations.putAll(informations)
            placeAdViews()
            listener?.onAdInformationReceived(informations)
        }
    }

    fun loadAds(adInformations: HashMap<String, AdInformation>, content: ContentBase?, availableWidth: Int) {
        if (!isReady || content == null) return
        for ((key, information) in adInformations) {
            if (placedAdViews.containsKey(key)) continue
            latestInformations.putIfAbsent(key, information)
            val adView = gamAdLoader.loadAdAtPosition(information.position, getTargeting(content, information), availableWidth)
            container.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
            placedAdViews[key] = adView
        }
        placeAdViews()
    }

    private fun getTargeting(content: ContentBase, information: AdInformation): AdTargeting =
        AdHelper.getTargeting(content.dfpTargeting, content.getMainKeyword().relativeUrl, "banner_" + (information.position + 1))

    /** Puts each ad view at its slot: CSS pixels of the page scaled to the screen, less the page's scroll. */
    private fun placeAdViews() {
        val density = context.resources.displayMetrics.density
        for ((key, adView) in placedAdViews) {
            val information = latestInformations[key] ?: continue
            adView.translationY = information.top * density - webView.scrollY
            adView.visibility = View.VISIBLE
        }
    }

    /**
     * The page is laid out anew: after a rotation ([isRotation]) the ads are requested again at the new
     * width once the helper is ready again; after a change of text size they move to the slots the page
     * reports next.
     */
    fun configurationHasChanged(isRotation: Boolean) {
        if (isRotation) {
            removeAdViews()
            gamAdLoader.onRefresh()
            isReady = false
            becomeReadyAfterLayout()
        }
    }

    private fun removeAdViews() {
        for (adView in placedAdViews.values) container.removeView(adView)
        placedAdViews.clear()
    }

    fun onDestroy() {
        gamAdsJavaScriptInterface.listener = null
        webView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        removeAdViews()
        latestInformations.clear()
        listener = null
        isReady = false
    }
}
