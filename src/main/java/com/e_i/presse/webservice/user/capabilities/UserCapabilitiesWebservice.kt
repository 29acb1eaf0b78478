package com.e_i.presse.webservice.user.capabilities

import com.e_i.presse.businessmodel.user.UserCapabilities
import com.e_i.presse.webservice.JsonWebserviceBase

/** What the session's account may do (subscriber or not). */
class UserCapabilitiesWebservice : JsonWebserviceBase<UserCapabilities>("user/capabilities", UserCapabilities::class.java)
