package com.e_i.presse.businessmodel.editorial

import com.e_i.presse.businessmodel.navigation.Link
import java.io.Serializable
import java.util.Date

/**
 * A theme for a section or an event: colours and images for light and dark modes, its own menu of links
 * (shown from menuStartDate on), the CSS class of its detail pages and an optional countdown promotion.
 */
class Skin(
    val key: String,
    val title: String?,
    val shortTitle: String,
    val keywordUrl: String?,
    val css: String?,
    val colors: List<ThemeItem>,
    val backgroundImage: ThemeItem?,
    val picto: ThemeItem,
    val menu: List<Link>?,
    val menuStartDate: Date?,
    val promotion: Promotion
) : Serializable {

    /** The end of the promotion's countdown, if any. */
    val countDownEndDate: Date?
        get() = promotion.countDownEndDate

    /** A named value (colour or image URL) in its light and dark variants. */
    class ThemeItem(val name: String, val light: String, val dark: String) : Serializable

    class Promotion(val countDownEndDate: Date?) : Serializable
}
