package com.e_i.presse.webservice.editorial.contentlist

/** The contents of these keys, in that order (those still published). */
class ContentsByKeysWebservice(keys: List<String>) : ContentsWebserviceBase("contents/bykeys") {
    init {
        addParameter("keys", keys.joinToString(","))
    }
}
