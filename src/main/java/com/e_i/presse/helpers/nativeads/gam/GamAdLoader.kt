/*
 * Every loadAdAtPosition variant goes through getAdView. getAdView caches one ad view per position
 * in a SparseArray. A cached view is returned as it is, ignoring the new targeting, width and
 * listener. The companion builds each position's targeting with a slot name of POSITION_PREFIX
 * plus the 1-based index. onRefresh and onConfigurationChanged both go through onDestroy, so the
 * next bind creates and requests fresh views. Creating a view needs a non-null context.
 */
package com.e_i.presse.helpers.nativeads.gam

import android.content.Context
import android.content.res.Configuration
import android.util.SparseArray
import android.view.ViewGroup
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.dfpads.AdListenerBase
import com.e_i.presse.helpers.dfpads.AdTargeting
import com.e_i.presse.helpers.dfpads.ListByBlockType
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Google Ad Manager banners of one screen. The ad view of a position is made and requested once, then
 * handed back on each bind; a refresh or a new width drops them all. Pause, resume and destroy follow the
 * screen's lifecycle.
 */
class GamAdLoader(private val context: Context?) {

    /**
     * Keyed by the caller's position. Entries are removed only by onDestroy, which also serves
     * refresh and configuration changes.
     */
    private val adViews = SparseArray<AdManagerAdView>()

    companion object {
        private const val POSITION_PREFIX = "banner_"
        // Offered in dp, besides the width-based banner sizes, only by
        // loadAdAtPositionHandleFullScreen.
        private val FULL_SCREEN_SIZE = AdSize(320, 480)

        @JvmStatic
        fun getAdTargetingForPortal(targeting: DfpTargeting, portalUrl: String?): AdTargeting =
            AdHelper.getTargeting(targeting, portalUrl, null)

        // The slot name is 1-based, so index 2 gives "banner_3".
        @JvmStatic
        fun getAdTargetingForPositionInPortal(index: Int, portal: Portal): AdTargeting =
            AdHelper.getTargeting(portal.targeting, portal.url, POSITION_PREFIX + (index + 1))

        @JvmStatic
        fun getAdTargetingForPositionInList(url: String, index: Int, targeting: DfpTargeting): AdTargeting =
            AdHelper.getTargeting(targeting, url, POSITION_PREFIX + (index + 1))

        /** Null when the list gives no targeting: the slot then stays empty. */
        @JvmStatic
        @JvmName("getAdTargetingForPositionInListIfAny")
        fun getAdTargetingForPositionInList(url: String, index: Int, targeting: DfpTargeting?): AdTargeting? =
            targeting?.let { getAdTargetingForPositionInList(url, index, it) }

        // Same slot naming as above, with the list's block type added as an extra targeting key.
        @JvmStatic
        fun getAdTargetingForPositionInMainList(adNumber: Int, type: ListByBlockType, page: ThemedScreenLayout, targeting: DfpTargeting): AdTargeting =
            AdHelper.getTargeting(targeting, page.url, POSITION_PREFIX + (adNumber + 1), mapOf(AdHelper.KEY_LIST_TYPE to type.value))
    }

    fun loadAdAtPosition(position: Int, targeting: AdTargeting, availableWidth: Int): AdManagerAdView =
        getAdView(position, targeting, availableWidth, null, null)

    fun loadAdAtPosition(position: Int, targeting: AdTargeting, availableWidth: Int, listener: AdListenerBase): AdManagerAdView =
        getAdView(position, targeting, availableWidth, listener, null)

    /**
     * The loading listener is wrapped in an anonymous AdListenerBase, so the cached view keeps
     * that wrapper.
     */
    fun loadAdAtPosition(position: Int, targeting: AdTargeting, availableWidth: Int, loadingListener: AdListenerBase.LoadingListener): AdManagerAdView =
        getAdView(position, targeting, availableWidth, object : AdListenerBase(loadingListener) {}, null)

    /** For a full-screen page of a gallery: the full-screen format is allowed besides the banners. */
    fun loadAdAtPositionHandleFullScreen(position: Int, targeting: AdTargeting, availableWidth: Int): AdManagerAdView =
        getAdView(position, targeting, availableWidth, null, FULL_SCREEN_SIZE)

    private fun getAdView(position: Int, targeting: AdTargeting, availableWidth: Int, listener: AdListenerBase?, extraSize: AdSize?): AdManagerAdView {
        // The view is detached from its old parent so the caller can add it to a new one, since a
        // view has only one parent.
        adViews.get(position)?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            return adView
        }
        // Fails with IllegalArgumentException only when a new view must be built and the context
        // is null.
        val adView = AdManagerAdView(requireNotNull(context) { "GamAdLoader needs a context" })
        adView.adUnitId = targeting.adUnit
        val sizes = getSizesForWidth(availableWidth).toMutableList()
        extraSize?.let { sizes.add(it) }
        adView.setAdSizes(*sizes.toTypedArray())
        // An empty AdListenerBase is used when the caller gives no listener.
        adView.adListener = listener ?: object : AdListenerBase() {}
        adView.loadAd(AdHelper.buildAdRequest(targeting))
        // The view is cached before its ad loads, so a rebind during loading gets the same view.
        adViews.put(position, adView)
        return adView
    }

    /** The banner formats that fit in the available width, given in pixels. */
    private fun getSizesForWidth(availableWidth: Int): List<AdSize> {
        // Without a context the density falls back to 1, so pixels are treated as dp.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        val widthInDp = (availableWidth / density).toInt()
        // For 900 px at density 3 the width is 300 dp. MEDIUM_RECTANGLE (300 wide) fits, but
        // BANNER (320 wide) does not. Below 300 dp neither fits, and FLUID is used.
        return listOf(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER).filter { it.width <= widthInDp }.ifEmpty { listOf(AdSize.FLUID) }
    }

    fun onPause() {
        forEachAdView { it.pause() }
    }

    fun onResume() {
        forEachAdView { it.resume() }
    }

    fun onRefresh() {
        onDestroy()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // The available width changes: the next binds request ads of the new size.
        onDestroy()
    }

    /**
     * Each view is detached, then destroyed. The clear that follows forces getAdView to build new
     * views.
     */
    fun onDestroy() {
        forEachAdView {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adViews.clear()
    }

    private fun forEachAdView(action: (AdManagerAdView) -> Unit) {
        for (i in 0 until adViews.size()) action(adViews.valueAt(i))
    }
}
