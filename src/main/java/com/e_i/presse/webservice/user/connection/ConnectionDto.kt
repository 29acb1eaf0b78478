package com.e_i.presse.webservice.user.connection

import com.e_i.presse.businessmodel.user.User

/** The answer of connect and who-am-I. */
class ConnectionDto(
    val isAnonymous: Boolean,
    val user: User?,
    val hasValidatedCgu: Boolean,
    val shouldRestoreInAppPurchase: Boolean
)
