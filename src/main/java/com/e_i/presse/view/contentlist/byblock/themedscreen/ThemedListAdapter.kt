/*
 * Adapts a block-based content list to themed screens by adding four item kinds (alternate titles,
 * media galleries, magazines, obituary links) on top of the base adapter's types, and leaves every
 * other item to the base class. getItemViewType maps each item class to a view-type constant,
 * getViewHolder turns that constant into a holder, and bindViewHolder fills the holder from the
 * item. Custom cell holders report clicks and scrolls back through this adapter, which forwards
 * them to the screen listener. Scroll positions are stored in positionMap so that a rebound cell
 * can restore where it was scrolled.
 */
package com.e_i.presse.view.contentlist.byblock.themedscreen

import android.util.SparseIntArray
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.helpers.nativeads.gam.GamAdLoader
import com.e_i.presse.repository.content.`object`.CustomBlockItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem
import com.e_i.presse.repository.content.`object`.MagazineItem
import com.e_i.presse.repository.content.`object`.MediaGalleryItem
import com.e_i.presse.repository.portal.items.TitleAltItem
import com.e_i.presse.view.ListByBlockAdapterBase
import com.e_i.presse.view.contentlist.viewholder.BlockTitleViewHolder
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder
import com.e_i.presse.view.contentlist.viewholder.TitleAltViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.CustomCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.GalleryCellViewHolder
import com.e_i.presse.view.contentlist.viewholder.custom.MagazineCellViewHolder

/**
 * This class is the adapter for themed lists. It is inherited from [ListByBlockAdapterBase].
 */

open class ThemedListAdapter(
    gamAdLoader: GamAdLoader?,
    listener: Listener,
    provider: ListByBlockAdapterBase.Provider,
    private val positionMap: SparseIntArray? = null,
    private val shouldSquareHeaderBeDisplayed: Boolean
) :
    ListByBlockAdapterBase<ThemedListAdapter.Listener>
        (gamAdLoader, listener, provider), CustomCellViewHolder.Listener,
    LibraMemoriaViewHolder.Listener {

    /**
     * Callbacks the hosting screen implements; subPosition is the index inside a custom cell and
     * position is that cell's position in the outer list.
     */
    interface Listener : ListByBlockAdapterBase.Listener {
        fun userHasClickedOnCustomReadLater(subPosition: Int, position: Int, isSelected: Boolean)
        fun userHasClickedOnCustomContent(subPosition: Int, position: Int)
        fun userHasScrolled(subPosition: Int, position: Int)
    }

    /**
     * One pool is handed to both gallery and magazine holders so that they share recycled views.
     */
    private val customCellSharedPool = RecyclerView.RecycledViewPool()

    override fun getItemViewType(position: Int, item: ItemBase?): Int {
        return when (item) {
            is TitleAltItem -> TITLE_ALT_TYPE
            is MediaGalleryItem -> MEDIA_GALLERY_TYPE
            is MagazineItem -> MAGAZINE_TYPE
            is LibraMemoriaItem -> LIBRA_MEMORIA_TYPE
            else -> super.getItemViewType(position, item)
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase) {
        // SparseIntArray returns 0 for a missing key, so an absent entry and a stored 0 both
        // become -1; for example, a map holding 3→5 yields 5 for position 3 and -1 for position 4.
        val customCellScrollPosition =
            positionMap?.let { map -> if (map[position] > 0) map[position] else -1 } ?: -1

        when (item) {
            is CustomBlockItem -> {
                // The holder is cast without a check, so a CustomBlockItem must be paired with a
                // CustomCellViewHolder; when contentLights is null nothing is bound.
                item.contentLights
                    ?.also {
                        (holder as CustomCellViewHolder).bind(it, customCellScrollPosition)
                    }
            }
            is LibraMemoriaItem -> {
                (holder as LibraMemoriaViewHolder).bind(item.editionRelativeBaseUrl)
            }
            else -> {
                super.bindViewHolder(holder, position, item)
            }
        }
    }

    override fun createBlockFooterViewHolder(parent: ViewGroup) = ReadMoreViewHolder.newInstance(parent)

    override fun createBlockHeaderViewHolder(parent: ViewGroup) = BlockTitleViewHolder.newInstance(parent)

    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            TITLE_ALT_TYPE -> TitleAltViewHolder.newInstance(parent)
            MEDIA_GALLERY_TYPE -> GalleryCellViewHolder.newInstance(parent, this, customCellSharedPool)
            MAGAZINE_TYPE -> MagazineCellViewHolder.newInstance(parent, this, customCellSharedPool)
            LIBRA_MEMORIA_TYPE -> LibraMemoriaViewHolder.newInstance(parent, this)
            else -> super.getViewHolder(parent, viewType)
        }
    }

    companion object {
        /**
         * getViewHolder checks these values before falling back to the base class, so none of them
         * may equal a view type that the base getItemViewType returns.
         */
        private const val TITLE_ALT_TYPE = 99
        private const val MEDIA_GALLERY_TYPE = 100
        private const val MAGAZINE_TYPE = 101
        private const val LIBRA_MEMORIA_TYPE = 102
    }

    override fun userHasClickedOnCustomCellContent(position: Int, parentPosition: Int) {
        listenerReference.get()?.userHasClickedOnCustomContent(position, parentPosition)
    }

    override fun userHasClickedOnCustomCellReadLater(position: Int, parentPosition: Int, isSelected: Boolean) {
        listenerReference.get()?.userHasClickedOnCustomReadLater(position, parentPosition, isSelected)
    }

    override fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String) {
        listenerReference.get()?.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
    }

    /**
     * Records the cell's scroll position under its outer position before notifying, so the next
     * bind of that position restores it; if the listener reference is empty, the position is still
     * recorded.
     */
    override fun userHasScrolled(position: Int, parentPosition: Int) {
        positionMap?.put(parentPosition, position)
        listenerReference.get()?.userHasScrolled(position, parentPosition)
    }
}
