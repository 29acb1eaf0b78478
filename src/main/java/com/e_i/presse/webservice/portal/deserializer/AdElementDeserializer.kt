/*
 * Reads one ad slot of a portal page. It picks the AdElement subclass from the slot's "type", then
 * sets the display position when one is given. A non-object input gives null.
 */
package com.e_i.presse.webservice.portal.deserializer

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.ad.AdPartnerAdElement
import com.e_i.presse.businessmodel.portal.ad.GamAdElement
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** An ad slot by its "type": a GAM slot needs its targeting, other types are unknown (null). */
class AdElementDeserializer : JsonDeserializer<AdElement> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AdElement? {
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        // A "gam" slot whose dfp object is missing or unreadable gives null, the same as an absent
        // or unknown type. "adPartner" needs no other field. The position, e.g. 4 from "position":
        // 4, is set only on an element that was actually built.
        return when (if (check(jsonObject, TYPE_KEY)) jsonObject[TYPE_KEY].asString else null) {
            "gam" -> ParserUtils.deserializeObject(context, jsonObject[DFP_KEY], DfpTargeting::class.java)?.let { GamAdElement(it) }
            "adPartner" -> AdPartnerAdElement()
            else -> null
        }?.also { if (check(jsonObject, POSITION_KEY)) it.displayPosition = jsonObject[POSITION_KEY].asInt }
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val DFP_KEY = "dfp"
        private const val POSITION_KEY = "position"
    }
}
