/*
 * Base class for portal rows, with `bind` as the single entry point for an item of any type.
 * `bind` finds the item's skin key by its class, loads the skin, and stores it in `skinTheme`
 * before calling `bindView`. Subclasses can therefore read the skin while binding, as
 * `CtaViewHolder` does. `applySkin` runs last, and only when a skin was found, so its colours win
 * over any set in `bindView`.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.AdListItem
import com.e_i.presse.repository.portal.items.ContentItem
import com.e_i.presse.repository.portal.items.CtaItem
import com.e_i.presse.repository.portal.items.CustomItem
import com.e_i.presse.repository.portal.items.EntityItem
import com.e_i.presse.repository.portal.items.GalleryItem
import com.e_i.presse.repository.portal.items.HtmlItem
import com.e_i.presse.repository.portal.items.MagazineItem
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.repository.portal.items.PollItem
import com.e_i.presse.repository.portal.items.PortalItemBase
import com.e_i.presse.repository.portal.items.PromotionItem
import com.e_i.presse.repository.portal.items.TitleAltItem
import com.e_i.presse.repository.portal.items.TitleItem

/**
 * A portal row showing an item of type T. bind looks up the skin of the item's block (skinTheme,
 * null without one), binds the item, then applies the skin when there is one.
 */
abstract class PortalViewHolderBase<T : PortalItemBase>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set on every bind, to null as well, so a recycled holder never keeps the skin of its
     * previous item.
     */
    var skinTheme: SkinThemeHelper.SkinTheme? = null
        private set

    abstract fun bindView(item: T)

    /**
     * Reads the `is_tablet` boolean resource for the row's current configuration.
     */
    fun isTablet() = itemView.resources.getBoolean(R.bool.is_tablet)

    abstract fun applySkin(skinTheme: SkinThemeHelper.SkinTheme)

    /**
     * The cast to T is not checked at run time because of type erasure; an item of the wrong type
     * only fails with a `ClassCastException` where the subclass uses it as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(item: PortalItemBase) {
        // With no key, no skin is looked up and the theme stays null.
        val theme = skinKeyOf(item)?.let { SkinThemeHelper.getSkin(it, itemView.context) }
        skinTheme = theme
        bindView(item as T)
        // Without a skin `applySkin` is skipped, so the colours set by the layout or by `bindView`
        // stay as they are.
        theme?.let { applySkin(it) }
    }

    /**
     * An item that matches none of these types gives null, so its row is drawn without a skin.
     */
    private fun skinKeyOf(item: PortalItemBase): String? = when (item) {
        is PictoLinksItem -> item.skinKey
        is TitleItem -> item.skinKey
        is TitleAltItem -> item.skinKey
        is MoreLinkItem -> item.skinKey
        is ContentItem -> item.skinKey
        is EntityItem -> item.skinKey
        is HtmlItem -> item.skinKey
        is PollItem -> item.skinKey
        is PromotionItem -> item.skinKey
        is CtaItem -> item.skinKey
        is AdListItem -> item.skinKey
        is CustomItem -> item.skinKey
        is GalleryItem -> item.skinKey
        is MagazineItem -> item.skinKey
        else -> null
    }
}
