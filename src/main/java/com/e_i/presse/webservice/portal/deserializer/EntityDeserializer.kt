/*
 * Turns an entity card's JSON object into an Entity. A non-object input, or a missing or JSON-null
 * title or cmsUrl, gives null. Subtitle, image and initials may each be null. Title is checked
 * before cmsUrl, and both must pass before the Entity is built.
 */
package com.e_i.presse.webservice.portal.deserializer

import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** An entity card needs its title and cmsUrl. */
class EntityDeserializer : JsonDeserializer<Entity> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Entity? {
        if (json == null || !json.isJsonObject) return null
        val o = json.asJsonObject
        // Local helper shared by every field: a missing key and a JSON null both read as null, and
        // any other value is read as text.
        fun text(key: String) = if (check(o, key)) o[key].asString else null
        val title = text(TITLE_KEY) ?: return null
        val cmsUrl = text(CMS_URL_KEY) ?: return null
        return Entity(title, text(SUBTITLE_KEY), text(IMAGE_KEY), text(INITIALS_KEY), cmsUrl)
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val SUBTITLE_KEY = "subtitle"
        private const val IMAGE_KEY = "image"
        private const val INITIALS_KEY = "initials"
        private const val CMS_URL_KEY = "cmsUrl"
    }
}
