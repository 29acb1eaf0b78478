package com.e_i.presse.webservice.user.password

import com.e_i.presse.webservice.MessageWebserviceBase

/** Asks for the email that lets the account choose a new password. */
class ResetPasswordWebservice(email: String) : MessageWebserviceBase("user/password/reset") {
    init {
        addParameter("email", email)
    }
}
