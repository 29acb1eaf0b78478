package com.e_i.presse.helpers.nativeads.adpartner

import android.app.Application
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import java.lang.ref.WeakReference

/**
 * The native ad partner: recommendation widgets (ads and the site's own "organic" contents) shown in
 * lists, galleries and content pages. No partner SDK is part of this build, so the partner never serves
 * a widget: the helper is ready only when switched on in the settings with an app key, and its loaders
 * then answer each slot with no ad, as a partner with nothing to show would.
 */
object AdPartnerHelper {

    enum class Mode(val widgetId: String) {
        LIST("list"),
        HEADLINE("headline"),
        GALLERY("gallery"),
        RESTRICTED("restricted"),
        RICH_CONTENT("rich_content"),
        RICH_LIVE("rich_live"),
    }

    /** Told when the user opens one of the site's own contents shown in a widget. */
    interface Listener {
        fun userHasClickedOnOrganicContent(url: String)
    }

    private var ready = false

    // Callers read it both as a property and as a call.
    @get:JvmName("isReadyValue")
    val isReady: Boolean
        get() = ready

    fun isReady(): Boolean = ready

    fun initialize(application: Application) {
        ready = ApplicationData.isAdPartnerEnabled() && ApplicationData.getAdPartnerAppKey().isNotEmpty()
    }

    fun getWidgetId(mode: Mode): String = mode.widgetId

    fun getLoader(context: Context?, mode: Mode): Loader = Loader(mode)

    /**
     * The widgets of one screen ([mode]), shown on the page [screenUrl] in the given list. With no partner
     * SDK there is no widget to make, keep or drop.
     */
    class Loader(val mode: Mode) {

        @JvmField
        var screenUrl: String? = null

        private var recyclerViewReference: WeakReference<RecyclerView>? = null

        fun setRecyclerView(recyclerView: RecyclerView?) {
            recyclerViewReference = recyclerView?.let { WeakReference(it) }
        }

        /** The widget of slot [index]; null: the partner has none. */
        fun getAd(listener: Listener, index: Int): View? = null

        fun onRefresh() {
            // No widget to ask again
        }

        fun onConfigurationChanged() {
            // No widget to lay out again
        }

        fun onDestroy() {
            recyclerViewReference = null
        }
    }
}
