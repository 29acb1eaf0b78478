package com.e_i.presse.helpers.analytics

/** This text, or null when it is empty: the analytics tags skip empty values. */
fun String.notEmpty(): String? = ifEmpty { null }
