/*
 * Hosts a ViewPager2 with one PsoDetailFragment for each URL in detailUrlList, and opens on
 * selectedIndex. Every page gets its URL and the origin flag, but only the selected page gets the
 * tracking properties. The URL list and the origin flag are saved and restored; selectedIndex and
 * trackingProperties are not.
 */
package com.e_i.presse.view.pso.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.e_i.presse.R
import com.e_i.presse.view.FragmentBase
import com.e_i.presse.view.FragmentBaseListener

/**
 * The leisure-event pages of a result list, swiped one after the other from the chosen one.
 */
class PsoPaginatedDetailFragment : FragmentBase<FragmentBaseListener>() {

    /**
     * The order of pages in the pager follows this list; each entry becomes one page's detailUrl.
     */
    var detailUrlList: List<String> = emptyList()
    /**
     * Used to place the pager on its first display, and to choose which page receives
     * trackingProperties.
     */
    var selectedIndex: Int = 0
    var trackingProperties: Map<String, String>? = null
    var wasOpenedFromSearchScreen: Boolean = false

    override fun getFragmentLayout(): Int = R.layout.fragment_pso_paginated_detail_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated screen (after a rotation) gets back its pages
        savedInstanceState?.let {
            // If the key is missing, the list already set is kept.
            detailUrlList = it.getStringArrayList(DETAIL_URL_LIST_KEY) ?: detailUrlList
            wasOpenedFromSearchScreen = it.getBoolean(FROM_SEARCH_SCREEN_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putStringArrayList takes an ArrayList, so the list is copied into one.
        outState.putStringArrayList(DETAIL_URL_LIST_KEY, ArrayList(detailUrlList))
        outState.putBoolean(FROM_SEARCH_SCREEN_KEY, wasOpenedFromSearchScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<View>(R.id.back_button)?.setOnClickListener { listener?.userHasClickedOnBackButton() }
        view?.findViewById<ViewPager2>(R.id.detail_viewpager)?.let { pager ->
            pager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = detailUrlList.size

                override fun createFragment(position: Int): Fragment = PsoDetailFragment().also {
                    it.detailUrl = detailUrlList[position]
                    it.wasOpenedFromSearchScreen = wasOpenedFromSearchScreen
                    // The tracking properties go with the page the user opened
                    if (position == selectedIndex) it.trackingProperties = trackingProperties
                }
            }
            // Skipped on recreation, so the page the pager restores is not replaced by
            // selectedIndex, which is not saved. The false jumps there without animating.
            if (savedInstanceState == null) pager.setCurrentItem(selectedIndex, false)
        }
        return view
    }

    companion object {
        /**
         * Keys for the saved state bundle, read back in onCreate.
         */
        private const val DETAIL_URL_LIST_KEY = "detailUrlList"
        private const val FROM_SEARCH_SCREEN_KEY = "wasOpenedFromSearchScreen"
    }
}
