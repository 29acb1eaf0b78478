/*
 * A keyword with name, relative URL and optional section; equality and hashing use the relative
 * URL alone.
 */
package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

class Keyword(val name: String, val relativeUrl: String, val section: String?) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is Keyword) relativeUrl == other.relativeUrl else super.equals(other)
    }

    override fun hashCode(): Int = relativeUrl.hashCode()
}
