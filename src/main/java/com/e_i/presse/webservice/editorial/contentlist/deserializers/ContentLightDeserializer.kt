/*
 * Builds ContentLight items from Gson JSON objects and returns null when an item cannot be used.
 * deserialize reads the content type first and stops unless it is known. It then reads each field
 * only when check passes for its key, falling back to null, 0, false or the default style. Folder
 * and reading-info objects go through private helpers, and folder items are deserialized as
 * ContentLight through the same context. An item is built only when its key, url, title, date,
 * main keyword and keyword list are all non-null.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.e_i.presse.core.webservice.ParserUtils.deserializeList
import com.e_i.presse.core.webservice.ParserUtils.deserializeObject
import com.e_i.presse.core.webservice.ParserUtils.parseDateWithTime
import com.e_i.presse.webservice.editorial.ContentParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ContentLightDeserializer : JsonDeserializer<ContentLight> {
    /**
     * JSON field names read below; URL_KEY is read both on the item and inside a folder object,
     * and ALTERNATE_VALUE is a value of the style field, not a key.
     */
    companion object {
        private const val KEY_KEY = "key"
        private const val TYPE_KEY = "type"
        private const val TITLE_KEY = "title"
        private const val HEADLINE_KEY = "headline_raw"
        private const val SKIN_ID_KEY = "skinId"
        private const val TEXT_KEY = "text"
        private const val IMAGE_KEY = "image"
        private const val OPTIONAL_IMAGES_KEY = "images"
        private const val DATE_KEY = "date"
        private const val PUBLICATIONDATE_KEY = "publicationDate"
        private const val VIEWS_KEY = "views"
        private const val IS_RESTRICTED_KEY = "protected"
        private const val URL_KEY = "url"
        private const val MAIN_KEYWORD_KEY = "keyword"
        private const val HIGHLIGHTED_KEYWORD_KEY = "highlightedKeyword"
        private const val KEYWORDS_KEY = "keywords"
        private const val READING_INFO_KEY = "readingInfo"
        private const val FOLDER_KEY = "folder"
        private const val FOLDER_ITEMS_KEY = "items"
        private const val LABEL_KEY = "label"
        private const val LINK_KEY = "link"
        private const val STYLE_KEY = "style"
        private const val ALTERNATE_VALUE = "alternate"
        private const val ONGOING_LIVE_KEY = "isOngoingLive"
    }

    /**
     * Returns null when the context is null, the element is not a JSON object, the type is missing
     * or maps to UNKNOWN, or any of the six required values ends up null; for example, an object
     * with a known type and every field except date yields null.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentLight? {
        context?.let {
            if (json != null && !json.isJsonNull && json.isJsonObject) {
                val jsonObject = json.asJsonObject

                // Starting at UNKNOWN means a type key that fails the check leads straight to the
                // null result.
                var type = ContentType.UNKNOWN
                if (check(jsonObject, TYPE_KEY)) {
                    type = ContentParserUtils.getContentType(jsonObject[TYPE_KEY].asString)
                }

                if (type != ContentType.UNKNOWN) { //only parse known content type
                    // Each value is read only when check passes for its key, so an absent key
                    // never reaches asString and the value simply stays null.
                    val key = if (check(jsonObject, KEY_KEY)) jsonObject[KEY_KEY].asString else null
                    val url = if (check(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString else null
                    val title = if (check(jsonObject, TITLE_KEY)) jsonObject[TITLE_KEY].asString else null
                    val headline = if (check(jsonObject, HEADLINE_KEY)) jsonObject[HEADLINE_KEY].asString else null
                    val skinId = if (check(jsonObject, SKIN_ID_KEY)) jsonObject[SKIN_ID_KEY].asString else null
                    val text = if (check(jsonObject, TEXT_KEY)) jsonObject[TEXT_KEY].asString else null
                    val image = if (check(jsonObject, IMAGE_KEY)) deserializeObject(context, jsonObject[IMAGE_KEY], Image::class.java) else null
                    val images = if (check(jsonObject, OPTIONAL_IMAGES_KEY)) deserializeObject(context, jsonObject[OPTIONAL_IMAGES_KEY], ContentLight.OptionalImages::class.java) else null
                    val date = if (check(jsonObject, DATE_KEY)) parseDateWithTime(jsonObject[DATE_KEY].asString) else null
                    val publicationDate = if (check(jsonObject, PUBLICATIONDATE_KEY)) parseDateWithTime(jsonObject[PUBLICATIONDATE_KEY].asString) else null
                    // views falls back to 0 and both boolean flags to false, so these fields never
                    // stop the item from being built.
                    val views = if (check(jsonObject, VIEWS_KEY)) jsonObject[VIEWS_KEY].asInt else 0
                    val isRestricted = if (check(jsonObject, IS_RESTRICTED_KEY)) jsonObject[IS_RESTRICTED_KEY].asBoolean else false
                    val mainKeyword = if (check(jsonObject, MAIN_KEYWORD_KEY)) deserializeObject(context, jsonObject[MAIN_KEYWORD_KEY], Keyword::class.java) else null
                    val hklKeyword = if (check(jsonObject, HIGHLIGHTED_KEYWORD_KEY)) deserializeObject(context, jsonObject[HIGHLIGHTED_KEYWORD_KEY], Keyword::class.java) else null
                    val keywords = if (check(jsonObject, KEYWORDS_KEY)) deserializeList(context, jsonObject[KEYWORDS_KEY], Keyword::class.java) else null
                    val folder = if (check(jsonObject, FOLDER_KEY)) deserializeFolder(context, jsonObject[FOLDER_KEY]) else null
                    val readingInfo = if (check(jsonObject, READING_INFO_KEY)) deserializeReadingInfo(context, jsonObject[READING_INFO_KEY]) else null
                    val style = if (check(jsonObject, STYLE_KEY)) getDisplayStyle(jsonObject[STYLE_KEY].asString) else ContentLight.DisplayStyle.DEFAULT
                    val isOngoingLive = if (check(jsonObject, ONGOING_LIVE_KEY)) jsonObject[ONGOING_LIVE_KEY].asBoolean else false

                    // Only these six are required; headline, skinId, text, image, images,
                    // publicationDate, the highlighted keyword, folder and reading info may all
                    // stay null.
                    if (key != null && url != null && title != null && date != null && mainKeyword != null && keywords != null) {
                        return ContentLight(key, url, title, headline, skinId, text, image, images, date, publicationDate, views, isRestricted, type, mainKeyword, hklKeyword, keywords, folder, readingInfo, style, isOngoingLive)
                    }
                }
            }
        }
        return null
    }

    /**
     * Builds a folder only when its items list can be read, and uses the folder's url as its link.
     * A null result only leaves the parent's folder null; it does not reject the parent item.
     */
    private fun deserializeFolder(context: JsonDeserializationContext?, json: JsonElement?): ContentLight.Folder? {
        context?.let {
            if (json != null && !json.isJsonNull && json.isJsonObject) {
                val jsonObject = json.asJsonObject

                val items = if (check(jsonObject, FOLDER_ITEMS_KEY)) deserializeList(context, jsonObject[FOLDER_ITEMS_KEY], ContentLight::class.java) else null
                val link = if (check(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString else null

                if (items != null) {
                    return ContentLight.Folder(items, link)
                }
            }
        }
        return null
    }

    /**
     * Builds reading info only when a label is present; the link is deserialized as a Link and may
     * be null.
     */
    private fun deserializeReadingInfo(context: JsonDeserializationContext?, json: JsonElement?): ContentLight.ReadingInfo? {
        context?.let {
            if (json != null && !json.isJsonNull && json.isJsonObject) {
                val jsonObject = json.asJsonObject

                val label = if (check(jsonObject, LABEL_KEY)) jsonObject[LABEL_KEY].asString else null
                val link = if (check(jsonObject, LINK_KEY)) deserializeObject(context, jsonObject[LINK_KEY], Link::class.java) else null

                if (label != null) {
                    return ContentLight.ReadingInfo(label, link)
                }
            }
        }
        return null
    }

    /**
     * Exact, case-sensitive match against the alternate value; null or any other string, such as
     * "Alternate", gives DEFAULT.
     */
    private fun getDisplayStyle(value: String?): ContentLight.DisplayStyle {
        if (value == ALTERNATE_VALUE) {
            return ContentLight.DisplayStyle.ALTERNATE
        }
        return ContentLight.DisplayStyle.DEFAULT
    }
}
