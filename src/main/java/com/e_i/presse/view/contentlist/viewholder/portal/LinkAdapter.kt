/*
 * Binds each `Link` into a row built from `portal_link_item_layout`: a label, plus a picto image
 * loaded from its URL when there is one. Each bind also colours the label with the skin when
 * allowed and sets a click listener that reports the row's position at tap time.
 */
package com.e_i.presse.view.contentlist.viewholder.portal

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.skin.SkinThemeHelper
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * The links of a picto links block, each with its picto and label; a tap goes to the listener
 * with the link's position. The skin colours the labels when applySkinColors is true.
 */
class LinkAdapter(
    private val links: List<Link>,
    private val skinTheme: SkinThemeHelper.SkinTheme?,
    private val applySkinColors: Boolean,
    private val listener: Listener
) : RecyclerView.Adapter<LinkAdapter.LinkViewHolder>() {

    interface Listener {
        fun userHasClickedOnLink(linkPosition: Int)
    }

    /**
     * Only caches the two child views, so they are looked up once per holder rather than once per
     * bind.
     */
    class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picto: ImageView? = itemView.findViewById(R.id.iv_picto)
        val label: TextView? = itemView.findViewById(R.id.tv_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LinkViewHolder(ViewUtils.inflateView(parent, R.layout.portal_link_item_layout))

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        val link = links[position]
        holder.label?.text = link.label
        // With no picto the image is hidden so the label stands alone; the else branch makes it
        // visible again for a recycled holder that hid it before.
        if (link.picto.isNullOrEmpty()) holder.picto?.visibility = View.GONE
        else {
            holder.picto?.visibility = View.VISIBLE
            ImageLoadingUtils.loadImageFromUrl(holder.picto, link.picto, ImageView.ScaleType.FIT_CENTER)
        }
        // Both conditions must hold, so with `applySkinColors` false the skin is ignored even when
        // one is given.
        if (applySkinColors && skinTheme != null) holder.label?.setTextColor(skinTheme.textColor)
        // The listener is set again on each bind and reads the position only when tapped.
        holder.itemView.setOnClickListener { listener.userHasClickedOnLink(holder.adapterPosition) }
    }

    override fun getItemCount() = links.size
}
