/*
 * Models the signed-in account with its profile and push-segmentation data; equality ignores the
 * profile, and hash codes follow username and subscription family so they agree with equality.
 */
package com.e_i.presse.businessmodel.user

import java.io.Serializable
import java.util.Date

/** The signed-in account. Equal when username and segmentation information match. */
class User(
    val username: String?,
    val profile: Profile?,
    val segmentationInformation: SegmentationInformation?
) : Serializable {

    /** The subscription data used to segment push campaigns. */
    class SegmentationInformation(
        val subscriptionFamily: String?,
        val subscriptionStartDate: Date?,
        val subscriptionEndDate: Date?,
        val creditCardExpirationDate: Date?
    ) : Serializable {

        override fun equals(other: Any?): Boolean {
            return if (other is SegmentationInformation) {
                // Dates compare by value through equals, and two nulls match.
                subscriptionFamily == other.subscriptionFamily && subscriptionStartDate == other.subscriptionStartDate
                        && subscriptionEndDate == other.subscriptionEndDate
                        && creditCardExpirationDate == other.creditCardExpirationDate
            } else super.equals(other)
        }

        /**
         * Kotlin gives 0 for a null family; equal objects share a family, so their hashes agree.
         */
        override fun hashCode(): Int = subscriptionFamily.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is User) {
            // The profile plays no part, and a null segmentation equals only another null.
            username == other.username && segmentationInformation == other.segmentationInformation
        } else super.equals(other)
    }

    override fun hashCode(): Int = username.hashCode()
}
