package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

/**
 * A home page the user can choose: the portal it opens (key, url), the print edition it belongs to and where it is,
 * so the nearest one can be offered, and its title. The default home has no edition. Two homes with the same key are equal.
 */
class HomeLayout(
    val key: String,
    val url: String,
    val editionCode: String?,
    val latitude: Double?,
    val longitude: Double?,
    val isDefault: Boolean,
    val title: String? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is HomeLayout) key == other.key else super.equals(other)
    }

    override fun hashCode(): Int = key.hashCode()
}
