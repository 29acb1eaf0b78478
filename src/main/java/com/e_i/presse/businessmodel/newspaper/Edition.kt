package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/** A print edition of the newspaper. Equal by code. */
class Edition(val code: String, val label: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is Edition) code == other.code else super.equals(other)
    }

    override fun hashCode(): Int = code.hashCode()
}
