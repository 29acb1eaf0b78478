package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.Skin

/** A link above a list, with the skin it is drawn with (none: the app's colours). */
class ListLinkItem(val link: ListLink, val skin: Skin?) {

    companion object {
        @JvmStatic
        fun convert(link: ListLink, skin: Skin?): ListLinkItem = ListLinkItem(link, skin)
    }
}
