/*
 * Holds a portal block of contents with its CMS address, a count, a display model, an optional
 * more link and picto links; headline and diffusion point go to Block.
 */
package com.e_i.presse.businessmodel.portal.block

import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.navigation.Link

/** A list of contents shown in one of the block models. */
class ContentListBlock(
    headline: String?,
    diffusionPoint: String?,
    val cmsUrl: String,
    val count: Int,
    val model: BlockModel,
    contents: List<ContentLight>,
    val moreLink: Link?,
    val pictoLinks: List<Link>?
) : Block(headline, diffusionPoint) {
    /**
     * The list given as contents.
     */
    val items: List<ContentLight> = contents
}
