package com.e_i.presse.view.kiosk.viewobjects

/**
 * A universe of the catalogue and its editions; the favourite universe shows the button to change it.
 */
class UniverseElement(val label: String, val editions: List<EditionElement>, val isFavoriteModifiable: Boolean) : ElementBase() {

    override fun equals(other: Any?): Boolean =
            other is UniverseElement && label == other.label && editions == other.editions && isFavoriteModifiable == other.isFavoriteModifiable

    override fun hashCode(): Int = label.hashCode()
}
