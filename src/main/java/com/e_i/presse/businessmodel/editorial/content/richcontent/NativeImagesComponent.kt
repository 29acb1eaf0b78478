package com.e_i.presse.businessmodel.editorial.content.richcontent

import com.e_i.presse.businessmodel.editorial.Image

/** An images component, opened in the gallery. */
class NativeImagesComponent(html: String, val images: List<Image>) : BaseComponent(html)
