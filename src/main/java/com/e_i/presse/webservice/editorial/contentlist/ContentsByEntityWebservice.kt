package com.e_i.presse.webservice.editorial.contentlist

/** A page of the contents about an entity (its label). */
class ContentsByEntityWebservice(entityLabel: String?, withEvent: Boolean, pageNumber: Int, pageSize: Int) :
    ContentsWebserviceBase("contents/entity") {
    init {
        addParameter("label", entityLabel ?: "")
        addParameter("withEvent", withEvent)
        addParameter("page", pageNumber.toString())
        addParameter("size", pageSize.toString())
    }
}
