package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * A part of a town (the town itself when it has one part) that election alerts can follow, with its push targets.
 */
class ElectionSubTown(val key: String, val name: String, val targets: List<String>) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is ElectionSubTown) key == other.key else super.equals(other)
    }

    override fun hashCode(): Int = key.hashCode()
}
