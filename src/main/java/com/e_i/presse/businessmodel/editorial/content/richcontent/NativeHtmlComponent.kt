package com.e_i.presse.businessmodel.editorial.content.richcontent

/** A free HTML component, opened on its own from its source URL. */
class NativeHtmlComponent(html: String, val source: String) : BaseComponent(html)
