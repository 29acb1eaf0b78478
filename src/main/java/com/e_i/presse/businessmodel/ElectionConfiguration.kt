package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * The current election campaign, from the global configuration.
 */
class ElectionConfiguration(
    val key: String,
    val name: String?,
    val settingsTitle: String?,
    val popupCampaignKey: String?
) : Serializable {
    /** The election pop-up is offered while the campaign names one. */
    fun shouldPopupBeDisplayed(): Boolean = !popupCampaignKey.isNullOrEmpty()
}
