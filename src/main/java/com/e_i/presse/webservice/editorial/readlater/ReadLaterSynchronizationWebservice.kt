package com.e_i.presse.webservice.editorial.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Sends the read-later entries (added and deleted) of the connected account; the server keeps the
 * newest of each and answers the account's added ones.
 */
class ReadLaterSynchronizationWebservice(contents: List<ReadLaterContent>) : EditorialWebserviceBase<List<ReadLaterContent>>("readlater") {
    init {
        addParameter("items", gson.toJson(contents))
    }

    override fun getHttpMethod(): HTTP_METHOD = HTTP_METHOD.POST

    override fun parse(json: String): List<ReadLaterContent>? =
        gson.fromJson<List<ReadLaterContent>>(gson.fromJson(json, JsonObject::class.java).get("items"), object : TypeToken<List<ReadLaterContent>>() {}.type)
}
