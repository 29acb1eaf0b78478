/*
 * Fetches "user/data" as JSON, parsed into a UserDataDto for the session's account.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.webservice.JsonWebserviceBase

class GetUserDataWebservice : JsonWebserviceBase<UserDataDto>("user/data", UserDataDto::class.java)
