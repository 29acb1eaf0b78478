package com.e_i.presse.webservice.portal

import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.webservice.JsonWebserviceBase
import com.google.gson.Gson
import com.google.gson.JsonObject

/** A page of a portal, found by its key or else by its URL (a keyword URL gives a simple list). */
class PortalWebservice(portalKey: String?, url: String?, page: Int) : JsonWebserviceBase<Portal>("portal", Portal::class.java) {
    init {
        if (portalKey != null) addParameter("key", portalKey)
        if (url != null) addParameter("url", url)
        addParameter("page", page.toString())
    }

    private val parser = PortalParser()

    override fun createGson(): Gson = parser.createGson()

    override fun convert(gson: Gson, json: JsonObject): Portal? = gson.fromJson(json, parser.getWSResponseClass()).portal
}
