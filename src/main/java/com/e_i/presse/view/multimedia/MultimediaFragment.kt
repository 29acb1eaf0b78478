/*
 * Shows one multimedia feed, chosen by formatType, on top of the shared fragment base.
 * buildAdapter and getMenu both read formatType, so any value other than the VIDEO default must be
 * assigned before they are called. The adapter receives the format for card binding. getMenu pairs
 * a localized title with that format's keyword URL from ApplicationData.
 */
package com.e_i.presse.view.multimedia

import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType

class MultimediaFragment : MultimediaFragmentBase(),
    MultimediaAdapter.Listener {

    var formatType: FormatType = FormatType.VIDEO

    /**
     * The when has no else branch, so a new FormatType value needs a label here before this
     * compiles.
     */
    private fun getFormatTitle(formatType: FormatType): String {
        return BaseApplication.getApplication().getString(
            when (formatType) {
                FormatType.VIDEO -> R.string.media_label_video
                FormatType.GALLERY -> R.string.media_label_gallery
                FormatType.PODCAST -> R.string.media_label_podcast
                FormatType.DESINFOX -> R.string.media_label_desinfox
                FormatType.LONG_FORMAT -> R.string.media_label_longformat
            }
        )
    }

    override fun buildAdapter(): PagedListWithLoaderAdapterBase<ItemBase> {
        return MultimediaAdapter(formatType, this)
    }

    /**
     * The branches differ only in which ApplicationData keyword URL they use, while the title
     * always comes from getFormatTitle. For example, GALLERY yields the media_label_gallery text
     * with the image keyword URL.
     */
    override fun getMenu(): ContentListNavigation {
        return when (formatType) {
            FormatType.VIDEO -> ContentListNavigation(
                getFormatTitle(formatType),
                ApplicationData.getFormatVideoKeywordRelativeUrl()
            )
            FormatType.GALLERY -> ContentListNavigation(
                getFormatTitle(formatType),
                ApplicationData.getFormatImageKeywordRelativeUrl()
            )
            FormatType.PODCAST -> ContentListNavigation(
                getFormatTitle(formatType),
                ApplicationData.getFormatPodcastKeywordRelativeUrl()
            )
            FormatType.DESINFOX -> ContentListNavigation(
                getFormatTitle(formatType),
                ApplicationData.getFormatDesinfoxKeywordRelativeUrl()
            )
            FormatType.LONG_FORMAT -> ContentListNavigation(
                getFormatTitle(formatType),
                ApplicationData.getFormatLongFormatKeywordRelativeUrl()
            )
        }
    }

    /**
     * Returning false keeps this fragment from changing the status bar state.
     */
    override fun shouldFragmentChangeStatusBarState(): Boolean {
        return false
    }

}
