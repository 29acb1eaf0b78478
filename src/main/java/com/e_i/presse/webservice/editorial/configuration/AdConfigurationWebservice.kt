package com.e_i.presse.webservice.editorial.configuration

import com.e_i.presse.webservice.editorial.EditorialWebserviceBase
import com.google.gson.JsonParser

/** The ad configuration handed as is (JSON text) to the detail pages. */
class AdConfigurationWebservice : EditorialWebserviceBase<String>("ads/configuration") {
    override fun parse(json: String): String? = JsonParser.parseString(json).takeIf { it.isJsonObject }?.toString()
}
