/*
 * Adapter over a fixed list of entities. Each card is built by `EntityItemViewHolder` with the
 * block's shared skin. A click listener is set on each bind and reports the holder's position at
 * tap time.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.helpers.skin.SkinThemeHelper

/**
 * The entity cards of an entities block; a tap on one goes to the listener with its position.
 */
class EntityAdapter(
    private val entities: List<Entity>,
    private val skinTheme: SkinThemeHelper.SkinTheme?,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun userHasClickedOnEntity(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        EntityItemViewHolder.newInstance(parent, skinTheme)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EntityItemViewHolder).bind(entities[position])
        // The listener is replaced on every bind, and reading `adapterPosition` at tap time keeps
        // it right after items move.
        holder.itemView.setOnClickListener { listener.userHasClickedOnEntity(holder.adapterPosition) }
    }

    override fun getItemCount() = entities.size
}
