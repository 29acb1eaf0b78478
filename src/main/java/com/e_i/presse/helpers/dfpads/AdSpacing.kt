package com.e_i.presse.helpers.dfpads

import android.content.Context
import com.e_i.presse.R

/**
 * Where ads go in a list: an ad of each kind at its first slot, then every [spacing] slots after it. The
 * values are the settings of res/values/ads.xml.
 */
class AdSpacing(context: Context) {

    private val firstDfpAdPosition = context.resources.getInteger(R.integer.settings_ad_first_dfp_position)
    private val firstPartnerAdPosition = context.resources.getInteger(R.integer.settings_ad_first_partner_position)
    private val spacing = context.resources.getInteger(R.integer.settings_ad_spacing)

    /** Number of instants between two ads of a live. */
    val adSpacingInLive = context.resources.getInteger(R.integer.settings_ad_spacing_in_live)

    fun mustInsertDfpAd(index: Int) = mustInsertAd(index, firstDfpAdPosition)

    fun mustInsertPartnerAd(index: Int) = mustInsertAd(index, firstPartnerAdPosition)

    private fun mustInsertAd(index: Int, firstPosition: Int) =
        index >= firstPosition && (index - firstPosition) % spacing == 0
}
