package com.e_i.presse.view.timeline

import com.e_i.presse.repository.content.`object`.ItemBase
import java.util.Date

/**
 * The separator opening a day of the timeline.
 */
class TimelineHeader(val date: Date) : ItemBase() {
    override fun equals(other: Any?) = other is TimelineHeader && other.date == date

    override fun hashCode() = date.hashCode()
}
