/*
 * Builds a custom-cell row that holds a nested list of magazine items. The base
 * CustomCellViewHolder asks createAdapter for an adapter over the row's contents. MagazineAdapter
 * creates MagazineCellItemViewHolder items and binds each one with its navigation history state.
 * It forwards clicks to the listener with both the item's position and the row's position. The
 * shared RecycledViewPool from newInstance is handed unchanged to the base holder.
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

class MagazineCellViewHolder private constructor(
        itemView: View,
        listener: CustomCellViewHolder.Listener,
        sharedPool: RecyclerView.RecycledViewPool
) : CustomCellViewHolder(itemView, listener, sharedPool) {

    /**
     * adapterPosition is read once, when the adapter is built, and stored as the parent position
     * for every click. skinKey is not used by this row.
     */
    override fun createAdapter(contentList: List<ContentLight>, skinKey: String?): CustomCellAdapter {
        return MagazineAdapter(
                contentList,
                adapterPosition,
                listener
        )
    }

    class MagazineAdapter(
            contentList: List<ContentLight>,
            parentAdapterPosition: Int,
            listener: CustomCellViewHolder.Listener
    ) : CustomCellViewHolder.CustomCellAdapter(contentList, parentAdapterPosition, listener) {

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): ContentCellRegularViewHolder {
            return MagazineCellItemViewHolder.newInstance(parent, parentAdapterPosition, listener)
        }

        override fun onBindViewHolder(holder: ContentCellRegularViewHolder, position: Int) {
            // The history state is looked up again on every bind, so a holder rebound after the
            // content is read shows the current state.
            val contentLight = contentList[position]
            holder.bind(contentLight, BaseApplication.getApplication().navigationHistoryHelper.getContentHistoryState(contentLight))
            // The item position is read when the click happens, not at bind time, so it follows
            // later moves; if the holder has left the adapter, RecyclerView reports NO_POSITION
            // (-1).
            holder.itemView.setOnClickListener { listener.userHasClickedOnCustomCellContent(holder.getAdapterPosition(), parentAdapterPosition) }
        }

        override fun getItemViewType(
                position: Int
        ): Int {
            // The same constant is returned for every position, so this adapter has a single view
            // type. In a shared pool, holders are pooled under that type.
            return 3
        }

    }

    companion object {
        fun newInstance(
                parent: ViewGroup,
                listener: CustomCellViewHolder.Listener,
                sharedPool: RecyclerView.RecycledViewPool
        ): MagazineCellViewHolder {
            return MagazineCellViewHolder(
                    ViewUtils.inflateView(
                            parent,
                            R.layout.content_cell_custom_layout
                    ),
                    listener,
                    sharedPool
            )
        }
    }
}
