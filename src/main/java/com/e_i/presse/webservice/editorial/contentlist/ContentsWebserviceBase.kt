package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.webservice.editorial.EditorialWebserviceBase

/** A content list of the JSON API at [path]. */
abstract class ContentsWebserviceBase(path: String) : EditorialWebserviceBase<ContentsDto>(path) {
    override fun parse(json: String): ContentsDto? = gson.fromJson(json, ContentsDto::class.java)
}
