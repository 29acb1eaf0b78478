/*
 * Reads the skins list by walking the JSON tree rather than binding it with Gson. Each entry
 * becomes a Skin: colour and image values become light/dark ThemeItems, and server paths become
 * absolute URLs. Entries without a string key are dropped, and the promoted flag picks
 * Skins.promoted.
 */
package com.e_i.presse.webservice.editorial.configuration

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.editorial.Skin
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The skins that have started. Colours come as {name: {light, dark}}; images as one URL or
 * {light, dark}, relative to the server; the promoted skin says so ("promoted").
 */
class SkinsWebservice : EditorialWebserviceBase<SkinsWebservice.Skins>("skins") {

    /**
     * Holds the kept skins in answer order and the promoted one, or null when no entry is flagged.
     */
    class Skins(val skins: List<Skin>, val promoted: Skin?)

    override fun parse(json: String): Skins? {
        /**
         * An answer that is not a JSON object throws IllegalStateException, which the base class
         * does not catch. A missing skins array gives a null result.
         */
        val array = JsonParser.parseString(json).asJsonObject.getAsJsonArray("skins") ?: return null
        var promoted: Skin? = null
        val skins = array.mapNotNull { element ->
            val json = element.asJsonObject
            // A missing or non-string key skips the entry; the key also stands in for a missing
            // shortTitle.
            val key = json.string("key") ?: return@mapNotNull null
            val skin = Skin(
                key,
                json.string("title"),
                json.string("shortTitle") ?: key,
                json.string("keywordUrl"),
                json.string("css"),
                json.getAsJsonObject("colors")?.entrySet()?.map { (name, value) -> themeItem(name, value) }.orEmpty(),
                json.get("backgroundImage")?.let { themeItem("backgroundImage", it) },
                themeItem("picto", json.get("picto")),
                json.getAsJsonArray("menu")?.mapNotNull { gson.fromJson(it, Link::class.java) },
                ParserUtils.parseDateWithTime(json.string("menuStartDate")),
                Skin.Promotion(ParserUtils.parseDateWithTime(json.string("countDownEndDate")))
            )
            // When several entries are flagged, the last one wins because each match overwrites
            // promoted.
            if (json.get("promoted")?.asBoolean == true) promoted = skin
            skin
        }
        return Skins(skins, promoted)
    }

    /**
     * Gives null for missing, null, object or array values, so a field of the wrong shape reads as
     * absent instead of throwing.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Three shapes: null gives empty light and dark values, an object gives each side separately,
     * and a plain value gives the same URL for both.
     */
    private fun themeItem(name: String, value: JsonElement?): Skin.ThemeItem = when {
        // So a skin without a picto still gets a ThemeItem, with empty strings.
        value == null || value.isJsonNull -> Skin.ThemeItem(name, "", "")
        value.isJsonObject -> Skin.ThemeItem(name, url(value.asJsonObject.string("light")), url(value.asJsonObject.string("dark")))
        else -> url(value.asString).let { Skin.ThemeItem(name, it, it) }
    }

    /** Colours stay as they are; paths become URLs of the server. */
    private fun url(value: String?): String = when {
        value == null -> ""
        // Only a leading slash marks a path. For example, "/img/a.png" resolves against the host
        // of the JSON base URL and replaces its path, while "#ff0000" stays as is.
        value.startsWith("/") -> ApplicationData.getJsonWebserviceBaseUrl().toHttpUrl().resolve(value).toString()
        else -> value
    }
}
