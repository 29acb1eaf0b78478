package com.e_i.presse.businessmodel.portal.block

/** A block of HTML, with its height when the server gives one. */
class HtmlBlock(headline: String?, diffusionPoint: String?, val html: String, val height: Int?) : Block(headline, diffusionPoint)
