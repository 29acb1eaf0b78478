package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** A place to search leisure events in. */
class Location(val key: String, val label: String) : Serializable
