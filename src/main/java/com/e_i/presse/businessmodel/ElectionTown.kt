package com.e_i.presse.businessmodel

import java.io.Serializable

/** A town found by the election search, with its sub-towns. */
class ElectionTown(val name: String, val postalCode: String, val subTownList: List<ElectionSubTown>) : Serializable {

    /** For example "Mâcon (71000)". */
    fun toStringWithNameFirst(): String = "$name ($postalCode)"

    /** For example "71000 Mâcon". */
    fun toStringWithPostalCodeFirst(): String = "$postalCode $name"
}
