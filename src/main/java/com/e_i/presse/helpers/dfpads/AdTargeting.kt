package com.e_i.presse.helpers.dfpads

import android.location.Location

/**
 * What an ad request is made of: the ad unit, its key-values, the app version and, for a place, its location.
 */
class AdTargeting(
    val adUnit: String,
    val customTargeting: Map<String, String>,
    val appVersion: String,
    val location: Location? = null,
)
