/*
 * Fetches the home layouts the user can choose from.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.HomeLayout
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/** The home pages the user can choose from. */
class HomeLayoutsWebservice : EditorialWebserviceBase<List<HomeLayout>>("layouts/homes") {
    /**
     * The answer is an object whose "homes" array is read as a list of HomeLayout; a missing
     * "homes" key gives null, not an empty list.
     */
    override fun parse(json: String): List<HomeLayout>? =
        gson.fromJson<List<HomeLayout>>(gson.fromJson(json, JsonObject::class.java).get("homes"), object : TypeToken<List<HomeLayout>>() {}.type)
}
