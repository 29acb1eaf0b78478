package com.e_i.presse.webservice.editorial.contentlist

/** A page of the contents holding every word of the search. */
class ContentsBySearchWebservice(searchCriterion: String, pageNumber: Int, pageSize: Int) : ContentsWebserviceBase("contents/search") {
    init {
        addParameter("q", searchCriterion)
        addParameter("page", pageNumber.toString())
        addParameter("size", pageSize.toString())
    }
}
