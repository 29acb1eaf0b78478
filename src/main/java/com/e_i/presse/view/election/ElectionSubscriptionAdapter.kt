/*
 * Shows the followed towns, each with a delete button, and lets ListAdapter diff successive lists.
 * Items match by key and are redrawn when their name changes. A delete click reports only the
 * holder's current adapter position, and the listener maps it back to a subscription.
 */
package com.e_i.presse.view.election

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionSubscription
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView

/**
 * The followed towns, each with a button to stop following it.
 */
class ElectionSubscriptionAdapter(private val listener: Listener) :
        ListAdapter<ElectionSubscription, ElectionSubscriptionAdapter.ViewHolder>(DIFF_CALLBACK) {

    // A copy, so a list changed in place and submitted again is still compared
    override fun submitList(list: List<ElectionSubscription>?) = super.submitList(list?.toList())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ViewUtils.inflateView(parent, R.layout.election_subscription_item_layout))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.nameTextView.text = getItem(position).name
        // The position is read at click time, not bind time, so it stays correct after rows above
        // it move. It is NO_POSITION (-1) if the holder was removed or a layout is pending, and
        // the listener receives that value as it is.
        holder.deleteButton.setOnClickListener { listener.userHasClickedOnDeleteCitySelected(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: CustomTextView = view.findViewById(R.id.town_name_textview)
        val deleteButton: View = view.findViewById(R.id.delete_button)
    }

    interface Listener {
        fun userHasClickedOnDeleteCitySelected(position: Int)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ElectionSubscription>() {
            // The key is the identity: two subscriptions with the same key are the same row, even
            // when their names differ.
            override fun areItemsTheSame(oldItem: ElectionSubscription, newItem: ElectionSubscription) = oldItem.key == newItem.key
            // Only the name is shown, so only a name change needs a rebind.
            override fun areContentsTheSame(oldItem: ElectionSubscription, newItem: ElectionSubscription) = oldItem.name == newItem.name
        }
    }
}
