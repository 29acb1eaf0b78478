package com.e_i.presse.businessmodel.editorial.layout

/** The block layout of a front page, known to the server by its key. */
class FrontPageLayout(val key: String, blocks: List<BlockLayoutBase>) : ScreenLayout(blocks)
