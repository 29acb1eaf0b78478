package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

/** A magazine block: its contents in one cell. */
class MagazineItem(val contents: List<ContentLight>) : ItemBase()
