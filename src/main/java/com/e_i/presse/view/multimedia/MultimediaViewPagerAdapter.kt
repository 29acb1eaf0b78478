/*
 * Turns a list of FormatType values into ViewPager pages and tab titles, one page per entry in
 * list order. Gallery and video get their own fragments, and every other format gets a generic
 * MultimediaFragment told which format it shows. Titles are read from string resources through the
 * application, and getPositionForFormat maps a format back to its tab index.
 */
package com.e_i.presse.view.multimedia

import android.content.Context
import androidx.fragment.app.Fragment
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.view.common.TabLayoutViewPagerAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.image.MultimediaImageFragment
import com.e_i.presse.view.multimedia.video.MultimediaVideoFragment

class MultimediaViewPagerAdapter(fragment: Fragment, val items : List<FormatType>)
    : TabLayoutViewPagerAdapterBase(fragment) {

    override fun createFragment(position: Int): Fragment
    {
        return when(items[position])
        {
            FormatType.GALLERY -> { MultimediaImageFragment() }
            FormatType.VIDEO -> { MultimediaVideoFragment() }
            else -> MultimediaFragment().apply {
                this.formatType = items[position]
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemTitle(position: Int): String {
        return BaseApplication.getApplication().getString(
            when (items[position])
            {
                FormatType.GALLERY -> R.string.media_label_gallery
                FormatType.VIDEO -> R.string.media_label_video
                FormatType.PODCAST -> R.string.media_label_podcast
                FormatType.DESINFOX -> R.string.media_label_desinfox
                FormatType.LONG_FORMAT -> R.string.media_label_longformat
            }
        )
    }

    /**
     * Returns -1 when the format is not in items, so callers must check before selecting that tab.
     */
    fun getPositionForFormat(format: FormatType): Int = this.items.indexOf(format)
}
