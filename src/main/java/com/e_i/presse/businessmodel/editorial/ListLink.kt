package com.e_i.presse.businessmodel.editorial

import java.io.Serializable

/** A link shown above a content list, drawn with the skin of its skinKey when it has one. */
class ListLink(val skinKey: String?) : Serializable
