/*
 * Fills a row with one inflated view per content, up to the maxModules a subclass sets. Each view
 * gets the content's title, its image when it has a URL, and its link's label. A tap on a view
 * with a link reports the content's title, the link's label and target, and the row's position to
 * the listener.
 */
package com.e_i.presse.view.contentlist.viewholder.blocautoredac

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * A row of editorial modules (generic modules): each shows its title, its image and, when it has
 * a link, a call to action opening it.
 */
abstract class BlocAutoRedacViewHolderBase(itemView: View, private val listener: Listener) : RecyclerView.ViewHolder(itemView) {

    interface Listener {
        fun handleCtaClick(title: String?, ctaLabel: String?, ctaLink: String?, position: Int)
    }

    private val modulesLayout: LinearLayout? = itemView.findViewById(R.id.ll_modules)

    /** How many of the contents the row shows. */
    abstract val maxModules: Int

    fun bind(contents: List<BlocAutoRedacContent>) {
        // Views from an earlier bind are removed first, since the row may be recycled.
        modulesLayout?.removeAllViews()
        // take keeps at most maxModules contents: with three contents and maxModules 2, the third
        // is dropped; an empty list leaves the row empty.
        contents.take(maxModules).forEach { content ->
            val moduleView = LayoutInflater.from(itemView.context).inflate(R.layout.bloc_auto_redac_item_layout, modulesLayout, false)
            moduleView.findViewById<TextView>(R.id.tv_title)?.text = content.title
            val image = moduleView.findViewById<ImageView>(R.id.iv_image)
            // A null or empty image URL hides the image instead of loading it.
            if (content.imageUrl.isNullOrEmpty()) image?.visibility = View.GONE
            else ImageLoadingUtils.loadImageFromUrl(image, content.imageUrl, ImageView.ScaleType.CENTER_CROP)
            val cta = moduleView.findViewById<TextView>(R.id.tv_cta)
            val link = content.link
            if (link != null) {
                cta?.text = link.label
                // The whole module view is clickable, not only the call to action, and
                // adapterPosition is read when tapped.
                moduleView.setOnClickListener { listener.handleCtaClick(content.title, link.label, link.target, adapterPosition) }
            } else {
                // With no link, the call to action is hidden and the view gets no click handler.
                cta?.visibility = View.GONE
            }
            modulesLayout?.addView(moduleView)
        }
    }
}
