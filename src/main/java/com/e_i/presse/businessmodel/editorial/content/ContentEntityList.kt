package com.e_i.presse.businessmodel.editorial.content

import com.e_i.presse.core.datasource.ListWithTotalSize

/** A page of the contents about an entity, with their total number and the entity's card when it has one. */
class ContentEntityList(contents: List<ContentLight>, totalSize: Int, val card: com.e_i.presse.repository.content.`object`.EntityItem.Content? = null) :
    ListWithTotalSize<ContentLight>(contents, totalSize)
