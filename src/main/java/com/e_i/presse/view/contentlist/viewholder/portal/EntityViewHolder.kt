/*
 * Portal block that shows an optional title, a non-scrolling list of entities and an optional
 * "more" link, coloured from a skin theme. bindView sets the visibility of the title and the link,
 * then builds a new EntityAdapter from the item's entities and skinTheme and passes this holder as
 * the adapter's listener. An entity click returns through userHasClickedOnEntity and goes to the
 * outer Listener together with this holder's adapter position, so the receiver learns both the
 * block and the entity index. bindViewWithoutTitle binds normally and then hides the title and
 * clears the list's gone margin.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.EntityItem
import com.e_i.presse.view.common.LinkView

class EntityViewHolder private constructor(itemView: View, private val listener: Listener) : PortalViewHolderBase<EntityItem>(itemView), EntityAdapter.Listener {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener) = EntityViewHolder(ViewUtils.inflateView(parent, R.layout.portal_entity_layout), listener)
    }

    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    private val backgroundImageView: ImageView? = itemView.findViewById(R.id.iv_background)
    private val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)
    private val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_entities)
    private val moreLink: LinkView? = itemView.findViewById(R.id.v_more_link)

    init {
        // the entity list is laid out inside the holder, so it does not scroll on its own
        recyclerView?.layoutManager = object : LinearLayoutManager(itemView.context) {
            override fun canScrollVertically() = false
        }
    }

    override fun bindView(item: EntityItem) {
        if (!item.title.isNullOrEmpty()) {
            titleTextView?.text = item.title
            titleTextView?.visibility = View.VISIBLE
        }
        else titleTextView?.visibility = View.GONE

        if (item.moreLink != null) {
            moreLink?.setLink(item.moreLink)
            // adapterPosition is read when the click happens, not at bind time, so it reflects the
            // holder's current position.
            moreLink?.setOnClickListener { listener.userHasClickedOnLink(adapterPosition) }
            moreLink?.visibility = View.VISIBLE
        }
        else moreLink?.visibility = View.GONE

        // The background image is hidden on every bind of this block.
        backgroundImageView?.visibility = View.GONE

        // Each bind replaces the adapter, so the previous item's entities never remain.
        recyclerView?.adapter = EntityAdapter(item.entities, skinTheme, this)
        // goneTopMargin is the top margin ConstraintLayout uses when the view that the list's top
        // is constrained to is GONE. 24 dp becomes pixels for the device, for example 72 px at 3x
        // density.
        val moreLinkParams = recyclerView?.layoutParams
        (moreLinkParams as? ConstraintLayout.LayoutParams)?.goneTopMargin = 24._toPixelFromDp(itemView.context)
    }

    /**
     * Only the link, the container and the title are coloured here, and the entity rows get the
     * theme through the adapter in bindView.
     */
    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        moreLink?.setSkinTheme(skinTheme)
        moreLink?.setBackgroundColor(skinTheme.accentColor)
        moreLink?.setStrokeWidth(0)
        container?.setBackgroundColor(skinTheme.backgroundColor)
        titleTextView?.setTextColor(skinTheme.textColor)
    }

    /**
     * Runs after bind(item) returns, so the hidden title and the zero gone margin override the
     * values set during binding.
     */
    fun bindViewWithoutTitle(item: EntityItem) {
        bind(item)
        titleTextView?.visibility = View.GONE
        val recyclerViewParams = recyclerView?.layoutParams
        (recyclerViewParams as? ConstraintLayout.LayoutParams)?.goneTopMargin = 0
    }

    /**
     * The adapter reports only the entity index, and this holder adds its own position in the
     * outer list.
     */
    override fun userHasClickedOnEntity(position: Int) {
        listener.userHasClickedOnEntity(adapterPosition, position)
    }

    /**
     * position is the block's adapter position, and subPosition is the entity's index within the
     * block's list.
     */
    interface Listener {
        fun userHasClickedOnEntity(position: Int, subPosition: Int)
        fun userHasClickedOnLink(position: Int)
    }

}
