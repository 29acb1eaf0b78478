/*
 * Turns one JSON object of a self-promotion module into a BlocAutoRedacContent, for Gson to call
 * wherever this deserializer handles that type. A non-object input gives null. Image and link fall
 * back to null when absent. The link object goes back through the context, so whatever Link
 * deserialization Gson has registered is used.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A self-promotion module needs its title; image and link are optional. */
class BlocAutoRedacContentDeserializer : JsonDeserializer<BlocAutoRedacContent> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BlocAutoRedacContent? {
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        // The else branch returns from deserialize itself, so a missing or JSON-null title gives
        // null instead of a module without a title.
        val title = if (check(jsonObject, TITLE_KEY)) jsonObject[TITLE_KEY].asString else return null
        val imageUrl = if (check(jsonObject, IMAGE_KEY)) jsonObject[IMAGE_KEY].asString else null
        val link = if (check(jsonObject, LINK_KEY)) ParserUtils.deserializeObject(context, jsonObject[LINK_KEY], Link::class.java) else null
        return BlocAutoRedacContent(title, imageUrl, link)
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val IMAGE_KEY = "image"
        private const val LINK_KEY = "link"
    }
}
