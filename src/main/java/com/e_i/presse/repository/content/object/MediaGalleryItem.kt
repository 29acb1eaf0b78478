package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

/** A gallery block: its contents in one cell. */
class MediaGalleryItem(val contents: List<ContentLight>) : ItemBase()
