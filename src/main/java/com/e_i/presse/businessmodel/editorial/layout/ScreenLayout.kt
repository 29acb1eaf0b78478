package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

/**
 * A screen built of blocks.
 */
abstract class ScreenLayout(val blocks: List<BlockLayoutBase>?) : Serializable
