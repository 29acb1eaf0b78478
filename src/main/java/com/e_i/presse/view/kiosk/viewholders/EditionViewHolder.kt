/*
 * Binds an EditionElement to a cell: cover image, date, progress bar and state text, then sends
 * taps to the listener. The catalogue uses this holder both for its nested edition rows and for
 * its larger highlighted cell. The date, state and progress views are nullable lookups and are
 * skipped when the layout lacks them. The download state decides both what the cell shows and what
 * a tap does.
 */
package com.e_i.presse.view.kiosk.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.kiosk.viewobjects.EditionElement
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * A dated edition: its cover (`caption`), its date, and its download state. A click opens or downloads it;
 * during a download a click cancels it.
 */
open class EditionViewHolder(view: View, private val listener: EditionViewHolderListener) : RecyclerView.ViewHolder(view) {

    val caption: ImageView = view.findViewById(R.id.edition_caption_imageview)
    private val dateTextView: CustomTextView? = view.findViewById(R.id.edition_date_textview)
    private val stateTextView: CustomTextView? = view.findViewById(R.id.edition_state_textview)
    private val progressBar: ProgressBar? = view.findViewById(R.id.edition_progressbar)

    open fun bind(edition: EditionElement) {
        ImageLoadingUtils.loadImageFromUrl(caption, edition.imageUrl, ImageView.ScaleType.FIT_CENTER)
        caption.contentDescription = edition.text
        dateTextView?.text = DateToStringUtils.getLightDateUtcFormat(edition.publicationDate)
        // Any status other than SUCCESS or ERROR counts as a download in progress and shows the
        // bar.
        val isDownloading = edition.downloadStatus != DownloadProductStatus.SUCCESS
                && edition.downloadStatus != DownloadProductStatus.ERROR
        progressBar?.visibility = if (isDownloading) View.VISIBLE else View.GONE
        // The percentage is truncated to an int for both the bar and the label; for example, 42.9
        // shows as 42.
        progressBar?.progress = edition.downloadPercentage.toInt()
        // The first true case wins: downloading, then update needed, then downloaded; with none of
        // these the label is empty.
        stateTextView?.text = when {
            isDownloading -> itemView.context.getString(R.string.kiosk_label_downloading, edition.downloadPercentage.toInt())
            edition.shouldBeUpdated -> itemView.context.getString(R.string.kiosk_label_update)
            edition.isDownloaded -> itemView.context.getString(R.string.kiosk_label_downloaded)
            else -> ""
        }
        itemView.setOnClickListener {
            // isDownloading is captured at bind time, so a tap acts on the last bound state:
            // cancel during a download, otherwise open or download.
            if (isDownloading) listener.userHasClickedOnCancel(edition) else listener.userHasClickedOnEdition(edition)
        }
    }

    interface EditionViewHolderListener {
        fun userHasClickedOnEdition(editionElement: EditionElement)
        fun userHasClickedOnCancel(editionElement: EditionElement)
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup, listener: EditionViewHolderListener): EditionViewHolder =
                EditionViewHolder(ViewUtils.inflateView(parent, R.layout.kiosk_edition_item_layout), listener)
    }
}
