package com.e_i.presse.businessmodel

import java.io.Serializable
import java.util.Date

/**
 * A campaign asking the user to rate the app. askingDate is set while a "remind me later" is pending.
 * Two campaigns with the same id are equal.
 */
class RateCampaign(val campaignId: String, val hasBeenDisplayed: Boolean) : Serializable {

    var askingDate: Date? = null

    override fun equals(other: Any?): Boolean {
        return if (other is RateCampaign) campaignId == other.campaignId else super.equals(other)
    }

    override fun hashCode(): Int = campaignId.hashCode()
}
