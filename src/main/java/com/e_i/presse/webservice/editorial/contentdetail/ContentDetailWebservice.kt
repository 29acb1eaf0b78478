package com.e_i.presse.webservice.editorial.contentdetail

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.webservice.editorial.EditorialWebserviceBase

/** The detail of a content by its relative URL; "authorized" says whether the session may read it whole. */
class ContentDetailWebservice(relativeUrl: String?) : EditorialWebserviceBase<ContentBase>("content") {
    init {
        addParameter("url", relativeUrl ?: "")
    }

    override fun parse(json: String): ContentBase? = gson.fromJson(json, ContentBase::class.java)
}
