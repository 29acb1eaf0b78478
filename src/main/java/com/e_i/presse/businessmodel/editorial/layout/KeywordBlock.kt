package com.e_i.presse.businessmodel.editorial.layout

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import java.io.Serializable

/** The contents and header links the server returned for one requested block. */
class KeywordBlock(
    val blockLayout: KeywordBlockLayout,
    val contents: MutableList<ContentLight>,
    val links: List<ListLink>
) : Serializable
