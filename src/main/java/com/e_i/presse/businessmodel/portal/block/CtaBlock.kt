package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.navigation.Link

/** A call to action: a text and its links. */
class CtaBlock(headline: String?, diffusionPoint: String?, val description: String, val links: List<Link>) : Block(headline, diffusionPoint)
