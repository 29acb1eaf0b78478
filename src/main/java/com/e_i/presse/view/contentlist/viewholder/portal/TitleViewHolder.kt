/*
 * Shows a title item and colors its container and prefix bar according to the item's block model.
 * bindView stores the model, shows or hides the bar, and resets colors to the resource defaults.
 * applySkin reads the stored model, so its result depends on bindView having run for the current
 * item. titleTextView is internal, so other code in the module can reach it.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._loadImageBeforeTextWithSpan
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.TitleItem

/**
 * Classic view holder to display a [TitleItem].
 */
open class TitleViewHolder(itemView: View) : PortalViewHolderBase<TitleItem>(itemView) {

    /**
     * Holds the block model from the last bindView so applySkin can pick a style. Before the first
     * bind it is null, and applySkin then takes its default branch.
     */
    private var blockModel: BlockModel? = null

    private val container: ConstraintLayout? = itemView.findViewById(R.id.container)
    private val prefixBar: View? = itemView.findViewById(R.id.v_prefix_bar)
    internal val titleTextView: TextView? = itemView.findViewById(R.id.tv_title)

    override fun bindView(item: TitleItem) {
        titleTextView?.text = item.title

        blockModel = item.blockModel

        // The bar is hidden for MAGAZINE, TIMELINE and SKINNED, and shown for every other model,
        // including null.
        prefixBar?.run {
            visibility =
                if (
                    blockModel == BlockModel.MAGAZINE ||
                    blockModel == BlockModel.TIMELINE ||
                    blockModel == BlockModel.SKINNED
                )
                    View.GONE
                else View.VISIBLE
        }

        // Resetting on every bind stops a recycled holder from keeping the skin colors of a
        // previous item.
        applyDefaultSkin()
    }

    private fun applyDefaultSkin() {
        container?.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.background
            )
        )

        prefixBar?.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.main
            )
        )
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        // MAGAZINE and GALLERY change only the background. SKINNED also puts the theme's picto
        // before the title text. Every other model, null included, gets the default colors again.
        when (blockModel) {
            BlockModel.MAGAZINE,
            BlockModel.GALLERY ->
                container?.setBackgroundColor(skinTheme.backgroundColor)
            BlockModel.SKINNED -> {
                titleTextView?._loadImageBeforeTextWithSpan(
                    skinTheme.pictoUrl,
                    16,
                    skinTheme.mainColor,
                    1
                )

                container?.setBackgroundColor(skinTheme.backgroundColor)
            }
            else -> applyDefaultSkin()
        }

        // This runs for every model, so the bar always ends up in the theme's main color, even
        // after the default branch has just set the resource color.
        prefixBar?.setBackgroundColor(skinTheme.mainColor)
    }

    companion object {

        /**
         * Returns a new instance of [TitleViewHolder].
         *
         * @param parent itemView's parent view
         *
         * @return a new instance of [TitleViewHolder]
         */
        fun newInstance(parent: ViewGroup) =
            TitleViewHolder(
                ViewUtils.inflateView(parent, R.layout.block_title_layout)
            )
    }
}
