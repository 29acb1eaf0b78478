package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * The current election campaign, from the global configuration.
 */
class ElectionConfiguration(
    val key: String,
    val name: String?,
    val settingsTitle: String?,
    val popupCampaignKey: String?,
    /** The results page of the website: a link below it opens the results screen. */
    val resultUrl: String? = null
) : Serializable {
    /** The election pop-up is offered while the campaign names one. */
    fun shouldPopupBeDisplayed(): Boolean = !popupCampaignKey.isNullOrEmpty()
}
