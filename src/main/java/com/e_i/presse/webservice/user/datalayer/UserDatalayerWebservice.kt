package com.e_i.presse.webservice.user.datalayer

import com.e_i.presse.businessmodel.user.UserDatalayer
import com.e_i.presse.webservice.JsonWebserviceBase

/** The session's analytics dimensions. */
class UserDatalayerWebservice : JsonWebserviceBase<UserDatalayer>("user/datalayer", UserDatalayer::class.java)
