package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.content.Context
import android.webkit.JavascriptInterface
import com.e_i.presse.helpers.dfpads.AdInformation
import org.json.JSONArray
import org.json.JSONException

/**
 * Bridge between the ad slots of the page and the ad helper. [javaScript] lists the page's ad
 * slots (elements with a `data-ad-key` attribute), in page order, with their top in CSS pixels, and
 * sends them as a JSON array of {key, top}; it sends them again when the page is resized. The
 * listener receives them by key, each with its rank among the slots.
 */
class GamAdsJavaScriptInterface(@Suppress("UNUSED_PARAMETER") context: Context) {

    interface Listener {
        fun onAdInformationReceived(adInformations: Map<String, AdInformation>)
    }

    var listener: Listener? = null

    val javaScript: String =
        "(function(){function send(){var slots=[];" +
            "document.querySelectorAll('[data-ad-key]').forEach(function(e){" +
            "slots.push({key:e.getAttribute('data-ad-key'),top:Math.round(e.getBoundingClientRect().top+window.scrollY)});});" +
            "window.GTRFInterface.onAdSlots(JSON.stringify(slots));}" +
            "send();window.addEventListener('resize',send);})();"

    /** Called by the page, off the main thread. A malformed list is ignored. */
    @Suppress("unused")
    @JavascriptInterface
    fun onAdSlots(json: String?) {
        val informations = LinkedHashMap<String, AdInformation>()
        try {
            val slots = JSONArray(json ?: return)
            for (position in 0 until slots.length()) {
                val slot = slots.getJSONObject(position)
                informations[slot.getString("key")] = AdInformation(position, slot.getInt("top"))
            }
        } catch (e: JSONException) {
            return
        }
        if (informations.isNotEmpty()) {
            listener?.onAdInformationReceived(informations)
        }
    }
}
