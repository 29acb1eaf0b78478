/*
 * Supplies the base fragment with the gallery list's title and keyword URL through getMenu, and
 * with a GalleryAdapter that takes this fragment as its listener. The adapter builds one image
 * holder per row and binds each content as a GALLERY format with its history state. It sends row
 * taps and read-later taps back to the fragment by adapter position.
 */
package com.e_i.presse.view.multimedia.image

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.MultimediaAdapter
import com.e_i.presse.view.multimedia.MultimediaFragmentBase
import com.e_i.presse.view.multimedia.viewholder.MultimediaImageViewHolder
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolderBase
import com.e_i.presse.view.utils.ContentUtils

/**
 * The photos tab of "Nos formats": each gallery shows its first three photos and how many more it
 * has.
 */
class MultimediaImageFragment : MultimediaFragmentBase(), MultimediaAdapter.Listener {

    override fun getMenu() = ContentListNavigation(getString(R.string.media_label_gallery), ApplicationData.getFormatImageKeywordRelativeUrl())

    override fun buildAdapter(): PagedListWithLoaderAdapterBase<ItemBase> = GalleryAdapter(this)

    override fun shouldFragmentChangeStatusBarState() = false

    private class GalleryAdapter(private val listener: MultimediaAdapter.Listener) :
        PagedListWithLoaderAdapterBase<ItemBase>(listener, ContentUtils.DIFF_CALLBACK), MultimediaViewHolderBase.Listener {

        /**
         * Every row gets view type 0, so getViewHolder never has to tell kinds of row apart.
         */
        override fun getItemViewType(position: Int, item: ItemBase?) = 0

        override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            MultimediaImageViewHolder.newInstance(parent, this)

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: ItemBase?) {
            // Only ContentItem rows are bound; any other item, null included, leaves the holder as
            // it is and sets no new click listener.
            if (item is ContentItem) {
                (holder as MultimediaViewHolderBase).bind(
                    FormatType.GALLERY,
                    item.content,
                    BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(item.content)
                )
                // The position is read at tap time, not captured at bind, so a row that has moved
                // since binding reports where it is now.
                holder.itemView.setOnClickListener { listener.userHasClickedOnMultimediaContent(holder.adapterPosition) }
            }
        }

        override fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean) =
            listener.userHasClickedOnReadLaterButton(position, isSelected)
    }
}
