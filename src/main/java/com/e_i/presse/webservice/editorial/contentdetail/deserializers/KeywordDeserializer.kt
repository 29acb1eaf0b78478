/*
 * Converts one keyword object into a Keyword for the editorial Gson. Both the name and the
 * relative URL are required, so a keyword lacking either is null rather than partly filled.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** A keyword needs its name and relative url; the section is optional. */
class KeywordDeserializer : JsonDeserializer<Keyword> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Keyword? {
        // Anything other than a JSON object gives null.
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        val name = if (check(jsonObject, NAME_KEY)) jsonObject[NAME_KEY].asString else return null
        // The url comes from the relativeUrl field, not from a url field.
        val url = if (check(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString else return null
        // Only the section may be absent, and then it stays null.
        val section = if (check(jsonObject, SECTION_KEY)) jsonObject[SECTION_KEY].asString else null
        return Keyword(name, url, section)
    }

    /**
     * Keys read from the keyword object.
     */
    companion object {
        private const val NAME_KEY = "name"
        private const val URL_KEY = "relativeUrl"
        private const val SECTION_KEY = "section"
    }
}
