package com.e_i.presse.helpers.contenthistory

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.e_i.presse.repository.NavigationHistoryRepository
import java.util.Date

/**
 * Whether the user has opened a content, from the reading history the repository keeps; each content's state is
 * read once from storage and then kept here.
 */
class NavigationHistoryHelper(private val navigationHistoryRepository: NavigationHistoryRepository) {

    private val states = HashMap<String, HistoryState>()

    /** The reading-history settings: off, no content shows as read; on, a reading counts for its duration. */
    var historySettings: HistorySettings?
        get() = navigationHistoryRepository.historySettings
        set(value) {
            navigationHistoryRepository.historySettings = value
            states.clear()
        }

    fun getContentHistoryState(content: ContentLight): HistoryState = states.getOrPut(content.key) {
        val settings = historySettings
        val readingDate = navigationHistoryRepository.getReadingDate(content.key)
        if (readingDate == null || settings?.isActivated == false) HistoryState.NOT_READ
        else if (settings != null && readingDate.before(Date(System.currentTimeMillis() - settings.duration.days * DAY_IN_MILLIS))) HistoryState.NOT_READ
        else HistoryState.READ
    }

    fun addContentHistory(content: ContentBase, date: Date) {
        navigationHistoryRepository.addContentHistory(content.key, date)
        states[content.key] = HistoryState.READ
    }

    private companion object {
        const val DAY_IN_MILLIS = 24L * 60 * 60 * 1000
    }
}
