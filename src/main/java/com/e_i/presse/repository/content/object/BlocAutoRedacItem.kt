package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent

/** The generic (auto-promotion) module: one entry or more. */
class BlocAutoRedacItem(val content: MutableList<BlocAutoRedacContent>) : ItemBase()
