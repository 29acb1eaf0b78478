package com.e_i.presse.businessmodel.editorial.content.richcontent

/** A video component: its player HTML and its provider. */
class NativeVideoComponent(html: String, val provider: String?) : BaseComponent(html)
