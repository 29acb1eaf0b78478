/*
 * Shows the highlighted formats row: its title and one chip per format, each with a fixed label
 * and icon chosen from the format type. The view model has already filtered the formats to those
 * with a keyword address, and the row keeps the view model's order. A tap hands the format to the
 * listener, and the fragment forwards it to the host unchanged.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.menu.viewitem.MenuHighlightedFormatsItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

/**
 * The highlighted formats, each with its icon; a tap goes to the listener with the format.
 */
class MenuHighlightedFormatViewHolder private constructor(itemView: View, private val listener: Listener) : MenuBaseViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnHighlightedFormat(format: FormatType)
    }

    private val titleView: TextView? = itemView.findViewById(R.id.title_textview)
    private val formatsLayout: LinearLayout? = itemView.findViewById(R.id.ll_sub_items)

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuHighlightedFormatsItem) {
            titleView?.text = menu.title
            // Clears the chips of an earlier bind, since the holder is recycled.
            formatsLayout?.removeAllViews()
            menu.formats.forEach { format ->
                val view = LayoutInflater.from(itemView.context).inflate(R.layout.burger_menu_chip_layout, formatsLayout, false)
                // Both whens are expressions over the enum, so they must cover every FormatType; a
                // new type will not compile until it gets both a label and an icon.
                view.findViewById<TextView>(R.id.title_textview)?.setText(
                    when (format) {
                        FormatType.VIDEO -> R.string.media_label_video
                        FormatType.GALLERY -> R.string.media_label_gallery
                        FormatType.PODCAST -> R.string.media_label_podcast
                        FormatType.DESINFOX -> R.string.media_label_desinfox
                        FormatType.LONG_FORMAT -> R.string.media_label_longformat
                    }
                )
                view.findViewById<ImageView>(R.id.iv_picto)?.setImageResource(
                    when (format) {
                        FormatType.VIDEO -> R.drawable.ic_format_video
                        FormatType.GALLERY -> R.drawable.ic_format_image
                        FormatType.PODCAST -> R.drawable.ic_format_podcast
                        FormatType.DESINFOX -> R.drawable.ic_format_desinfox
                        FormatType.LONG_FORMAT -> R.drawable.ic_format_long_format
                    }
                )
                // For example, a tap on the podcast chip sends FormatType.PODCAST.
                view.setOnClickListener { listener.userHasClickedOnHighlightedFormat(format) }
                formatsLayout?.addView(view)
            }
        }
        super.bind(menu)
    }

    companion object {
        /**
         * Uses the folder scroll layout, as the editions chooser does, so the formats appear as
         * chips in its ll_sub_items container.
         */
        fun newInstance(parent: ViewGroup, listener: Listener) =
            MenuHighlightedFormatViewHolder(ViewUtils.inflateView(parent, R.layout.burger_menu_folder_scroll_layout), listener)
    }
}
