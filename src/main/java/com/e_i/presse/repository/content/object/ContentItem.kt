package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

/** A content of a list; the first content of each page knows it, with the page's number. */
class ContentItem(val content: ContentLight, val isFirstOfPage: Boolean = false, val pageNumber: Int = 0) : ItemBase() {

    override fun equals(other: Any?): Boolean = other is ContentItem && other.content.key == content.key

    override fun hashCode(): Int = content.key.hashCode()
}
