package com.e_i.presse.businessmodel.pso.`object`

import java.io.Serializable

/** A category of leisure events; its label is what a spinner shows. */
class Category(val key: String, val label: String) : Serializable {

    override fun toString(): String = label
}
