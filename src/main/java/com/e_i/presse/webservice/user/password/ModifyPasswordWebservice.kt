/*
 * Sends the current and the new password as two parameters to "user/password/modify", answered as
 * a message.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.webservice.MessageWebserviceBase

class ModifyPasswordWebservice(oldPassword: String, newPassword: String) : MessageWebserviceBase("user/password/modify") {
    init {
        addParameter("oldPassword", oldPassword)
        addParameter("newPassword", newPassword)
    }
}
