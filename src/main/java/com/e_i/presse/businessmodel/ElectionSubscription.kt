package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * A followed sub-town of an election, with the push channels it brings. Two subscriptions to the same key are equal.
 */
class ElectionSubscription(
    val key: String,
    val name: String,
    val electionKey: String,
    val channelList: List<String>
) : Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is ElectionSubscription) key == other.key else super.equals(other)
    }

    override fun hashCode(): Int = key.hashCode()
}
