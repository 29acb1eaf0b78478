/*
 * Renders a poll block in one of three shapes. Vote mode shows a tappable option list, results
 * mode shows the option list as results, and compact mode shows only an optional "see votes" link.
 * bindView picks the shape from whether PollHelper reports a vote for the poll's key, and whether
 * the poll is open, compact or protected. It also checks whether results may be displayed. Both
 * list modes finish in bindForFullMode, which shows the voter count and the "voted" badge. After
 * the listener saves a vote, voteHasBeenSaved rebinds the same holder into results or compact mode
 * without a full rebind.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.PollHelper
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.repository.portal.items.PollItem
import com.e_i.presse.view.common.ItemDecoration
import com.e_i.presse.view.common.LinkView

class PollViewHolder private constructor(itemView: View,
                                         private val listener: Listener) : PortalViewHolderBase<PollItem>(itemView),
    HotUpdatable, OptionsAdapter.Listener {

    interface Listener {
        fun userHasClickedOnVote(position: Int, optionPosition: Int)
        fun userHasClickedToSeeVote(position: Int)
    }

    private val titleTextView = itemView.findViewById<TextView>(R.id.tv_title)
    private val seeVotesButton = itemView.findViewById<LinkView>(R.id.lv_see_votes)
    private val votedTextView = itemView.findViewById<TextView>(R.id.tv_voted)
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_options)
    private val votesTextView = itemView.findViewById<TextView>(R.id.tv_votes)

    private var pollItem: PollItem? = null
    /**
     * This guards against sending several votes from one vote-mode bind. Only bindView's vote
     * branch resets it.
     */
    private var userHasClickedOnVote: Boolean = false

    init {
        recyclerView?.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(ItemDecoration(
            spacing = 10._toPixelFromDp(itemView.context) / 2,
            horizontalOffset = 0
        ))
        // The option list is laid out inside the outer scrolling list, so it does not scroll by
        // itself.
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun bindView(item: PollItem) {
        pollItem = item

        val spannable = SpannableStringBuilder().apply {
            // The headline is drawn in the main color. If a title exists, it follows after a space
            // in the text color; otherwise only the headline is shown.
            append(item.headline, ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.main)), 0)
            item.title?.let {
                append(" ")
                append(it, ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.text)), 0)
            }
        }
        titleTextView?.text = spannable

        when {
            // Having voted, or a closed poll, takes precedence over the compact and protected
            // checks. A closed poll that cannot show results ends in compact mode even when the
            // user never voted.
            PollHelper.hasUserVotedForPoll(item.key) || !item.isOpen -> {
                // poll result
                if (item.canDisplayResults) {
                    // results mode
                    bindForResultsMode(item)
                } else {
                    // compact mode
                    bindForCompactMode(item)
                }
            }
            // This branch covers an open poll the user has not voted on. It goes compact when the
            // item asks for it, or when the poll is protected and no user is signed in.
            item.isCompact || (!SessionData.isUserAuthenticated() && item.isProtected) -> {
                // compact mode
                bindForCompactMode(item)
            }
            else -> {
                // user can vote for this
                userHasClickedOnVote = false
                bindForVoteMode(item)
            }
        }

    }

    private fun bindForCompactMode(item: PollItem) {
        votedTextView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        votesTextView?.visibility = View.GONE

        // Without a moreLink the button is hidden. Compact mode then shows only the title.
        if (item.moreLink != null) {
            seeVotesButton?.link = item.moreLink
            seeVotesButton?.visibility = View.VISIBLE
            // Theme colors are applied to the button only when a skin theme is set.
            skinTheme?.let {
                seeVotesButton?.strokeColor = ColorStateList.valueOf(it.mainColor)
                seeVotesButton?.setTextColor(it.textColor)
            }
            seeVotesButton?.setOnClickListener { listener.userHasClickedToSeeVote(adapterPosition) }
        } else {
            seeVotesButton?.visibility = View.GONE
        }
    }

    private fun bindForFullMode(item: PollItem, forceHasVoted: Boolean = false) {
        recyclerView?.visibility = View.VISIBLE
        votesTextView?.text = "${item.totalNumberOfVotes} Votants"
        votesTextView?.visibility = View.VISIBLE
        // forceHasVoted shows the badge even when PollHelper does not report a vote for this key.
        votedTextView?.visibility = if (PollHelper.hasUserVotedForPoll(item.key) || forceHasVoted) View.VISIBLE else View.GONE
        seeVotesButton?.visibility = View.GONE
        skinTheme?.let {
            votedTextView?.setTextColor(it.darkerColor)
            votedTextView?.let { textView ->
                TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(it.darkerColor))
            }
        }
    }

    private fun bindForResultsMode(item: PollItem, forceHasVoted: Boolean = false) {
        recyclerView?.adapter = OptionsAdapter(item.options, true, forceHasVoted, skinTheme, this)
        bindForFullMode(item, forceHasVoted)
    }

    private fun bindForVoteMode(item: PollItem) {
        // In vote mode the options are neither shown as results nor marked as already voted.
        recyclerView?.adapter = OptionsAdapter(item.options, isPollResult = false, hasUserVotedForPoll = false, skinTheme, this)
        bindForFullMode(item)
    }

    override fun applySkin(skinTheme: SkinThemeHelper.SkinTheme) {
        itemView.setBackgroundColor(skinTheme.backgroundColor)
    }

    override fun userHasClickedOnOption(position: Int) {
        // Only the first option tap after a vote-mode bind reaches the listener. Later taps are
        // dropped until bindView resets the flag.
        if (!userHasClickedOnVote) {
            listener.userHasClickedOnVote(adapterPosition, position)
            userHasClickedOnVote = true
        }
    }

    /**
     * This does nothing when no poll is bound or when pollKey belongs to another poll.
     */
    fun voteHasBeenSaved(pollKey: String) {
        pollItem?.let { item ->
            if (pollKey == item.key) {
                if (item.canDisplayResults) {
                    // show results
                    bindForResultsMode(item, true)
                } else {
                    // show compact
                    bindForCompactMode(item)
                }
            }
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): PollViewHolder {
            return PollViewHolder(
                itemView = ViewUtils.inflateView(parent, R.layout.portal_poll_layout),
                listener = listener
            )
        }
    }

}
