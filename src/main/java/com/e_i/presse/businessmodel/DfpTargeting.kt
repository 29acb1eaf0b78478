package com.e_i.presse.businessmodel

import java.io.Serializable

/**
 * Ad targeting (DFP / Google Ad Manager) given by a content or a portal: the ad unit and its key-values.
 */
class DfpTargeting(val adUnit: String?, val customTargeting: Map<String, String>) : Serializable
