package com.e_i.presse.businessmodel.globalconfiguration

import java.io.Serializable

/**
 * Consent settings of the global configuration: whether the alternate consent solution is on, and the ad purposes.
 */
class CMPConfiguration(val isAlternateSolutionActive: Boolean, val purposes: List<String>) : Serializable
