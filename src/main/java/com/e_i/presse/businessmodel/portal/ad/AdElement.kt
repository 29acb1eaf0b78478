package com.e_i.presse.businessmodel.portal.ad

import java.io.Serializable

/**
 * An ad slot of a portal.
 */
abstract class AdElement : Serializable {
    /** Where the slot goes among the portal's items, counted from 1. */
    var displayPosition: Int = 0
}
