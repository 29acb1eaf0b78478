package com.e_i.presse.webservice

import com.e_i.presse.ApplicationData
import com.e_i.presse.core.webservice.ResultWebService
import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.xml.sax.InputSource
import java.lang.reflect.Type

/**
 * A call to the JSON API at ApplicationData's JSON base URL followed by the path. The answer is
 * read with Gson into the type given (an empty answer gives no result); a subclass can read it
 * itself through convert.
 */
abstract class JsonWebserviceBase<T>(
    private val path: String,
    private val type: Type,
    private val method: WebService.HTTP_METHOD = WebService.HTTP_METHOD.GET,
    listener: WebServiceListener? = null
) : ResultWebService<T>(null, listener, false) {

    override fun getBaseUrl(): String = ApplicationData.getJsonWebserviceBaseUrl() + path

    override fun getHttpMethod(): WebService.HTTP_METHOD = method

    protected open fun createGson(): Gson = GsonBuilder().setDateFormat(DATE_FORMAT).create()

    /** The result read from the answer; by default the whole answer as the type given. */
    protected open fun convert(gson: Gson, json: JsonObject): T? = gson.fromJson(json, type)

    override fun parseResponse(inputSource: InputSource): Boolean {
        val text = inputSource.characterStream.readText()
        if (text.isBlank()) return true
        val gson = createGson()
        setResult(convert(gson, gson.fromJson(text, JsonObject::class.java)))
        return true
    }

    companion object {
        const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"
    }
}

/** A URL of an answer made absolute: a path is taken on the server of the JSON API. */
internal fun absoluteUrl(url: String?): String? =
    url?.let { ApplicationData.getJsonWebserviceBaseUrl().toHttpUrlOrNull()?.resolve(it)?.toString() ?: it }

/** A call whose answer is a {message}: the message is the result. */
abstract class MessageWebserviceBase(path: String, method: WebService.HTTP_METHOD = WebService.HTTP_METHOD.POST, listener: WebServiceListener? = null) :
    JsonWebserviceBase<String>(path, String::class.java, method, listener) {
    override fun convert(gson: Gson, json: JsonObject): String? =
        json.get("message")?.takeUnless { it.isJsonNull }?.asString ?: ""
}
