package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.businessmodel.user.User

/** The customer-area data of the session's account. */
class UserDataDto(val user: User?)
