package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** A ready-made search offered on a leisure event page. */
class Filter(val label: String, val url: String) : Serializable
