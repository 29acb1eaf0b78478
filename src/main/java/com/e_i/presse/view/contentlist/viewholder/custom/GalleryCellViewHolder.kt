/*
 * Implements the gallery variant of the nested grid row. The factory inflates the shared custom
 * cell layout, and createAdapter builds a GalleryAdapter that carries this row's adapter position
 * and skin key. That adapter creates gallery item holders, binds each with its navigation history
 * state and reports taps with both inner and outer positions. It uses one view type for all items.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder

/**
 * ViewHolder to display the 'GALLERY' template
 * */
class GalleryCellViewHolder private constructor(
    itemView: View,
    listener: CustomCellViewHolder.Listener,
    sharedPool: RecyclerView.RecycledViewPool
) : CustomCellViewHolder(itemView, listener, sharedPool) {

    // ============================================================================================
    // COMPANION

    companion object {
        fun newInstance(
            parent: ViewGroup,
            listener: CustomCellViewHolder.Listener,
            sharedPool: RecyclerView.RecycledViewPool
        ): GalleryCellViewHolder {
            return GalleryCellViewHolder(
                itemView = ViewUtils.inflateView(parent, R.layout.content_cell_custom_layout),
                listener = listener,
                sharedPool = sharedPool
            )
        }
    }

    // ============================================================================================
    // INTERNAL

    override fun createAdapter(contentList: List<ContentLight>, skinKey: String?): CustomCellViewHolder.CustomCellAdapter {
        // bind calls this method, so adapterPosition is read at bind time; the adapter keeps that
        // value and items report it as parentPosition.
        return GalleryAdapter(contentList, adapterPosition, skinKey, listener)
    }

    // ============================================================================================
    // VIEW ADAPTER

    class GalleryAdapter(
        contentList: List<ContentLight>,
        parentAdapterPosition: Int,
        private val skinKey: String?,
        listener: CustomCellViewHolder.Listener
    ) : CustomCellAdapter(contentList, parentAdapterPosition, listener) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentCellRegularViewHolder {
            // Passes the row's skin key as parentSkinKey, so every tile's card stroke follows the
            // row's skin.
            return GalleryCellItemViewHolder.newInstance(parent, parentAdapterPosition, skinKey, listener)
        }

        override fun onBindViewHolder(holder: ContentCellRegularViewHolder, position: Int) {
            val content = contentList[position]

            // Only two arguments are given, so blockModel and skinKey take the defaults declared
            // on the base bind. The history state comes from the application's navigation history
            // helper for each item.
            holder.bind(
                content,
                BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(content)
            )

            // The click reads holder.adapterPosition when the tap happens rather than the bound
            // position, so the reported index is current at that moment.
            holder.itemView.setOnClickListener {
                listener.userHasClickedOnCustomCellContent(holder.adapterPosition, parentAdapterPosition)
            }
        }

        /**
         * Every item returns the same type, so all gallery tiles share one holder kind in the
         * shared pool.
         */
        override fun getItemViewType(position: Int): Int {
            return CustomCellAdapter.GALLERY_TYPE
        }
    }
}
