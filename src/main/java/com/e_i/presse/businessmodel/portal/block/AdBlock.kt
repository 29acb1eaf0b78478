package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.portal.ad.GamAdElement

/** Ad slots shown as a block. */
class AdBlock(headline: String?, diffusionPoint: String?, val ads: List<GamAdElement>, val moreLink: Link?) : Block(headline, diffusionPoint)
