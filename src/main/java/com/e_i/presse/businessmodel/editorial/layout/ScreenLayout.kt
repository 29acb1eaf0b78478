package com.e_i.presse.businessmodel.editorial.layout

import java.io.Serializable

/**
 * A screen built of blocks, such as the user's custom page. The block list of a stored or user-built layout is
 * mutable, and the custom page is edited in place.
 */
open class ScreenLayout(val blocks: List<BlockLayoutBase>) : Serializable
