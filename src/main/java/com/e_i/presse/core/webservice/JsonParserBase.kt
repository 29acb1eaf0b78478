package com.e_i.presse.core.webservice

import com.google.gson.Gson

/**
 * Reads a webservice's JSON answer into its response class with the Gson the subclass sets up.
 */
abstract class JsonParserBase<T> {

    abstract fun createGson(): Gson

    abstract fun getWSResponseClass(): Class<T>

    /** The response read from the JSON text, null when the text holds none. */
    fun parse(json: String): T? = createGson().fromJson(json, getWSResponseClass())
}
