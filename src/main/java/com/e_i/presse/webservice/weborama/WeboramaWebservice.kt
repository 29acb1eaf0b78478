package com.e_i.presse.webservice.weborama

import com.e_i.presse.ApplicationData
import com.ei.webservice.WebService
import org.xml.sax.InputSource

/**
 * A Weborama screen-view hit, sent without the session's cookies to the hit collector beside the
 * JSON API (its "/json/" replaced by "/weborama/hit"); the answer is not read.
 */
class WeboramaWebservice(weboramaId: String?, adId: String?, consent: String?, data: String, deviceRef: Long) :
    WebService(null, null, false) {
    init {
        addParameter("wbid", weboramaId ?: "")
        addParameter("adid", adId ?: "")
        addParameter("consent", consent ?: "")
        addParameter("data", data)
        addParameter("ref", deviceRef.toString())
    }

    override fun getBaseUrl(): String = ApplicationData.getJsonWebserviceBaseUrl().replace("/json/", "/weborama/hit")

    override fun parseResponse(inputSource: InputSource): Boolean = true

    override fun needsAuthentication(): Boolean = false
}
