package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

/** The contents of a short list (the first page of a keyword). */
class ContentListDto(val contents: List<ContentLight>)
