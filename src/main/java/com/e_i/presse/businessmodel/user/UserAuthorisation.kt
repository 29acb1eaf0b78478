/*
 * Holds a user's per-service consent flags and consent strings as an immutable value that can be
 * passed through Java serialization.
 */
package com.e_i.presse.businessmodel.user

import java.io.Serializable

class UserAuthorisation(
    val isGoogleAdsAuthorised: Boolean,
    val isGoogleSignInAuthorised: Boolean,
    val isOneSignalTrackingAuthorised: Boolean,
    val isBatchAuthorised: Boolean,
    val isWeboramaAuthorised: Boolean,
    val isSmartAuthorised: Boolean,
    val isTeadsAuthorised: Boolean,
    val isDigitekaAuthorised: Boolean,
    val isXitiAuthorised: Boolean,
    val isFacebookAuthorised: Boolean,
    val isPooolAuthorized: Boolean,
    val javascriptConsent: String?,
    val encodedConsentString: String
) : Serializable {

    companion object {
        /**
         * Changing this value makes previously serialized instances fail to deserialize.
         */
        const val serialVersionUID: Long = 4082770739945802113L
    }

}
