package com.e_i.presse.businessmodel.portal.ad

import java.io.Serializable

/**
 * An ad slot of a portal.
 */
abstract class AdElement : Serializable
