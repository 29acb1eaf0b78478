/*
 * Hosts a nested RecyclerView grid of content items inside one row of an outer list. The init
 * block sets up the grid once per holder: four columns on tablets and two otherwise, a spacing
 * decoration, a shared view pool, and nested scrolling turned off. Each bind asks the subclass for
 * a fresh adapter through createAdapter, attaches it, scrolls to the given position and repaints
 * the container background from the skin. Listener extends the regular cell listener with scroll
 * and click callbacks that carry both the inner item position and the outer row position.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder
import com.e_i.presse.view.utils.SmartItemDecoration

/**
 * Abstract ViewHolder to display a grid of regular content items inside another cell type
 * (e.g. Gallery, Magazines)
 * */
abstract class CustomCellViewHolder(
    itemView: View,
    internal val listener: CustomCellViewHolder.Listener,
    sharedPool: RecyclerView.RecycledViewPool
) : RecyclerView.ViewHolder(itemView) {

    interface Listener : ContentCellRegularViewHolder.Listener {
        fun userHasScrolled(
            position: Int,
            scrollPosition: Int
        )

        fun userHasClickedOnCustomCellContent(
            position: Int,
            parentPosition: Int
        )

        fun userHasClickedOnCustomCellReadLater(
            position: Int,
            parentPosition: Int,
            isSelected : Boolean
        )
    }

    /**
     * Base for the inner grid adapters; it holds the item list, the outer row position and the
     * listener. The item count is the list size, so an empty list shows an empty grid, and
     * subclasses supply holder creation and binding.
     */
    abstract class CustomCellAdapter(
        internal val contentList: List<ContentLight>,
        internal val parentAdapterPosition: Int,
        internal val listener: Listener
    ) : RecyclerView.Adapter<ContentCellRegularViewHolder>() {

        /**
         * View type values that subclasses return from getItemViewType; GalleryAdapter returns
         * GALLERY_TYPE for every item.
         */
        companion object {
            const val GALLERY_TYPE = 2
            const val MAGAZINE_TYPE = 3
        }

        override fun getItemCount() = contentList.size
    }

    // ============================================================================================
    // PRIVATE

    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_custom_items)
    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    /**
     * The is_tablet resource flag chooses both the column count and the item spacing used in init.
     */
    private val isTablet: Boolean = itemView.context.resources.getBoolean(R.bool.is_tablet)
    private var adapter: CustomCellViewHolder.CustomCellAdapter? = null

    // ============================================================================================
    // INITIALISATION

    init {
        // Init recyclerView
        recyclerView?.layoutManager = if (isTablet) GridLayoutManager(itemView.context, 4, GridLayoutManager.VERTICAL, false)
            else GridLayoutManager(itemView.context, 2, GridLayoutManager.VERTICAL, false)

        // Spacing is 16dp on tablets and 12dp otherwise, converted to pixels for the current
        // context.
        recyclerView?.addItemDecoration(
            SmartItemDecoration(
                if (isTablet) 16._toPixelFromDp(itemView.context) else 12._toPixelFromDp(itemView.context)
            )
        )

        // Inner grids that receive the same pool can reuse each other's item views of the same
        // view type.
        recyclerView?.setRecycledViewPool(sharedPool)
        // Keeps the inner grid out of nested scrolling, so the enclosing scroll container handles
        // the gestures.
        recyclerView?.isNestedScrollingEnabled = false
    }

    // ============================================================================================
    // INTERNAL

    internal abstract fun createAdapter(contentList: List<ContentLight>, skinKey: String?): CustomCellAdapter

    // ============================================================================================
    // PUBLIC

    open fun bind(contentList: List<ContentLight>, scrollPosition: Int, skinKey: String? = null) {
        // A new adapter is built on every bind, so nothing from the row's previous content carries
        // over. The skin key is handed to the subclass to pass down to its items.
        adapter = createAdapter(contentList, skinKey)

        recyclerView?.adapter = adapter

        // Runs after the new adapter is attached, so scrollPosition is an index into the list just
        // bound.
        recyclerView?.scrollToPosition(scrollPosition)

        // Refresh skin/theme
        container?.setBackgroundColor(SkinThemeHelper.getSkin(skinKey, itemView.context)?.backgroundColor ?: ContextCompat.getColor(itemView.context, R.color.background))
    }

}
