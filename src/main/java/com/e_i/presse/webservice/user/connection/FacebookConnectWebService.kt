/*
 * Posts a Facebook token and the resetDevices flag to open a session, and reads the answer as a
 * ConnectionDto.
 */
package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

/** Opens a session with a Facebook token. */
class FacebookConnectWebService(token: String, resetDevices: Boolean) :
    JsonWebserviceBase<ConnectionDto>("user/connect/facebook", ConnectionDto::class.java, WebService.HTTP_METHOD.POST) {
    init {
        addParameter("token", token)
        addParameter("resetDevices", resetDevices)
    }
}
