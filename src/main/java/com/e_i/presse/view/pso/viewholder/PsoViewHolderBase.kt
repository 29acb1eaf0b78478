package com.e_i.presse.view.pso.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the leisure-event screens, bound with the reader's text zoom.
 */
abstract class PsoViewHolderBase<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, zoomLevel: Float?)

    open fun handleZoomLevelChange(zoomLevel: Float) {}
}
