package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.portal.Entity

/** A row of entity cards. */
class EntityBlock(
    headline: String?,
    diffusionPoint: String?,
    val entities: List<Entity>,
    val moreLink: Link?,
    val backgroundImageUrl: String?
) : Block(headline, diffusionPoint)
