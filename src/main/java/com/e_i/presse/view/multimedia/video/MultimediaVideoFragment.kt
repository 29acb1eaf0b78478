/*
 * Hands the base fragment the video list's title and keyword URL through getMenu, and a
 * MultimediaAdapter fixed to the VIDEO format that reports taps to this fragment; like the photos
 * tab, it returns false for the status bar check.
 */
package com.e_i.presse.view.multimedia.video

import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.businessmodel.navigation.ContentListNavigation
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.view.PagedListWithLoaderAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.MultimediaAdapter
import com.e_i.presse.view.multimedia.MultimediaFragmentBase

/**
 * The videos tab of "Nos formats".
 */
class MultimediaVideoFragment : MultimediaFragmentBase(), MultimediaAdapter.Listener {

    override fun getMenu() = ContentListNavigation(getString(R.string.media_label_video), ApplicationData.getFormatVideoKeywordRelativeUrl())

    override fun buildAdapter(): PagedListWithLoaderAdapterBase<ItemBase> = MultimediaAdapter(FormatType.VIDEO, this)

    override fun shouldFragmentChangeStatusBarState() = false
}
