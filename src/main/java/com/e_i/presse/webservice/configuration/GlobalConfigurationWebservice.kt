/*
 * Fetches the app-wide configuration with a GET on the configuration path and binds the whole
 * answer to GlobalConfiguration through Gson.
 */
package com.e_i.presse.webservice.configuration

import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.webservice.JsonWebserviceBase

class GlobalConfigurationWebservice : JsonWebserviceBase<GlobalConfiguration>("configuration", GlobalConfiguration::class.java)
