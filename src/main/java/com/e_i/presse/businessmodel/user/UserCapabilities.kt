package com.e_i.presse.businessmodel.user

import java.io.Serializable

/** What the signed-in account is entitled to, as the server tells. */
class UserCapabilities(
    val isSubscriber: Boolean,
    val hasEssential: Boolean,
    val shouldAdsBeDisplayed: Boolean,
    val promoteInApp: Boolean,
    val promoteKiosk: Boolean
) : Serializable
