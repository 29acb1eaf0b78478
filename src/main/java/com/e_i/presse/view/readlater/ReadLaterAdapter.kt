/*
 * Shows saved contents as rows with title, date, an optional image and a read-later toggle, on a
 * ListAdapter that diffs submitted lists by content key. Clicks on a row or its toggle reach the
 * listener with the row's position read at click time; the adapter keeps no toggle state of its
 * own.
 */
package com.e_i.presse.view.readlater

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * The contents kept to read later; the button of a row removes (or adds back) the content.
 */
class ReadLaterAdapter(private val listener: Listener) : ListAdapter<ContentLight, ReadLaterAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ViewUtils.inflateView(parent, R.layout.read_later_item_layout))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = getItem(position)
        holder.titleTextView.text = content.title
        // Falls back to the content's date when there is no publication date.
        holder.dateTextView.text = DateToStringUtils.getDateWithMonthDayAndHour(content.publicationDate ?: content.date)
        val imageUrl = content.image?.url
        // Visibility is set on every bind because rows are recycled; without an image URL no image
        // is loaded.
        holder.imageView.visibility = if (imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!imageUrl.isNullOrEmpty()) ImageLoadingUtils.loadImageFromUrl(holder.imageView, imageUrl, ImageView.ScaleType.CENTER_CROP)
        // Every listed content is kept: the button starts selected
        holder.readLaterButton.isSelected = true
        holder.readLaterButton.setOnClickListener { button ->
            button.isSelected = !button.isSelected
            // adapterPosition is read at click time, so a row moved since it was bound reports
            // where it is now.
            listener.userHasClickedOnReadLaterButton(holder.adapterPosition, button.isSelected)
        }
        holder.itemView.setOnClickListener { listener.userHasClickedOnItem(holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: CustomTextView = view.findViewById(R.id.title_textview)
        val dateTextView: CustomTextView = view.findViewById(R.id.date_textview)
        val imageView: ImageView = view.findViewById(R.id.content_imageview)
        val readLaterButton: ImageView = view.findViewById(R.id.read_later_button)
    }

    interface Listener {
        fun userHasClickedOnReadLaterButton(position: Int, isSelected: Boolean)
        fun userHasClickedOnItem(position: Int)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ContentLight>() {
            // The same key means the same content; only title and image URL count as a change, so
            // a new date alone with the same title and image does not rebind the row.
            override fun areItemsTheSame(oldItem: ContentLight, newItem: ContentLight) = oldItem.key == newItem.key
            override fun areContentsTheSame(oldItem: ContentLight, newItem: ContentLight) = oldItem.title == newItem.title && oldItem.image?.url == newItem.image?.url
        }
    }
}
