/*
 * Carries the state of the promotion row; all three fields take part in equality, and the hash
 * uses only the picture URL, which equal elements share.
 */
package com.e_i.presse.view.kiosk.viewobjects

/**
 * The subscription promotion at the top of the catalogue.
 */
class InAppPromotionElement(val isEssential: Boolean, val isConnected: Boolean, val pictureUrl: String) : ElementBase() {

    override fun equals(other: Any?): Boolean =
            other is InAppPromotionElement && isEssential == other.isEssential && isConnected == other.isConnected
                    && pictureUrl == other.pictureUrl

    override fun hashCode(): Int = pictureUrl.hashCode()
}
