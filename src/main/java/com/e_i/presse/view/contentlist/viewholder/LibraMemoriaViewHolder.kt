/*
 * Holds a row whose button reports an edition's relative base URL to its listener. newInstance
 * inflates the row, and bind must then be called to attach the click handler.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils

/**
 * The promotion of the obituaries of an edition: a tap opens them.
 */
class LibraMemoriaViewHolder private constructor(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String)
    }

    /**
     * Each bind replaces the click handler, so a recycled row reports the URL of its latest bind.
     */
    fun bind(editionRelativeBaseUrl: String) {
        itemView.findViewById<View>(R.id.tv_go_to_libra)?.setOnClickListener {
            listener.userHasClickedOnGoToLibra(editionRelativeBaseUrl)
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) =
            LibraMemoriaViewHolder(ViewUtils.inflateView(parent, R.layout.libra_memoria_layout), listener)
    }
}
