package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

/**
 * A block of a screen layout.
 */
abstract class BlockLayoutBase : Serializable
