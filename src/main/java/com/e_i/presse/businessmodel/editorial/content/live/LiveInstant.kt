package com.e_i.presse.businessmodel.editorial.content.live

import java.io.Serializable

/**
 * One entry of a live: its time, text, whether it is highlighted, and for a match the team it concerns.
 */
class LiveInstant(
    val time: String,
    val text: String,
    val type: String?,
    val team: TeamType?,
    val isHighLight: Boolean
) : Serializable {

    enum class TeamType { LOCAL, VISITOR }

    override fun equals(other: Any?): Boolean {
        return if (other is LiveInstant) {
            time == other.time && text == other.text && type == other.type && team == other.team && isHighLight == other.isHighLight
        } else super.equals(other)
    }

    override fun hashCode(): Int = time.hashCode() * 31 + text.hashCode()
}
