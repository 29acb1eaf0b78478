package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout

/** The Digiteka video player, in place of a block (whose layout is the paging key). */
class DigitekaItem(val blockLayout: KeywordBlockLayout) : ItemBase()
