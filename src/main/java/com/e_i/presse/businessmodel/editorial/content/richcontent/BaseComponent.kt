package com.e_i.presse.businessmodel.editorial.content.richcontent

import java.io.Serializable

/**
 * A component of a rich content, with the HTML that renders it.
 */
open class BaseComponent(val html: String) : Serializable
