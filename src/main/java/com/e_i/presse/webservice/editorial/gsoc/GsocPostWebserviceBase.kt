package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.ApplicationData
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.core.webservice.ResultWebService
import org.xml.sax.InputSource

/**
 * A POST to the GSOC services (comments, view counts) at [parameters], relative to their base URL;
 * the parameters added go in the form [Body]. The answer is read by the subclass's parser into the
 * [Response] handed to the repository.
 */
abstract class GsocPostWebserviceBase<Body, Response, Parser : JsonParserBase<out Response>>(parameters: String) :
    ResultWebService<Response>(parameters, null, false) {

    abstract fun getParser(): Parser

    override fun getBaseUrl(): String = gsocBaseUrl

    override fun getHttpMethod(): HTTP_METHOD = HTTP_METHOD.POST

    override fun parseResponse(inputSource: InputSource?): Boolean {
        val json = inputSource?.characterStream?.readText() ?: return false
        setResult(getParser().parse(json))
        return true
    }

    companion object {
        /** The GSOC services sit beside the JSON API. */
        val gsocBaseUrl: String
            get() = ApplicationData.getJsonWebserviceBaseUrl().replace("/json/", "/gsoc/")
    }
}
