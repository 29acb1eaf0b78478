package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase

/** The account of the current session. */
class WhoAmIWebservice : JsonWebserviceBase<ConnectionDto>("user/whoami", ConnectionDto::class.java)
