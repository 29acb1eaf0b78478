package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/** A shelf of the kiosk. Equal by label. */
class Universe(val label: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is Universe) label == other.label else super.equals(other)
    }

    override fun hashCode(): Int = label.hashCode()
}
