package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.ResultWebService
import com.google.gson.JsonParser
import org.xml.sax.InputSource

/** Counts one more view of a content (its encoded GSOC key); the result is the new number of views. */
class IncrementViewCountWebservice(encodedData: String) : ResultWebService<String>("incrementviews", null, false) {
    init {
        addParameter("encdata", encodedData)
    }

    override fun getBaseUrl(): String = GsocPostWebserviceBase.gsocBaseUrl

    override fun getHttpMethod(): HTTP_METHOD = HTTP_METHOD.POST

    override fun parseResponse(inputSource: InputSource?): Boolean {
        val answer = JsonParser.parseReader(inputSource?.characterStream ?: return false)
        setResult(answer.asJsonObject.get("views")?.asString)
        return true
    }
}
