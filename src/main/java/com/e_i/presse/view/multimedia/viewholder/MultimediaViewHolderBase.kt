/*
 * Subclasses pass their row view and a listener, and bind fills the shared title and read-later
 * parts; being open, bind can be extended by subclasses for their own views.
 */
package com.e_i.presse.view.multimedia.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.view.menu.viewitem.FormatType

/**
 * A multimedia content: its title (greyed once read) and its read-later button, whose tap goes to
 * the listener with the new state.
 */
abstract class MultimediaViewHolderBase(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean)
    }

    /**
     * Either view may be missing from a layout; findViewById then gives null and bind skips that
     * part.
     */
    private val titleTextView: TextView? = itemView.findViewById(R.id.title_textview)
    private val readLaterButton: ImageView? = itemView.findViewById(R.id.read_later_button)

    open fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {
        titleTextView?.text = content.title
        titleTextView?.setTextColor(
            ContextCompat.getColor(itemView.context, if (historyState == HistoryState.READ) R.color.text_medium else R.color.invariant_white)
        )
        readLaterButton?.let { button ->
            button.isSelected = BaseApplication.getApplication().readLaterHelper.contentAlreadyAddedInStorage(content)
            button.setImageResource(if (button.isSelected) R.drawable.ic_read_later_on else R.drawable.ic_read_later_off)
            button.setOnClickListener {
                // The icon is flipped before the listener hears of it; the listener gets the new
                // state, for example true after tapping an unselected button, and the position the
                // row holds at tap time.
                button.isSelected = !button.isSelected
                button.setImageResource(if (button.isSelected) R.drawable.ic_read_later_on else R.drawable.ic_read_later_off)
                listener.userHasClickedOnReadLaterButton(adapterPosition, button.isSelected)
            }
        }
    }
}
