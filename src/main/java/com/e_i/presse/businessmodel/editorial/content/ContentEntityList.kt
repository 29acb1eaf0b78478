package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.core.datasource.ListWithTotalSize

/** A page of the contents about an entity, with their total number. */
class ContentEntityList(contents: List<ContentLight>, totalSize: Int) : ListWithTotalSize<ContentLight>(contents, totalSize)
