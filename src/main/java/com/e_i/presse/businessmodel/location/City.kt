package com.e_i.presse.businessmodel.location

import com.e_i.presse.businessmodel.editorial.Keyword
import java.io.Serializable

/** A city of the coverage area: where it is and the keywords of its news. */
class City(
    @JvmField val name: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val keywordList: List<Keyword>
) : Serializable
