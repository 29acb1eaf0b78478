/*
 * Loads the kiosk catalogue and turns its JSON into KioskProducts by hand. The init block sends
 * the favourite and home edition codes only when they are non-empty. convert walks each universe's
 * datedEditions through datedEdition, which reads the edition, universe, dates, image and message
 * and hands both formats to format. The Gson passed to convert also parses the nested Edition and
 * the dates. A LinkedHashMap keeps the universes in the order the server lists them.
 */
package com.e_i.presse.webservice.kiosk

import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.businessmodel.newspaper.Universe
import com.e_i.presse.webservice.JsonWebserviceBase
import com.e_i.presse.webservice.absoluteUrl
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Date

/**
 * The kiosk catalogue: the dated editions of each universe, in the server's order, with the
 * session's access to each format.
 */
class KioskCatalogWebservice(favoriteEditionCode: String?, homeEditionCode: String?) :
    JsonWebserviceBase<KioskProducts>("kiosk/catalog", KioskProducts::class.java) {
    init {
        if (!favoriteEditionCode.isNullOrEmpty()) addParameter("favorite", favoriteEditionCode)
        if (!homeEditionCode.isNullOrEmpty()) addParameter("home", homeEditionCode)
    }

    override fun convert(gson: Gson, json: JsonObject): KioskProducts {
        val universeMap = LinkedHashMap<Universe, List<DatedEdition>>()
        // A missing "universes" array leaves the map empty, but each universe that is listed must
        // carry its label and its datedEditions array.
        json.getAsJsonArray("universes")?.forEach { element ->
            val universe = element.asJsonObject
            universeMap[Universe(universe.get("label").asString)] =
                universe.getAsJsonArray("datedEditions").map { datedEdition(gson, it.asJsonObject) }
        }
        // The highlight edition is optional: an absent entry, a JSON null or a non-object all give
        // null.
        val highlight = json.get("highlightEdition")?.takeIf { it.isJsonObject }?.let { datedEdition(gson, it.asJsonObject) }
        return KioskProducts(universeMap, highlight, json.get("favoriteEditionCode")?.takeUnless { it.isJsonNull }?.asString)
    }

    private fun datedEdition(gson: Gson, json: JsonObject) = DatedEdition(
        gson.fromJson(json.get("edition"), Edition::class.java),
        Universe(json.getAsJsonObject("universe").get("label").asString),
        gson.fromJson(json.get("publicationDate"), Date::class.java),
        gson.fromJson(json.get("versionDate"), Date::class.java),
        absoluteUrl(json.string("imageUrl")),
        json.string("message"),
        format(json.get("formatMilibris")),
        format(json.get("formatPdf"))
    )

    /**
     * Gives null when the format is absent, JSON null or not an object; otherwise
     * isUserGrantedAccess must be present. The third argument is always the inverse of the second,
     * so granted false gives (url, false, true).
     */
    private fun format(json: JsonElement?): DatedEdition.Format? = json?.takeIf { it.isJsonObject }?.asJsonObject?.let {
        val granted = it.get("isUserGrantedAccess").asBoolean
        DatedEdition.Format(absoluteUrl(it.string("url")), granted, !granted)
    }

    /**
     * Treats a missing key and a JSON null alike as null, so optional text fields never throw on
     * null.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
