/*
 * Leisure-event (PSO) webservices: categories, places, a paged search and an event detail. Each
 * turns its JSON by hand in convert. The search and the detail build their events from the same
 * file-private helpers: string for nullable text, image for a picture whose url goes through
 * absoluteUrl, and datesLabel for a French label built from the start and end dates. Url, title
 * and category are read with !!, so every event must carry them.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.Image
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.webservice.JsonWebserviceBase
import com.e_i.presse.webservice.absoluteUrl
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The leisure-event categories. */
class PsoCategoriesWebservice : JsonWebserviceBase<List<Category>>("pso/categories", TYPE) {
    /**
     * Categories come from the answer's "categories" array; when that key is absent the result is
     * null.
     */
    override fun convert(gson: Gson, json: JsonObject): List<Category>? = gson.fromJson(json.get("categories"), TYPE)

    private companion object {
        val TYPE = object : TypeToken<List<Category>>() {}.type
    }
}

/** The places whose name holds the text. */
class PsoLocationsWebservice(text: String) : JsonWebserviceBase<List<Location>>("pso/locations", TYPE) {
    init {
        addParameter("q", text)
    }

    /**
     * Same shape as the categories, read from "locations"; when that key is absent the result is
     * null.
     */
    override fun convert(gson: Gson, json: JsonObject): List<Location>? = gson.fromJson(json.get("locations"), TYPE)

    private companion object {
        val TYPE = object : TypeToken<List<Location>>() {}.type
    }
}

/** A page of the events of a search URL, or else of the search parameters. */
class PsoSearchWebservice(url: String?, parameters: SearchParameters?, page: Int, size: Int) :
    JsonWebserviceBase<PsoResults>("pso/search", PsoResults::class.java) {
    init {
        // Dates are sent as year-month-day digits under Locale.US, so the device's language does
        // not change their form.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The URL and the search parameters are both sent when both are given. Empty keys and
        // blank text are not sent, and neither is a missing date.
        if (url != null) addParameter("url", url)
        parameters?.categoryKey?.takeIf { it.isNotEmpty() }?.let { addParameter("category", it) }
        parameters?.locationKey?.takeIf { it.isNotEmpty() }?.let { addParameter("location", it) }
        parameters?.text?.takeIf { it.isNotBlank() }?.let { addParameter("text", it) }
        parameters?.startDate?.let { addParameter("start", day.format(it)) }
        parameters?.endDate?.let { addParameter("end", day.format(it)) }
        addParameter("page", page.toString())
        addParameter("size", size.toString())
    }

    override fun convert(gson: Gson, json: JsonObject): PsoResults {
        // The answer must carry "events", since a missing array would make map fail. Each event's
        // last constructor argument is always false, and its image comes from the optional "image"
        // object.
        val events = json.getAsJsonArray("events").map { it.asJsonObject }.map { event ->
            LeisureEventLight(
                event.string("url")!!, event.string("title")!!, event.string("category")!!, event.string("description"),
                datesLabel(gson, event), event.string("locationLabel"), image(event.getAsJsonObject("image")), false
            )
        }
        // numberOfItems must be present in the answer, as it is read straight as an int.
        return PsoResults(events, json.get("numberOfItems").asInt)
    }
}

/** An event with the filters that lead to its like. */
class PsoDetailWebservice(url: String) : JsonWebserviceBase<PsoDetail>("pso/detail", PsoDetail::class.java) {
    init {
        addParameter("url", url)
    }

    override fun convert(gson: Gson, json: JsonObject): PsoDetail {
        // Only the first image is kept. The location label is passed twice: once as it is, and
        // once turned into an empty string when absent. Both coordinates are 0.0, and a price,
        // when given, becomes a one-item list.
        val event = json.getAsJsonObject("event")
        val leisureEvent = LeisureEvent(
            event.string("title")!!, event.string("category")!!, event.getAsJsonArray("images")?.firstOrNull()?.let { image(it.asJsonObject) },
            event.string("description"), LeisureEvent.Dates(datesLabel(gson, event)), event.string("locationLabel"), null,
            event.string("locationLabel").orEmpty(), 0.0, 0.0, null, null, null, null, event.string("price")?.let { listOf(it) },
            null, null, null
        )
        // Location and category filters share one list type; either is null when its key is
        // absent.
        val filters = object : TypeToken<List<Filter>>() {}.type
        return PsoDetail(leisureEvent, gson.fromJson(json.get("locationFilters"), filters), gson.fromJson(json.get("categoryFilters"), filters))
    }
}

/**
 * A missing key and a JSON null both give null; any other value is read as text.
 */
private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

/**
 * An image needs a url, and a missing or null one gives no image.
 */
private fun image(json: JsonObject?): Image? = json?.string("url")?.let { Image(absoluteUrl(it)) }

/** "20/12/2026 20:00 - 22:00", or from one day to another. */
private fun datesLabel(gson: Gson, event: JsonObject): String {
    // Both dates go through the Gson given by the caller, so "startDate" and "endDate" must be
    // present and in a form its Date handling accepts.
    val start = gson.fromJson(event.get("startDate"), Date::class.java)
    val end = gson.fromJson(event.get("endDate"), Date::class.java)
    val day = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
    val hour = SimpleDateFormat("HH:mm", Locale.FRANCE)
    // Only the day parts are compared, in the device's time zone: a start at 20:00 and an end at
    // 22:00 on the same day give the hour range, while an end on a later day gives "Du <start day>
    // au <end day>".
    return if (day.format(start) == day.format(end)) "${day.format(start)} ${hour.format(start)} - ${hour.format(end)}"
    else "Du ${day.format(start)} au ${day.format(end)}"
}
