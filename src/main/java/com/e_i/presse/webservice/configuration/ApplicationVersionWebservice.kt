package com.e_i.presse.webservice.configuration

import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.webservice.JsonWebserviceBase

/** How the version sent stands against the current and minimum ones (no state when up to date). */
class ApplicationVersionWebservice(version: String, osVersion: String) :
    JsonWebserviceBase<ApplicationVersionState>("version", ApplicationVersionState::class.java) {
    init {
        addParameter("version", version)
        addParameter("os", osVersion)
    }
}
