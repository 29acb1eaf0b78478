package com.e_i.presse.view.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around the items of a list, in px: spacing above and below each item, horizontalOffset
 * left and right.
 */
class ItemDecoration @JvmOverloads constructor(
    private val spacing: Int,
    private val horizontalOffset: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontalOffset, spacing, horizontalOffset, spacing)
    }
}
