package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionTownList
import com.e_i.presse.webservice.JsonWebserviceBase

/** The towns of the election whose name or postal code starts with the text. */
class ElectionTownsWebservice(electionKey: String, name: String) : JsonWebserviceBase<ElectionTownList>("election/towns", ElectionTownList::class.java) {
    init {
        addParameter("key", electionKey)
        addParameter("name", name)
    }
}
