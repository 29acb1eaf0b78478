package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** The picture of a leisure event. */
class Image(val imageUrl: String?) : Serializable
