package com.e_i.presse.businessmodel.user

import java.io.Serializable
import java.util.Date

/** The personal data of an account. */
class Profile(
    val title: Title,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val birthday: Date?,
    val phoneNumber: String?,
    val address: String?,
    val zipCode: String?,
    val townKey: String?,
    val townName: String?,
    val country: String?,
    val hasAuthorizedWebsiteEmailing: Boolean,
    val hasAuthorizedPartnersEmailing: Boolean
) : Serializable {

    /** The civility, sent by its id. */
    class Title(val id: Int) : Serializable
}
