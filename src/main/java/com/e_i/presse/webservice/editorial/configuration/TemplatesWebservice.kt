/*
 * Fetches the HTML templates and binds the whole answer to TemplateList with the shared editorial
 * Gson.
 */
package com.e_i.presse.webservice.editorial.configuration

import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase

/** The HTML templates of the detail pages. */
class TemplatesWebservice : EditorialWebserviceBase<TemplateList>("templates") {
    override fun parse(json: String): TemplateList? = gson.fromJson(json, TemplateList::class.java)
}
