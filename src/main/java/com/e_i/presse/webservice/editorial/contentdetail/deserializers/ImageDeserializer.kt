/*
 * Converts one image object of an editorial answer into an Image for the editorial Gson. It keeps
 * only the url and the plain and HTML captions.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** An image needs its url; captions are optional. */
class ImageDeserializer : JsonDeserializer<Image> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Image? {
        // Anything other than a JSON object gives null instead of an exception.
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        // The url is required, so the image is null without it; missing captions just become null
        // fields.
        val url = if (check(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString else return null
        val caption = if (check(jsonObject, CAPTION_KEY)) jsonObject[CAPTION_KEY].asString else null
        val htmlCaption = if (check(jsonObject, HTML_CAPTION_KEY)) jsonObject[HTML_CAPTION_KEY].asString else null
        return Image(url, caption, htmlCaption)
    }

    /**
     * Keys read from the image object.
     */
    companion object {
        private const val URL_KEY = "url"
        private const val CAPTION_KEY = "caption"
        private const val HTML_CAPTION_KEY = "htmlCaption"
    }
}
