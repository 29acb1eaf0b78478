/*
 * Loads the whole city list in one request and reads it from the answer's cities array.
 */
package com.e_i.presse.webservice.editorial.configuration

import com.e_i.presse.businessmodel.location.City
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.reflect.TypeToken

/** Every city of the coverage area. */
class CitiesWebservice : EditorialWebserviceBase<List<City>>("cities") {
    init {
        // Int.MAX_VALUE as the page size asks for every city in a single page.
        addParameter("size", Int.MAX_VALUE.toString())
    }

    /**
     * A missing cities field yields null from Gson, which becomes a null result.
     */
    override fun parse(json: String): List<City>? =
        gson.fromJson<List<City>>(gson.fromJson(json, com.google.gson.JsonObject::class.java).get("cities"), object : TypeToken<List<City>>() {}.type)
}
