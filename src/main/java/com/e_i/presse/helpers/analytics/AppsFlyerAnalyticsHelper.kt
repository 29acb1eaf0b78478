/*
 * Keeps AppsFlyer's run state in one flag that setUserConsent sets and every log method reads, so
 * setUserConsent(true) must come before any event counts. Each public log method maps one app
 * event to an AppsFlyer event type and sends it through logEvent.
 */
package com.e_i.presse.helpers.analytics

import android.app.Application
import android.content.Context
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.e_i.presse.ApplicationData

/**
 * AppsFlyer: started when the user consents to it, stopped when the consent is withdrawn; the account and
 * purchase events are logged only while it runs. Without an AppsFlyer key nothing is started.
 */
object AppsFlyerAnalyticsHelper {

    private const val CURRENCY = "EUR"

    /**
     * True between a granted consent and its withdrawal; logEvent drops events while it is false.
     */
    private var isStarted = false

    fun setUserConsent(application: Application, isAuthorized: Boolean) {
        val key = ApplicationData.getAppsFlyerKey()
        if (key.isNullOrEmpty()) return
        val appsFlyer = AppsFlyerLib.getInstance()
        if (isAuthorized) {
            // stop(false) lifts an earlier stop(true), so a consent given again after withdrawal
            // resumes the SDK; init and start run only while isStarted is false.
            appsFlyer.stop(false, application)
            if (!isStarted) {
                appsFlyer.init(key, null, application)
                appsFlyer.start(application)
                isStarted = true
            }
        } else {
            // stop(true) halts the SDK, and clearing the flag lets a later consent run init and
            // start again.
            appsFlyer.stop(true, application)
            isStarted = false
        }
    }

    fun logAccountLogin(context: Context?) {
        logEvent(context, AFInAppEventType.LOGIN, emptyMap())
    }

    fun logAccountCreation(context: Context?) {
        logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, emptyMap())
    }

    fun logProposedInAppPurchase(context: Context?) {
        logEvent(context, AFInAppEventType.INITIATED_CHECKOUT, emptyMap())
    }

    /**
     * The price is sent as revenue, always in the fixed CURRENCY.
     */
    fun logSuccessfulInAppPurchase(context: Context?, price: Double) {
        logEvent(context, AFInAppEventType.PURCHASE, mapOf(
            AFInAppEventParameterName.REVENUE to price,
            AFInAppEventParameterName.CURRENCY to CURRENCY,
        ))
    }

    private fun logEvent(context: Context?, event: String, values: Map<String, Any>) {
        // Events sent before start or without a context are dropped, not queued.
        if (isStarted && context != null) {
            AppsFlyerLib.getInstance().logEvent(context, event, values)
        }
    }
}
