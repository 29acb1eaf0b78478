package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** A leisure event as listed in search results; its detail page is at url. */
class LeisureEventLight(
    val url: String,
    val title: String,
    val category: String,
    val description: String?,
    val dates: String?,
    val location: String?,
    val image: Image?,
    val premium: Boolean
) : Serializable
