package com.e_i.presse.helpers

/** The customer area's home page, from the global configuration (a link to it opens the profile screen). */
object UserProfileHelper {
    var customerAreaHomeUrl: String? = null
}
