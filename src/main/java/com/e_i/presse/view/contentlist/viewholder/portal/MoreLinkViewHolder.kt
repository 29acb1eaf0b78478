/*
 * Binds a "more" link row for a portal block and reports clicks by adapter position. bindView
 * stores the item's block model, sets the link, adjusts the container width on tablets and applies
 * default colors. applySkin then replaces these with skin colors and picks the container
 * background from the stored block model, so it depends on bindView having run first.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.MoreLinkItem
import com.e_i.presse.view.common.LinkView

class MoreLinkViewHolder private constructor(
    itemView: View,
    private val listener: Listener
) :

    PortalViewHolderBase<MoreLinkItem>(itemView) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: Listener) =
            MoreLinkViewHolder(ViewUtils.inflateView(parent, R.layout.portal_more_link_layout), listener)

    }

    /**
     * Kept from the last bound item so applySkin can choose the container background. While it is
     * null, applySkin uses the default background.
     */
    private var blockModel: BlockModel? = null
    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    private val moreLink: LinkView? = itemView.findViewById(R.id.v_more_link)

    override fun bindView(item: MoreLinkItem) {

        blockModel = item.blockModel

        moreLink?.setLink(item.link)

        moreLink?.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so the reported
            // index follows any later moves in the list.
            listener.userHasClickedOnLink(adapterPosition)
        }

        if (isTablet()) {
            // Only tablets change the max width. GALLERY and MAGAZINE get 0, and any other model
            // gets 1024 dp converted to pixels.
            when (blockModel) {
                BlockModel.GALLERY, BlockModel.MAGAZINE -> {
                    (container?.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintMaxWidth =
                        0
                }

                else -> {
                    (container?.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintMaxWidth =
                        1024._toPixelFromDp(itemView.context)
                }
            }
        }

        applyDefaultSkin()

    }

    private fun applyDefaultSkin() {
        moreLink?.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.background_alt
            )
        )
        // The default look uses a 1 dp stroke, which applySkin sets back to 0.
        moreLink?.strokeWidth = 1._toPixelFromDp(itemView.context)
        container?.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.background
            )
        )
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        moreLink?.setSkinTheme(skinTheme)
        moreLink?.setBackgroundColor(skinTheme.accentColor)
        moreLink?.strokeWidth = 0
        when (blockModel) {
            // Only these three block models take the skin background; all others keep the default
            // background color.
            BlockModel.GALLERY, BlockModel.MAGAZINE, BlockModel.SKINNED -> {
                container?.setBackgroundColor(skinTheme.backgroundColor)
            }
            else -> {
                container?.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.background
                    )
                )
            }
        }
    }

    interface Listener {

        fun userHasClickedOnLink(position: Int)

    }

}
