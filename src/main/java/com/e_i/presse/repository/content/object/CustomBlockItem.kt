package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

/** A block drawn as one horizontal cell of its contents. */
class CustomBlockItem(val contentLights: List<ContentLight>?) : ItemBase()
