package com.e_i.presse.businessmodel.user

import java.io.Serializable

/** One-time actions of the user that the app remembers. */
class UserActions : Serializable {

    var hasUserDismissedReadLaterDescription: Boolean = false
        private set

    fun userHasDismissedReadLaterDescription() {
        hasUserDismissedReadLaterDescription = true
    }
}
