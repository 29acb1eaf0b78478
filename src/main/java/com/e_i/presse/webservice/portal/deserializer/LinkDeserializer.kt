/*
 * Turns one JSON object from the portal web service into a navigation Link, or into null when it
 * cannot be used. Label, picto and type are read first. The parsed type then decides which key
 * supplies the target URL (cmsUrl, url or skinId) and whether a target page number applies. A Link
 * is built only when the label is non-empty and both the type and the target URL are present.
 */
package com.e_i.presse.webservice.portal.deserializer

import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.navigation.Link.LinkType
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LinkDeserializer : JsonDeserializer<Link?> {

    companion object {
        private const val LABEL_KEY: String = "label"
        private const val TYPE_KEY: String = "type"
        private const val CMS_URL_KEY: String = "cmsUrl"
        private const val URL_KEY: String = "url"
        private const val SKIN_ID_KEY: String = "skinId"
        private const val PICTO_KEY: String = "picto"
        private const val TARGET_PAGE_KEY: String = "targetPage"
    }

    /**
     * Anything other than a JSON object, including Kotlin null and JSON null, goes straight to the
     * null return. A present key holding a value of the wrong JSON kind can still make Gson's
     * asString or asInt throw.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type,
                             context: JsonDeserializationContext): Link? {
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject

            val label = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LABEL_KEY)) jsonObject.get(LABEL_KEY).asString else null
            val picto = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PICTO_KEY)) jsonObject.get(PICTO_KEY).asString else null
            val typeWS = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) jsonObject.get(TYPE_KEY).asString else null
            // A missing type key leaves type null, and that alone is enough to stop a Link from
            // being built.
            val type = typeWS?.let { LinkType.parse(it) }

            var targetUrl: String? = null
            // Each type reads its URL from its own key. For example, a CONTENT_DETAIL object with
            // cmsUrl "a/b" and also a url field gets "a/b", and its url field is ignored.
            type?.let { linkType ->
                when (linkType) {
                    LinkType.CONTENT_LIST, LinkType.CONTENT_DETAIL -> targetUrl = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CMS_URL_KEY)) jsonObject.get(CMS_URL_KEY).asString else null
                    LinkType.DEEP_LINK, LinkType.EXTERNAL -> targetUrl = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) jsonObject.get(URL_KEY).asString else null
                    LinkType.PORTAL -> targetUrl = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SKIN_ID_KEY)) jsonObject.get(SKIN_ID_KEY).asString else null
                    // UNKNOWN leaves targetUrl null, so a link of this type never becomes a Link.
                    LinkType.UNKNOWN -> {}
                }
            }

            // target page management
            val targetPage = if(type == LinkType.CONTENT_LIST)
                // Only CONTENT_LIST links carry a page number. A missing targetPage gives 1, so a
                // list link starts on page 1. Every other type gets null, even when the key is
                // present.
                if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TARGET_PAGE_KEY))
                    jsonObject.get(TARGET_PAGE_KEY).asInt
                else
                    1 // default value if missing (only for content list)
            else
                null // not valid
            // end target page management

            if (label != null && label.isNotEmpty() && type != null && targetUrl != null) {
                // This is reached only with a non-empty label, a parsed type and a target URL.
                // Picto and targetPage may still be null here.
                return Link(label, picto, type, targetUrl, targetPage)
            }
        }

        return null
    }
}
