package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.businessmodel.user.User

/** The answer of the account creation. */
class CreateAccountDto(val user: User?, val shouldRestoreInAppPurchase: Boolean)
