/*
 * Sends a screen-view hit to Weborama for each tagged screen, but only after setUserConsent(true).
 * Shared state set through the setters (consent flag, advertising ID, edition name) and the last
 * tagged URL are combined with ApplicationData and SessionData values into a hand-built JSON
 * string. That string is handed to a WeboramaWebservice, which is started at once.
 */
package com.e_i.presse.helpers.analytics

import android.os.SystemClock
import android.text.TextUtils

import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.webservice.weborama.WeboramaWebservice

object WeboramaAnalyticsHelper {

    private const val defaultUserAdId = "00000000-0000-0000-0000-000000000000"
    /**
     * Starts false, so every tagScreenView call is ignored until setUserConsent(true) has been
     * called.
     */
    private var isAuthorized: Boolean = false
    private var userAdId = defaultUserAdId
    /**
     * Full URL of the last screen tagged while authorized; it is sent as OrigineTrafic with the
     * next hit.
     */
    private var sourceUrl: String? = null
    private var editionName: String? = null

    fun tagScreenView(url: String, dimensions: AnalyticsDimensions? = null) {
        if(isAuthorized){
            val fullUrl = formatToFullUrl(url)
            val wbId = ApplicationData.getWeboramaId()
            val wbAdId = userAdId
            val wbConsent = getUserConsent()
            val jsonData = formatJsonData(fullUrl, dimensions)
            // Read from the monotonic clock since boot, so each hit gets its own reference value.
            val deviceRef = SystemClock.elapsedRealtimeNanos()
            val webservice = WeboramaWebservice(wbId, wbAdId, wbConsent, jsonData, deviceRef)
            webservice.start()

            // Updated only after the payload is built, so the hit just sent carries the previous
            // screen as its source and not itself.
            sourceUrl = fullUrl
        }
    }

    fun setEditionName(editionName: String?) {
        this.editionName = editionName
    }

    fun setUserConsent(isAuthorized: Boolean) {
        this.isAuthorized = isAuthorized
    }

    fun setUserAdId(adId: String?){
        // A null or blank ID, such as "  ", falls back to the default ID rather than being stored.
        userAdId = adId.let {
            if(it.isNullOrBlank()) {
                defaultUserAdId
            }
            else {
                it
            }
        }
    }

    //region private
    private fun formatJsonData(url: String, dimensions: AnalyticsDimensions? = null): String {
        // Each entry is a complete "key":value pair, and the pairs are joined with commas inside
        // braces, so no JSON library is involved.
        val fields = arrayListOf<String>()
        val environment = ApplicationData.getWeboramaAppName()

        fields.add("\"d\":\"app\"")
        fields.add("\"User-Agent\":\"Android app\"")
        fields.add("\"environnement\":\"$environment\"")
        fields.add("\"Url\":\"${escapeJson(url)}\"")
        fields.add("\"EditionProfil\":\"${escapeJson(editionName)}\"")

        // Add the previous screen url as traffic source if available
        val source = sourceUrl
        if(source != null && !source.isBlank()) {
            fields.add("\"OrigineTrafic\":\"${escapeJson(source)}\"")
        }

        if(dimensions != null){
            for (entry in dimensions.entries){
                val formattedKey = formatKeyForWeborama(entry.key)
                // Dimension keys with no mapping are dropped, as are values the formatter rejects.
                if(formattedKey != null){
                    val formattedValue = formatValueForWeborama(entry.key, entry.value)
                    if(formattedValue != null){
                        fields.add("\"$formattedKey\":$formattedValue")
                    }
                }
            }
        }

        val str = TextUtils.join(",", fields)
        return  "{$str}"
    }

    private fun formatToFullUrl(url: String): String {
        val baseUrl = ApplicationData.getWebsiteBaseUrl()

        val fullUrl= if(!url.contains(baseUrl)){
            ApplicationData.getWebsiteBaseUrl() + url
        } else {
            url
        }

        return fullUrl
    }

    /**
     * Maps only the listed dimension keys to Weborama field names, and any other key yields null.
     */
    private fun formatKeyForWeborama(key: String): String? {
        return when(key) {
            "10" -> { "Connecte" }
            "11" -> { "Abonne" }
            "14" -> { "AboNom" }
            "15" -> { "ThematiquePrincipale" }
            "25" -> { "Commercialisation" }
            "43" -> { "EditionCourante" }
            "17" -> { "MotsCles1" }
            "18" -> { "MotsCles2" }
            "19" -> { "MotsCles3" }
            "20" -> { "MotsCles4" }
            "21" -> { "TemporaliteDuContenu" }
            "22" -> { "DatePublication" }
            "23" -> { "NiveauDeConsultation" }
            else -> { null }
        }
    }

    private fun formatValueForWeborama(key: String, value: String?): String? {
        return when(key) {
            "17",
            "18",
            "19",
            "20" -> { if(value.isNullOrBlank()){ null } else { value.split(";").joinToString(",", "[", "]") { "\"${escapeJson(it)}\"" } } }
            else -> { if(value != null) { "\"${escapeJson(value)}\"" } else { null } }
        }
    }

    private fun escapeJson(value: String?): String {
        // Backslashes are escaped first, so the backslashes added for quotes and control
        // characters are not doubled.
        return value.toString().replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
    }

    private fun getUserConsent(): String {
        // Returns an empty string when there is no authorisation or its consent string is null or
        // blank.
        return if(SessionData.userAuthorisation != null && !SessionData.userAuthorisation.encodedConsentString.isNullOrBlank()){ SessionData.userAuthorisation.encodedConsentString } else { "" }
    }
    //endregion
}
