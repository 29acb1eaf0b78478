package com.e_i.presse.businessmodel.editorial.layout

/**
 * A themed screen: a titled page of keyword blocks.
 */
class ThemedScreenLayout(val key: String, val title: String, val url: String, blocks: List<BlockLayoutBase>) : ScreenLayout(blocks) {

    override fun equals(other: Any?): Boolean {
        return if (other is ThemedScreenLayout) key == other.key && url == other.url else super.equals(other)
    }

    override fun hashCode(): Int = 31 * key.hashCode() + url.hashCode()
}
