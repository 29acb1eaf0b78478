/*
 * Posts an email and password to open a session, and reads the answer as a ConnectionDto.
 */
package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

/** Opens a session with the account's email and password. */
class ConnectWebservice(email: String?, password: String?, resetDevices: Boolean, validateCgu: Boolean) :
    JsonWebserviceBase<ConnectionDto>("user/connect", ConnectionDto::class.java, WebService.HTTP_METHOD.POST) {
    init {
        // A null email or password is sent as an empty string, so both parameters are always
        // present.
        addParameter("email", email ?: "")
        addParameter("password", password ?: "")
        addParameter("resetDevices", resetDevices)
        addParameter("validateCgu", validateCgu)
    }
}
