/*
 * Gson calls this for each rich-content component through the editorial Gson. The html field is
 * read first and gates everything; then the type string picks the concrete component class.
 * Returning null gives no component rather than an exception.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeHtmlComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeVideoComponent
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** Builds the component of a rich content that its "type" names; every component needs its html. */
class ComponentDeserializer : JsonDeserializer<BaseComponent> {
    /**
     * Non-object input, such as a string or an array element, gives null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BaseComponent? {
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        // Without a usable html value the component is null, whatever its type.
        val html = if (check(jsonObject, HTML_KEY)) jsonObject[HTML_KEY].asString else return null
        val type = if (check(jsonObject, TYPE_KEY)) jsonObject[TYPE_KEY].asString else null
        // A freeHtml component without a source, or an images component whose list comes back
        // null, gives null. A video component keeps a null provider. Any other or missing type
        // falls back to a plain BaseComponent with just the html.
        return when (type) {
            "freeHtml" -> if (check(jsonObject, SOURCE_KEY)) NativeHtmlComponent(html, jsonObject[SOURCE_KEY].asString) else null
            "images" -> ParserUtils.deserializeList(context, jsonObject[IMAGES_KEY], Image::class.java)?.let { NativeImagesComponent(html, it) }
            "video" -> NativeVideoComponent(html, if (check(jsonObject, PROVIDER_KEY)) jsonObject[PROVIDER_KEY].asString else null)
            else -> BaseComponent(html)
        }
    }

    /**
     * Field names read from the component object of the answer.
     */
    companion object {
        private const val TYPE_KEY = "type"
        private const val HTML_KEY = "html"
        private const val SOURCE_KEY = "source"
        private const val IMAGES_KEY = "images"
        private const val PROVIDER_KEY = "provider"
    }
}
