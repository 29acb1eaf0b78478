/*
 * Shows a promotion row with a picto, a title, an arrow and either a countdown or a background
 * image. When the item has an end date, the background is hidden and the countdown is started with
 * this holder as its listener. countDownHasExpired then reveals the background. applySkin tints
 * the arrow and title, loads both images from the theme's URLs, and passes the theme to the
 * countdown.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.PromotionItem
import com.e_i.presse.view.common.CountDownView
import com.e_i.presse.view.utils.ImageLoadingUtils

open class PromotionViewHolder(itemView: View) : PortalViewHolderBase<PromotionItem>(itemView), CountDownView.Listener {

    private val pictoImageView: ImageView? = itemView.findViewById(R.id.iv_picto)
    /**
     * This is internal rather than private so that PromotionInPortalViewHolder can overwrite the
     * title.
     */
    internal val nameTextView: TextView? = itemView.findViewById(R.id.tv_name)
    private val arrowImageView: ImageView? = itemView.findViewById(R.id.iv_arrow_right)
    private val backgroundImageView: ImageView? = itemView.findViewById(R.id.iv_background)
    private val countDownView: CountDownView? = itemView.findViewById(R.id.v_countdown)

    override fun bindView(item: PromotionItem) {
        nameTextView?.text = item.title
        // display countdown only
        if (item.countDownEndDate != null) {
            // While a countdown runs, only the countdown is visible, not the background.
            backgroundImageView?.visibility = View.GONE
            countDownView?.setTargetDate(item.countDownEndDate, this)
        } else {
            // Without an end date the countdown view is not touched.
            backgroundImageView?.visibility = View.VISIBLE
        }
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        arrowImageView?.setColorFilter(skinTheme.textColor, PorterDuff.Mode.SRC_ATOP)
        nameTextView?.setTextColor(skinTheme.textColor)
        ImageLoadingUtils.loadImageFromUrl(pictoImageView, skinTheme.pictoUrl, ImageView.ScaleType.FIT_XY)
        // The background is loaded even while it is hidden, so it is ready when the countdown
        // expires.
        ImageLoadingUtils.loadImageFromUrl(backgroundImageView, skinTheme.backgroundImageUrl, ImageView.ScaleType.FIT_XY)
        countDownView?.applySkin(skinTheme)
    }

    override fun countDownHasExpired() {
        // display background image
        backgroundImageView?.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(parent: ViewGroup): PromotionViewHolder {
            return PromotionViewHolder(ViewUtils.inflateView(parent, R.layout.portal_promotion_layout))
        }
    }

}
