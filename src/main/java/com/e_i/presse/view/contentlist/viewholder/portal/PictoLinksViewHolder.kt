/*
 * Shows a portal block as a horizontally scrolling row of links and reports a tapped link to the
 * listener as a pair: this row's list position and the link's index. bindView stores the item's
 * block model before it builds the LinkAdapter, because applySkinColors reads that stored model.
 * That check decides whether the adapter uses skin colors. It also decides whether applySkin
 * replaces the default background set on every bind with the theme background.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.PictoLinksItem
import com.e_i.presse.view.utils.SmartItemDecoration

open class PictoLinksViewHolder(itemView: View,
                                private val listener: Listener) : PortalViewHolderBase<PictoLinksItem>(itemView), LinkAdapter.Listener {

    interface Listener {
        fun userHasClickedOnLink(position: Int, subPosition: Int)
    }

    val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_links)

    private var blockModel: BlockModel? = null

    init {
        // The layout manager and item decoration are set once at construction. A recycled holder
        // therefore keeps exactly one decoration instead of stacking another on each bind.
        recyclerView?.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView?.addItemDecoration(SmartItemDecoration(
            spacing = itemView.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin),
            topSpacingForFirstItem = 8._toPixelFromDp(itemView.context),
            horizontalOffset = itemView.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin)
        ))
    }

    override fun bindView(item: PictoLinksItem) {
        // This must be assigned before the adapter is created, since applySkinColors() reads
        // blockModel.
        blockModel = item.blockModel
        recyclerView?.adapter = LinkAdapter(
            item.links, skinTheme, applySkinColors(), this
        )
        // Only the first row of the list gets 16dp of top padding, and every row gets 16dp at the
        // bottom. At adapterPosition 0 the padding is (0, 16dp, 0, 16dp); at any other position it
        // is (0, 0, 0, 16dp).
        container?.setPadding(0, if (adapterPosition == 0) 16._toPixelFromDp(itemView.context) else 0, 0, 16._toPixelFromDp(itemView.context))

        // Every bind starts from the default background color. Only applySkin swaps it for the
        // theme color.
        applyDefaultSkin()
    }

    private fun applyDefaultSkin() {
        container?.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.background))
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        if (applySkinColors()) {
            container?.setBackgroundColor(skinTheme.backgroundColor)
        }
    }

    /**
     * This is true only when blockModel is GALLERY, MAGAZINE or SKINNED. A null model, before the
     * first bind, gives false.
     */
    open fun applySkinColors() = arrayListOf(BlockModel.GALLERY, BlockModel.MAGAZINE, BlockModel.SKINNED).contains(blockModel)

    override fun userHasClickedOnLink(linkPosition: Int) {
        listener.userHasClickedOnLink(adapterPosition, linkPosition)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): PictoLinksViewHolder {
            return PictoLinksViewHolder(
                itemView = ViewUtils.inflateView(parent, R.layout.portal_picto_links_layout),
                listener = listener
            )
        }
    }

}
