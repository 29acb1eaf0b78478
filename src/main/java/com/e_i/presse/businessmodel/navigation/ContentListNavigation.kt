package com.e_i.presse.businessmodel.navigation

import java.io.Serializable

/** A titled list of the contents of a keyword. */
class ContentListNavigation(val title: String, val keyword: String) : Serializable
