package com.e_i.presse.webservice.menu

import com.e_i.presse.webservice.JsonWebserviceBase
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * A menu of the app, kept as the JSON text of its list (the "menus" of the horizontal menu, the
 * "blocks" of the main menu): MenuParserUtils reads it.
 */
class MenuWebservice private constructor(path: String, private val listName: String) :
    JsonWebserviceBase<String>(path, String::class.java) {

    override fun convert(gson: Gson, json: JsonObject): String? = json.get(listName)?.takeIf { it.isJsonArray }?.toString()

    companion object {
        @JvmStatic
        fun horizontalMenu() = MenuWebservice("menus/horizontal", "menus")

        @JvmStatic
        fun mainMenu() = MenuWebservice("menus/main", "blocks")
    }
}
