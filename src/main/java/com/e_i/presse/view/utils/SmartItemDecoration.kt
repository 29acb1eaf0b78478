package com.e_i.presse.view.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between the items of a list or grid, in px: spacing between two items (across rows and
 * columns of a grid), topSpacingForFirstItem above the first one, and horizontalOffset before the
 * first and after the last item of a horizontal list.
 */
class SmartItemDecoration @JvmOverloads constructor(
    private val spacing: Int,
    private val topSpacingForFirstItem: Int = 0,
    private val horizontalOffset: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val column = position % spanCount
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
            is LinearLayoutManager -> {
                if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
                    outRect.left = if (position == 0) horizontalOffset else spacing
                    if (position == count - 1) outRect.right = horizontalOffset
                    outRect.top = topSpacingForFirstItem
                } else {
                    outRect.top = if (position == 0) topSpacingForFirstItem else spacing
                }
            }
        }
    }
}
