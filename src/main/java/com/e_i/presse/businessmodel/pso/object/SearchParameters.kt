package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable
import java.util.Date

/** The fields of the leisure event search form; extended widens the search around the place. */
class SearchParameters(
    val extended: Boolean = false,
    val categoryKey: String? = null,
    val locationKey: String? = null,
    val locationLabel: String? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val text: String? = null
) : Serializable
