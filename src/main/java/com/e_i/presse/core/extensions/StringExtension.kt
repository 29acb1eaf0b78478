package com.e_i.presse.core.extensions

import java.text.Normalizer

/** This text without its accents ("Évry" gives "Evry"), for searches that ignore them. */
fun String._normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
