/*
 * Posts the account's profile fields so they are saved; the base class reads the message of the
 * answer.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.webservice.MessageWebserviceBase

/** Saves the account's profile fields; the answer's message is the result. */
class SendUserDataWebservice(
    email: String?, password: String, country: String?, zipCode: String?, townName: String?, townKey: String?,
    hasValidatedCgu: Boolean, hasAuthorizedWebsiteEmailing: Boolean, hasAuthorizedPartnersEmailing: Boolean,
    username: String?, title: Int, lastName: String?, firstName: String?, birthday: String,
    phoneNumber: String?, address: String?
) : MessageWebserviceBase("user/data") {
    init {
        // A null field is not sent at all, so the server gets no empty value for it. Password,
        // birthday, title and the three flags are never null and are always sent, with the title
        // and flags as text such as "2" or "true".
        mapOf(
            "email" to email, "password" to password, "country" to country, "zipCode" to zipCode,
            "townName" to townName, "townKey" to townKey, "cgu" to hasValidatedCgu.toString(),
            "hasAuthorizedWebsiteEmailing" to hasAuthorizedWebsiteEmailing.toString(),
            "hasAuthorizedPartnersEmailing" to hasAuthorizedPartnersEmailing.toString(),
            "username" to username, "title" to title.toString(), "lastName" to lastName, "firstName" to firstName,
            "birthday" to birthday, "phoneNumber" to phoneNumber, "address" to address
        ).forEach { (name, value) -> if (value != null) addParameter(name, value) }
    }
}
