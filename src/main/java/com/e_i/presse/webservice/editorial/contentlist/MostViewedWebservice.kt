package com.e_i.presse.webservice.editorial.contentlist

/**
 * The most viewed contents published in the last [sinceHours] hours, at most [maximumResultsNumber],
 * leaving out those of the excluded keywords (comma-separated).
 */
class MostViewedWebservice(maximumResultsNumber: Int, sinceHours: Int, excludedTags: String) : ContentsWebserviceBase("contents/mostviewed") {
    init {
        addParameter("max", maximumResultsNumber.toString())
        addParameter("sinceHours", sinceHours.toString())
        addParameter("excludedTags", excludedTags)
    }
}
