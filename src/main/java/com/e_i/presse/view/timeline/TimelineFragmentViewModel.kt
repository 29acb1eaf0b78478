/*
 * Feeds the timeline screen from ContentRepository through the contents MediatorLiveData, with
 * initialLoadState reporting loading, success, no data or the failing resource. refreshContents
 * throttles automatic loads and swaps in a fresh repository LiveData. When its final resource
 * arrives, the contents are sorted and interleaved with TimelineHeader items by withDaySeparators.
 * tagScreenView stores the display time in TimelineRepository alongside the analytics tag.
 */
package com.e_i.presse.view.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.extensions._isSameDay
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.TimelineRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.repository.content.`object`.ContentItem
import com.e_i.presse.repository.content.`object`.ItemBase
import java.util.Date

/**
 * The latest news of the live-news keyword, newest first, a date separator opening each day.
 * They are loaded again on a pull or when older than CACHE_IN_MINUTES; showing the screen marks
 * them seen, so the tab badge counts from then.
 */
class TimelineFragmentViewModel(
    private val contentRepository: ContentRepository,
    private val timelineRepository: TimelineRepository
) : ViewModel() {

    companion object {
        /**
         * How many contents are requested from the repository on each load.
         */
        private const val NUMBER_OF_CONTENTS = 50
        private const val CACHE_IN_MINUTES = 5
    }

    val contents = MediatorLiveData<List<ItemBase>>()
    val initialLoadState = MediatorLiveData<ResourceBase<*>>()

    /**
     * Set when a load starts, not when it finishes.
     */
    private var lastRefresh: Date? = null
    private var source: LiveData<*>? = null

    /** Loads the news when asked by the user, never loaded or too old; true when it does. */
    fun refreshContents(manuallyRequested: Boolean): Boolean {
        val last = lastRefresh
        // For example, after a load at 10:00 an automatic call at 10:04 returns false. A call at
        // 10:05 is no longer before the limit and reloads.
        if (!manuallyRequested && last != null && Date().before(last._addMinutes(CACHE_IN_MINUTES))) return false
        // Stamped before the result arrives, so a failed load also holds off automatic retries for
        // the cache period.
        lastRefresh = Date()
        // Detaching the previous load keeps a slower earlier request from overwriting this one.
        source?.let { contents.removeSource(it) }
        val liveData = contentRepository.getContents(ApplicationData.getLiveNewsKeywordRelativeUrl(), NUMBER_OF_CONTENTS)
        source = liveData
        // Set before addSource, since a repository LiveData that already has a value delivers it
        // as soon as it is added.
        initialLoadState.value = ResourceLoading<Any>()
        contents.addSource(liveData) { resource ->
            if (resource != null && resource.isFinal) {
                // Detached on the first final resource, so later emissions from this LiveData are
                // ignored.
                contents.removeSource(liveData)
                val list = resource.data?.contents
                if (resource.isSuccess && list != null) {
                    contents.value = withDaySeparators(list)
                    // An empty list still replaces the contents, with an empty list, and reports
                    // no data.
                    initialLoadState.value = if (list.isEmpty()) com.e_i.presse.core.repository.ResourceNoData<Any>() else ResourceSuccess<Any>()
                } else {
                    // On failure the resource itself becomes the state, and the previously shown
                    // contents stay as they were.
                    initialLoadState.value = resource
                }
            }
        }
        return true
    }

    /**
     * Sorts newest first by publication date, falling back to date. A header is added whenever the
     * day changes and holds the date of that day's newest content. For example, two contents from
     * one day and one from the day before give [header, A, B, header, C].
     */
    private fun withDaySeparators(list: List<ContentLight>): List<ItemBase> {
        val items = ArrayList<ItemBase>()
        var day: Date? = null
        list.sortedByDescending { it.publicationDate ?: it.date }.forEach { content ->
            val date = content.publicationDate ?: content.date
            // Each content is compared with the day of the last header, not with the previous
            // content.
            if (day == null || !date._isSameDay(day!!)) {
                day = date
                items.add(TimelineHeader(date))
            }
            items.add(ContentItem(content))
        }
        return items
    }

    /** Tags the screen and marks the news seen. */
    fun tagScreenView() {
        // Records now as the moment the timeline was shown.
        timelineRepository.timelineDisplayDate = Date()
        AnalyticsHelper.tagTimelineScreen(ApplicationData.getLiveNewsKeywordRelativeUrl(), null, null)
    }

    class Factory(private val application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TimelineFragmentViewModel(application.contentRepository, application.timelineRepository) as T
    }
}
