/*
 * Builds a Portal screen model from the web service's JSON object. Flat flags and strings are read
 * directly, while blocks, ads, DFP targeting, auto-redaction blocks and the pinned event content
 * go through the Gson context via ParserUtils. The URL and the analytics properties come from a
 * nested piano object rather than from the top level. A Portal is returned only when that piano
 * URL is non-empty and both the block list and the piano properties were obtained; otherwise the
 * result is null. Missing boolean keys fall back to fixed defaults instead of failing.
 */
package com.e_i.presse.webservice.portal.deserializer

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.block.Block
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PortalDeserializer : JsonDeserializer<Portal?> {

    companion object {
        private const val URL_KEY: String = "url"
        private const val TITLE_KEY: String = "title"
        private const val SKIN_ID_KEY: String = "skinId"
        private const val EVENT_PORTAL_KEY: String = "isEventPortal"
        private const val PORTAL_KEY: String = "isPortal"
        private const val BOOKMARK_KEY: String = "isBookmarkable"
        private const val EDITION_CODE_KEY: String = "codedigitaledition"
        private const val BLOCKS_KEY: String = "blocks"
        private const val ADS_KEY: String = "ads"
        private const val DISPLAY_ADS_KEY: String = "displayAds"
        private const val DFP_KEY: String = "dfp"
        private const val BLOC_AUTO_REDAC_KEY: String = "blocsAutoRedac"
        private const val PINNED_CONTENT_KEY: String = "event"
        private const val DISPLAY_KIOSK_KEY: String = "displayKioskPromotion"
        private const val DISPLAY_LIBRA_KEY: String = "displayLibraPromotion"
        private const val NEXTPAGE_KEY: String = "hasNextPage"
        private const val PIANO_KEY: String = "piano"
        private const val PIANO_PROPERTIES_KEY: String = "properties"
    }

    /**
     * Non-object input, including Kotlin null and JSON null, returns null without reading any key.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type,
                             context: JsonDeserializationContext): Portal? {
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject

            val skinId = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SKIN_ID_KEY)) jsonObject.get(SKIN_ID_KEY).asString else null
            val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
            val eventPortal = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, EVENT_PORTAL_KEY)) jsonObject.get(EVENT_PORTAL_KEY).asBoolean else false
            // The flag is stored inverted. A missing isPortal counts as true and gives isNotPortal
            // false, while isPortal false gives isNotPortal true.
            val isNotPortal = !(if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PORTAL_KEY)) jsonObject.get(PORTAL_KEY).asBoolean else true)
            val bookMarkable = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BOOKMARK_KEY)) jsonObject.get(BOOKMARK_KEY).asBoolean else false
            val editionCode = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, EDITION_CODE_KEY)) jsonObject.get(EDITION_CODE_KEY).asString else null
            val blocks = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BLOCKS_KEY)) ParserUtils.deserializeList(context, jsonObject.get(BLOCKS_KEY), Block::class.java) else null
            // Ads are read only for event portals. For any other portal, an ads array in the JSON
            // is ignored and ads stays null.
            val ads = if (eventPortal) if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ADS_KEY)) ParserUtils.deserializeList(context, jsonObject.get(ADS_KEY), AdElement::class.java) else null else null
            val displayAds = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DISPLAY_ADS_KEY)) jsonObject.get(DISPLAY_ADS_KEY).asBoolean else false
            val dfpTargeting = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DFP_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(DFP_KEY), DfpTargeting::class.java) else null
            val blocsAutoRedacContents = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BLOC_AUTO_REDAC_KEY)) ParserUtils.deserializeList(context, jsonObject.get(BLOC_AUTO_REDAC_KEY), BlocAutoRedacContent::class.java) else null
            val pinnedContent = if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, PINNED_CONTENT_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(PINNED_CONTENT_KEY), ContentLight::class.java) else null

            // Piano Analytics
            var url: String? = null
            var properties: PianoAnalyticProperties? = null
            // The piano object supplies two of the values the Portal requires. When it is absent
            // or is not a JSON object, url and properties stay null and the method ends with null.
            if(ParserUtils.checkPresenceAndNotNullValue(jsonObject, PIANO_KEY) && !jsonObject.get(PIANO_KEY).isJsonNull && jsonObject.get(PIANO_KEY).isJsonObject) {
                // Get piano object data
                val pianoObj = jsonObject.get(PIANO_KEY).asJsonObject

                // Url
                url = if(ParserUtils.checkPresenceAndNotNullValue(pianoObj, URL_KEY)) pianoObj.get(URL_KEY).asString else null

                // Properties
                if(ParserUtils.checkPresenceAndNotNullValue(pianoObj, PIANO_PROPERTIES_KEY)) {
                    // context.deserialize can yield null, hence the safe call. normalize runs on
                    // the deserialized properties before they reach the Portal constructor.
                    properties = context.deserialize(pianoObj.get(PIANO_PROPERTIES_KEY), PianoAnalyticProperties::class.java)
                    // Normalize
                    properties?.normalize()
                }
            }
            // End piano analytics

            val kioskPromotion = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DISPLAY_KIOSK_KEY)) jsonObject.get(DISPLAY_KIOSK_KEY).asBoolean else false
            // Unlike the other promotion and paging flags, the Libra promotion defaults to true
            // when its key is missing.
            val libraPromotion = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DISPLAY_LIBRA_KEY)) jsonObject.get(DISPLAY_LIBRA_KEY).asBoolean else true
            val nextPage = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NEXTPAGE_KEY)) jsonObject.get(NEXTPAGE_KEY).asBoolean else false

            // All three values are required. An empty or missing piano url, missing blocks or
            // missing properties each make the method fall through to the null return, even when
            // every other field parsed.
            if(url != null && url.isNotEmpty()) {
                blocks?.let {
                    properties?.let { nonNullProperties ->
                        return Portal(url, title, skinId, eventPortal, isNotPortal, bookMarkable, editionCode, it,
                            ads, displayAds, dfpTargeting, blocsAutoRedacContents, pinnedContent, kioskPromotion, libraPromotion, nextPage, nonNullProperties)
                    }
                }
            }
        }

        return null
    }
}
