/*
 * Reads the extra images of a content cell. It gives null when the input is not an object, when
 * "items" is missing or null, or when deserializeList gives null, so an OptionalImages is only
 * built around a list. The list is read through the context as Image items.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The extra images of a content cell; the count defaults to the number of images given. */
class OptionalImagesDeserializer : JsonDeserializer<ContentLight.OptionalImages> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentLight.OptionalImages? {
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        val images = (if (check(jsonObject, ITEMS_KEY)) ParserUtils.deserializeList(context, jsonObject[ITEMS_KEY], Image::class.java) else null)
            ?: return null
        // An explicit count may differ from the list length: 3 images with "count": 12 keep 12.
        // Without "count", the same 3 images give 3.
        val count = if (check(jsonObject, COUNT_KEY)) jsonObject[COUNT_KEY].asInt else images.size
        return ContentLight.OptionalImages(images, count)
    }

    companion object {
        private const val ITEMS_KEY = "items"
        private const val COUNT_KEY = "count"
    }
}
