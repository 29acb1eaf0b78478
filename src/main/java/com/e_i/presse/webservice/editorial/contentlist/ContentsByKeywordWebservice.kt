package com.e_i.presse.webservice.editorial.contentlist

/** A page of the contents of a keyword (its relative URL). */
class ContentsByKeywordWebservice(keyword: String, withEvent: Boolean, withFolder: Boolean, pageNumber: Int, pageSize: Int) :
    ContentsWebserviceBase("contents") {
    init {
        addParameter("keyword", keyword)
        addParameter("withEvent", withEvent)
        addParameter("withFolder", withFolder)
        addParameter("page", pageNumber.toString())
        addParameter("size", pageSize.toString())
    }
}
