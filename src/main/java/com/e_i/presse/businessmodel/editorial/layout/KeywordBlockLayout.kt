package com.e_i.presse.businessmodel.editorial.layout

/**
 * A block listing the contents of a keyword. Title, model and skin may be replaced by those of the layout that
 * requested it; two blocks of the same keyword are equal.
 */
class KeywordBlockLayout(
    var title: String,
    val relativeUrl: String,
    val numberOfItems: Int,
    var blockModel: BlockModel,
    var skinKey: String? = null
) : BlockLayoutBase() {

    override fun equals(other: Any?): Boolean {
        return if (other is KeywordBlockLayout) relativeUrl == other.relativeUrl else super.equals(other)
    }

    override fun hashCode(): Int = relativeUrl.hashCode()
}
