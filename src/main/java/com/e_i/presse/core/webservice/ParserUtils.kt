package com.e_i.presse.core.webservice

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helpers shared by the Gson deserializers.
 */
object ParserUtils {
    private const val DATE_WITH_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX"
    private const val DATE_IN_LINE_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /** True when the object holds the key with a value other than JSON null. */
    @JvmStatic
    fun checkPresenceAndNotNullValue(jsonObject: JsonObject?, key: String): Boolean {
        return jsonObject != null && jsonObject.has(key) && !jsonObject[key].isJsonNull
    }

    @JvmStatic
    fun <T> deserializeObject(context: JsonDeserializationContext?, json: JsonElement?, type: Class<T>): T? {
        if (context == null || json == null || json.isJsonNull) return null
        return context.deserialize<T>(json, type)
    }

    /** The elements that deserialize to a value; null when the element is not an array. */
    @JvmStatic
    fun <T> deserializeList(context: JsonDeserializationContext?, json: JsonElement?, type: Class<T>): ArrayList<T>? {
        if (context == null || json == null || !json.isJsonArray) return null
        val list = ArrayList<T>()
        for (element in json.asJsonArray) {
            deserializeObject(context, element, type)?.let { list.add(it) }
        }
        return list
    }

    /** Parses an ISO 8601 date with time and offset, null when it can't be read. */
    @JvmStatic
    fun parseDateWithTime(value: String?): Date? {
        if (value.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(DATE_WITH_TIME_FORMAT, Locale.US).parse(value)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun formatDateInLineUtc(date: Date?): String? {
        date ?: return null
        return SimpleDateFormat(DATE_IN_LINE_UTC_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
