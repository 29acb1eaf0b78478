package com.e_i.presse.webservice.editorial.contentlist

/** A page of the contents of a type, within a keyword when one is given (empty: all). */
class ContentsByTypeWebservice(typeFilter: String, keyword: String, withFolder: Boolean, pageNumber: Int, pageSize: Int) :
    ContentsWebserviceBase("contents") {
    init {
        addParameter("type", typeFilter)
        addParameter("keyword", keyword)
        addParameter("withFolder", withFolder)
        addParameter("page", pageNumber.toString())
        addParameter("size", pageSize.toString())
    }
}
