/*
 * Builds the ad targeting of a page from its JSON object: an optional ad unit and a map of text
 * key-values. Only a non-object input gives null. Otherwise a DfpTargeting is returned, with an
 * empty map when "targeting" is absent, null or not an object.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue as check
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The ad unit and the key-values of "targeting"; non-text values are left out. */
class DfpTargetingDeserializer : JsonDeserializer<DfpTargeting> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DfpTargeting? {
        if (json == null || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject
        val adUnit = if (check(jsonObject, AD_UNIT_KEY)) jsonObject[AD_UNIT_KEY].asString else null
        val targeting = HashMap<String, String>()
        if (check(jsonObject, TARGETING_KEY) && jsonObject[TARGETING_KEY].isJsonObject) {
            for ((key, value) in jsonObject[TARGETING_KEY].asJsonObject.entrySet()) {
                // Numbers and booleans are kept as their text, so 3 becomes "3". Nested arrays,
                // nested objects and JSON nulls are skipped, because none of them is a
                // JsonPrimitive.
                if (value.isJsonPrimitive) targeting[key] = value.asString
            }
        }
        return DfpTargeting(adUnit, targeting)
    }

    companion object {
        private const val AD_UNIT_KEY = "adUnit"
        private const val TARGETING_KEY = "targeting"
    }
}
