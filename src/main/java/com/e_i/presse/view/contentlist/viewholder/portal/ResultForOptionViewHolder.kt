/*
 * Shows one poll option's label and its percentage, and sizes a bar to that share of its
 * constrained width, either at once or by growing it from zero over half a second. The companion's
 * newInstance inflates the result layout, then bind is called for each option it shows. A recycled
 * holder can be bound again, so bind first stops any animation still running. Skin colors are
 * applied last, and only when a theme was given.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.e_i.presse.R
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._changeBackgroundColor
import com.e_i.presse.helpers.skin.SkinThemeHelper

/**
 * View holder to display a result for an option.
 */
internal class ResultForOptionViewHolder private constructor(
    itemView: View,
    skinTheme: SkinThemeHelper.SkinTheme?
) : OptionViewHolder(itemView, skinTheme) {

    private val title: TextView? = itemView.findViewById(R.id.tv_title)
    private val percentageText: TextView? = itemView.findViewById(R.id.tv_percentage)
    private val percentageView: View? = itemView.findViewById(R.id.v_percentage)
    private var animator: ValueAnimator? = null

    override fun bind(option: PollBlock.PollOption, animate: Boolean) {
        title?.text = option.label
        percentageText?.text = "${option.percent}%"

        // Both the title and the percentage use the same font: extrabold for the top option,
        // regular for all others. If the font lookup returns null, both views keep their current
        // typeface.
        ResourcesCompat.getFont(
            itemView.context,
            if (option.isTopOption)
                R.font.merriweather_sans_extrabold
            else R.font.merriweather_sans_regular
        )?.let {
            title?.typeface = it
            percentageText?.typeface = it
        }

        // Cancelling here stops an animation from an earlier bind, so it cannot keep writing a
        // stale width to the bar after this option is bound.
        animator?.cancel()
        animator = null
        if (animate) {
            // For example, percent 40 animates integers from 0 to 40, and each frame sets the
            // width fraction to value / 100, so the bar ends at 0.4. requestLayout on each frame
            // makes every step visible.
            animator = ValueAnimator.ofInt(0, option.percent).apply {
                duration = 500L
                interpolator = LinearInterpolator()
                addUpdateListener { value ->
                    (percentageView?.layoutParams as ConstraintLayout.LayoutParams?)?.matchConstraintPercentWidth =
                        (value.animatedValue as Int).toFloat() / 100
                    percentageView?.requestLayout()
                }
                start()
            }
        } else {
            (percentageView?.layoutParams as ConstraintLayout.LayoutParams?)?.matchConstraintPercentWidth =
                option.percent.toFloat() / 100
        }

        // With no theme, the colors from the layout stay as they are.
        skinTheme?.run {
            title?.setTextColor(textColor)
            percentageText?.setTextColor(darkerColor)
            percentageView?._changeBackgroundColor(mainColor)
        }
    }

    companion object {
        /**
         * Returns a new instance of [ResultForOptionViewHolder].
         *
         * @param parent itemView's parent view
         * @param skinTheme the skin theme to apply on this view holder
         *
         * @return a new instance of [ResultForOptionViewHolder]
         */
        fun newInstance(parent: ViewGroup, skinTheme: SkinThemeHelper.SkinTheme?) =
            ResultForOptionViewHolder(
                ViewUtils.inflateView(
                    parent,
                    R.layout.portal_poll_item_option_result_layout
                ),
                skinTheme
            )
    }
}
