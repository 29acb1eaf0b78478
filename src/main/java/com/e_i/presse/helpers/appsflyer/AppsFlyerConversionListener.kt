package com.e_i.presse.helpers.appsflyer

import com.appsflyer.AppsFlyerConversionListener as AppsFlyerSdkConversionListener

/**
 * Hears AppsFlyer's attribution and hands on the deep link it carries, if any: the "deep_link_value"
 * of a first launch's conversion data or the "af_dp" of an app opening.
 */
abstract class AppsFlyerConversionListener : AppsFlyerSdkConversionListener {

    abstract fun handleAppsFlyerDeepLink(deepLinkUrl: String)

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // Only a first launch from a link carries its deep link here
        if (conversionData?.get("is_first_launch") == true) {
            (conversionData["deep_link_value"] as? String)?.takeIf { it.isNotEmpty() }?.let { handleAppsFlyerDeepLink(it) }
        }
    }

    override fun onConversionDataFail(error: String?) {
        // No attribution: nothing to open
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        attributionData?.get("af_dp")?.takeIf { it.isNotEmpty() }?.let { handleAppsFlyerDeepLink(it) }
    }

    override fun onAttributionFailure(error: String?) {
        // No attribution: nothing to open
    }
}
