/*
 * Hosts a ViewPager2 of multimedia format tabs with a back button. Tabs are built only for formats
 * whose keyword URL in ApplicationData is not blank, in a fixed order. Every page selection is
 * recorded in MultimediaTabFragmentViewModel, and onViewCreated moves the pager back to the
 * recorded page. startFormat is applied only when no page has been recorded. Both jumps are posted
 * to the pager rather than applied immediately.
 */
package com.e_i.presse.view.multimedia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBaseListener
import com.e_i.presse.view.common.TabLayoutFragmentBase2
import com.e_i.presse.view.common.TabLayoutViewPagerAdapterBase
import com.e_i.presse.view.menu.viewitem.FormatType

class MultimediaTabFragment : TabLayoutFragmentBase2<FragmentBaseListener>() {

    var startFormat: FormatType? = null

    private var viewModel: MultimediaTabFragmentViewModel? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_tablayout2_with_back_layout
    }

    /**
     * The order of the checks fixes the tab order: VIDEO, GALLERY, PODCAST, DESINFOX, LONG_FORMAT,
     * skipping any format whose keyword is null or blank. For example, if only the image and
     * podcast URLs are set, the adapter gets [GALLERY, PODCAST].
     */
    override fun getViewPagerAdapter(): TabLayoutViewPagerAdapterBase {
        val filterList = mutableListOf<FormatType>()
        if (!ApplicationData.getFormatVideoKeywordRelativeUrl().isNullOrBlank()) {
            filterList.add(FormatType.VIDEO)
        }
        if (!ApplicationData.getFormatImageKeywordRelativeUrl().isNullOrBlank()) {
            filterList.add(FormatType.GALLERY)
        }
        if (!ApplicationData.getFormatPodcastKeywordRelativeUrl().isNullOrBlank()) {
            filterList.add(FormatType.PODCAST)
        }
        if (!ApplicationData.getFormatDesinfoxKeywordRelativeUrl().isNullOrBlank()) {
            filterList.add(FormatType.DESINFOX)
        }
        if (!ApplicationData.getFormatLongFormatKeywordRelativeUrl().isNullOrBlank()) {
            filterList.add(FormatType.LONG_FORMAT)
        }
        return MultimediaViewPagerAdapter(this, filterList)
    }

    override fun handleViewPagerSetup() {
        val viewModel = viewModel
        // A restored position takes precedence over startFormat. If the view model has not been
        // assigned yet, tabLastPosition also reads as null here, so startFormat is used.
        if (viewModel?.tabLastPosition == null && startFormat != null) {
            viewPager?.post {
                // Set start item to correct format
                viewPager?.setCurrentItem(
                    (adapter as MultimediaViewPagerAdapter).getPositionForFormat(startFormat!!)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The callback reads the viewModel property at selection time, so pages selected before
        // onViewCreated assigns it are not recorded.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel?.let {
                    it.tabLastPosition = position
                }
            }
        })

        // The safe calls let a layout without back_button, or a missing listener, pass without
        // error.
        view.findViewById<ImageView>(R.id.back_button)?.setOnClickListener {
            listener?.userHasClickedOnBackButton()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so the same instance and its tabLastPosition
        // come back when the view is recreated while the fragment stays alive.
        val viewModel = ViewModelProvider(this, MultimediaTabFragmentViewModel.Factory()).get(
            MultimediaTabFragmentViewModel::class.java
        )
        this.viewModel = viewModel
        viewModel.tabLastPosition?.let { lastPosition ->
            viewPager?.post {
                viewPager?.setCurrentItem(lastPosition)
            }
        }
    }

}
