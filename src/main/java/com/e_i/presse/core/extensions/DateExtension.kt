package com.e_i.presse.core.extensions

import java.util.Calendar
import java.util.Date

private fun Date.add(field: Int, amount: Int): Date =
    Calendar.getInstance().apply { time = this@add; add(field, amount) }.time

/** This date moved by the days given (negative: back), keeping the local time of day. */
fun Date._addDays(days: Int): Date = add(Calendar.DAY_OF_YEAR, days)

fun Date._addHours(hours: Int): Date = add(Calendar.HOUR_OF_DAY, hours)

fun Date._addMinutes(minutes: Int): Date = add(Calendar.MINUTE, minutes)

/** Whether both dates fall on the same local calendar day. */
fun Date._isSameDay(other: Date): Boolean {
    val first = Calendar.getInstance().apply { time = this@_isSameDay }
    val second = Calendar.getInstance().apply { time = other }
    return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
}

/** Local midnight at the start of this date's day. */
fun Date._getMidnightDate(): Date = Calendar.getInstance().apply {
    time = this@_getMidnightDate
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time
