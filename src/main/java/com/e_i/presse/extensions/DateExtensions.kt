package com.e_i.presse.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date that the value gives in the format, null when it doesn't parse. */
fun Date._parseOrNull(value: String, format: String): Date? {
    return try {
        SimpleDateFormat(format, Locale.US).parse(value)
    } catch (e: ParseException) {
        null
    }
}
