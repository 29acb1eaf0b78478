/*
 * Shows a poll's options in one of two modes fixed when the adapter is built. In the vote mode
 * each row is a label that can be tapped; in the results mode the rows come from
 * `ResultForOptionViewHolder`. Every row gets `hasUserVotedForPoll` as its animate flag, and only
 * vote rows report taps.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.portal.block.PollBlock
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper

/**
 * The options of a poll: to vote on (a tap goes to the listener with the option's position) or,
 * as results, with their share of the votes, animated when the user has just voted.
 */
class OptionsAdapter(
    private val options: List<PollBlock.PollOption>,
    private val isPollResult: Boolean,
    private val hasUserVotedForPoll: Boolean,
    private val skinTheme: SkinThemeHelper.SkinTheme?,
    private val listener: Listener
) : RecyclerView.Adapter<OptionViewHolder>() {

    interface Listener {
        fun userHasClickedOnOption(position: Int)
    }

    /**
     * The vote row uses only the label and the skin; it ignores `animate`.
     */
    private class VoteOptionViewHolder(itemView: View, skinTheme: SkinThemeHelper.SkinTheme?) : OptionViewHolder(itemView, skinTheme) {
        private val label: TextView? = itemView.findViewById(R.id.tv_title)

        override fun bind(option: PollBlock.PollOption, animate: Boolean) {
            label?.text = option.label
            skinTheme?.let { label?.setTextColor(it.textColor) }
        }
    }

    /**
     * `viewType` is not used: every row takes its kind from `isPollResult`, which stays the same
     * for the adapter's whole life.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        if (isPollResult) ResultForOptionViewHolder.newInstance(parent, skinTheme)
        else VoteOptionViewHolder(ViewUtils.inflateView(parent, R.layout.portal_poll_item_option_vote_layout), skinTheme)

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // The same animate flag goes to every row, so either all results animate or none do.
        holder.bind(options[position], hasUserVotedForPoll)
        // Result rows get no click listener, so no vote can be cast from them.
        if (!isPollResult) holder.itemView.setOnClickListener { listener.userHasClickedOnOption(holder.adapterPosition) }
    }

    override fun getItemCount() = options.size
}
