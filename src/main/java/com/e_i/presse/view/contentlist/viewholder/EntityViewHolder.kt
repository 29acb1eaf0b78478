/*
 * Binds one entity record to a recycler row: an image, headline, name, last update, description,
 * birth and death lines, a related-articles label and extra links. bind fills every view from the
 * item. Each optional view is set to VISIBLE or GONE in both branches, so a recycled row keeps
 * nothing from its previous item. Clicks on the headline, the description links and the extra link
 * rows all go out through the single Listener callback.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.Gender
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._handleUrlClicks
import com.e_i.presse.repository.content.`object`.EntityItem
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils
import com.ei.extensions.getAppString
import java.util.Date

/**
 * View references are looked up once, at construction. The Listener receives every URL this row
 * reacts to.
 */
class EntityViewHolder(itemView: View,
                       private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Inflates content_list_entity under parent. That layout must contain every id looked up
         * in the fields below, or construction fails.
         */
        fun newInstance(parent: ViewGroup, listener: Listener): EntityViewHolder {
            return EntityViewHolder(ViewUtils.inflateView(parent,
                    R.layout.content_list_entity), listener)
        }
    }

    //--------------------------------------------------
    // region Members
    //--------------------------------------------------

    private val imageView: ImageView = itemView.findViewById(R.id.entity_image)
    private val headlineTextView: CustomTextView = itemView.findViewById(R.id.entity_headline)
    private val titleTextView: CustomTextView = itemView.findViewById(R.id.entity_title)
    private val dateBirthTextView: CustomTextView = itemView.findViewById(R.id.entity_date_birth)
    private val dateDeathTextView: CustomTextView = itemView.findViewById(R.id.entity_date_death)
    private val updateTextView: CustomTextView = itemView.findViewById(R.id.entity_date_update)
    private val descriptionTextView: CustomTextView = itemView.findViewById(R.id.entity_description)
    private val relatedLabelTextView: CustomTextView = itemView.findViewById(R.id.entity_related_label)
    private val entityLinksLinearLayout: LinearLayout = itemView.findViewById(R.id.entity_links)
    /**
     * The update date is shown and hidden through this Group, not through updateTextView alone, so
     * any other views in the group follow it.
     */
    private val updateGroup: Group = itemView.findViewById(R.id.entity_date_update_group)

    // endregion

    //--------------------------------------------------
    // region Public
    //--------------------------------------------------

    fun bind(item: EntityItem) {
        // With no image, the title gets a top padding of huge_margin_200. With an image, the
        // padding is reset to zero so a recycled row does not keep the offset.
        if (!item.content.image.isNullOrEmpty()) {
            ImageLoadingUtils.loadImageFromUrl(imageView,
                    item.content.image, R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
            imageView.visibility = View.VISIBLE
            titleTextView.setPadding(0, 0, 0, 0)
        } else {
            imageView.visibility = View.GONE
            titleTextView.setPadding(0, titleTextView.resources.getDimension(R.dimen.huge_margin_200).toInt(), 0, 0)
        }

        // The tap handler checks headlineUrl only when tapped, so a headline without a URL is
        // shown but ignores clicks.
        if (!item.content.headline.isNullOrEmpty()) {
            headlineTextView.text = HtmlCompat.fromHtml(item.content.headline,
                    HtmlCompat.FROM_HTML_MODE_COMPACT)
            headlineTextView.setOnClickListener {
                if (!item.content.headlineUrl.isNullOrEmpty()) {
                    listener.userHasClickedOnLink(item.content.headlineUrl)
                }
            }
            headlineTextView.visibility = View.VISIBLE
        } else {
            headlineTextView.visibility = View.GONE
        }

        titleTextView.text = item.content.name
        // The French prefix is fixed here; only the date part comes from DateToStringUtils.
        if (item.content.lastUpdate != null) {
            updateTextView.text = "Mis à jour le ${DateToStringUtils.getDateWithDayMonthDayAndHour(item.content.lastUpdate)}"
            updateGroup.visibility = View.VISIBLE
        } else {
            updateGroup.visibility = View.GONE
        }

        if (!item.content.description.isNullOrEmpty()) {
            descriptionTextView.text = HtmlCompat.fromHtml(item.content.description,
                    HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Links inside the description HTML go to the same listener as the headline and the
            // link rows.
            descriptionTextView._handleUrlClicks {
                listener.userHasClickedOnLink(it)
            }
            descriptionTextView.visibility = View.VISIBLE
        } else {
            descriptionTextView.visibility = View.GONE
        }

        // Only FEMALE gives the feminine form; any other gender, null included, gives the
        // masculine. dateline hides the line unless both a date and a place are set.
        dateline("${if (item.content.gender == Gender.FEMALE) "Née" else "Né"}",
                item.content.birthday,
                item.content.placeOfBirth,
                dateBirthTextView)

        dateline("${if (item.content.gender == Gender.FEMALE) "Décédée" else "Décédé"}",
                item.content.death,
                item.content.placeOfDeath,
                dateDeathTextView)

        // The label joins the entity name with a string resource. For a name X it reads "X: "
        // followed by that string.
        if (item.content.hasContents) {
            relatedLabelTextView.visibility = View.VISIBLE
            relatedLabelTextView.text =
                    "${item.content.name}: ${R.string.entity_related_articles.getAppString()}"
        } else {
            relatedLabelTextView.visibility = View.GONE
        }

        // The links are cleared first because rows are recycled; without this, links from earlier
        // items would pile up.
        entityLinksLinearLayout.removeAllViews()
        if (!item.content.additionalLinks.isNullOrEmpty()) {
            // A link is added only if both its label and url are non-empty; others are skipped
            // silently. Passing false for attachToRoot means the view is added only to
            // entityLinksLinearLayout.
            item.content.additionalLinks!!.forEach { link ->
                if (!link?.label.isNullOrEmpty() && !link?.url.isNullOrEmpty()) {
                    val view = LayoutInflater.from(itemView.context).inflate(
                            R.layout.content_list_entity_link_item, itemView as ViewGroup, false)
                    view.findViewById<CustomTextView>(R.id.link_label).apply {
                        text = link?.label
                        setOnClickListener {
                            listener.userHasClickedOnLink(link?.url)
                        }
                    }
                    entityLinksLinearLayout.addView(view)
                }
            }
        }
    }

    /**
     * The line is built only when both place and date are present; if either is missing, the view
     * is hidden. For example, label Née, a date and place Lyon give "Née le <formatted date> à
     * Lyon".
     */
    private fun dateline(label: String, date: Date?, place: String?, view: TextView) {
        if (place.isNullOrEmpty() || date == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = "$label le ${DateToStringUtils.getDateWithMonth(date)} à $place"
    }

    // endregion

    //--------------------------------------------------
    // region Interface
    //--------------------------------------------------

    interface Listener {
        /**
         * The URL is nullable because the link rows pass values read through null-safe calls.
         */
        fun userHasClickedOnLink(url: String?)
    }

    // endregion
}
