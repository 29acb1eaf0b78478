package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonObject

/** Of the keywords of the user's page, those still known, with their current title. */
class CustomPageWebservice(keywords: List<String>) : EditorialWebserviceBase<List<CustomPageWebservice.Block>>("layouts/custompage") {

    class Block(val relativeUrl: String, val title: String?, val numberOfItems: Int)

    init {
        addParameter("keywords", keywords.joinToString(","))
    }

    override fun parse(json: String): List<Block>? =
        gson.fromJson(json, JsonObject::class.java).getAsJsonArray("blocks")?.map { gson.fromJson(it, Block::class.java) }
}
