package com.e_i.presse.businessmodel.editorial.layout

/**
 * A block listing the contents of a keyword. Title, model and skin may be replaced by those of the layout that
 * requested it; two blocks of the same keyword and size are equal (what a request and its answer carry: a page may
 * hold two blocks of one keyword).
 */
class KeywordBlockLayout(
    var title: String,
    val relativeUrl: String,
    val numberOfItems: Int,
    var blockModel: BlockModel,
    var skinKey: String? = null
) : BlockLayoutBase() {

    override fun equals(other: Any?): Boolean {
        return if (other is KeywordBlockLayout) relativeUrl == other.relativeUrl && numberOfItems == other.numberOfItems else super.equals(other)
    }

    override fun hashCode(): Int = 31 * relativeUrl.hashCode() + numberOfItems
}
