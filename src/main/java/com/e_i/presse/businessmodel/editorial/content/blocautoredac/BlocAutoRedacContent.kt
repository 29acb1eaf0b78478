package com.e_i.presse.businessmodel.editorial.content.blocautoredac

import com.e_i.presse.businessmodel.navigation.Link
import java.io.Serializable

/**
 * A self-promotion module of the newsroom shown among the blocks of a portal.
 */
class BlocAutoRedacContent(val title: String, val imageUrl: String?, val link: Link?) : Serializable
