package com.e_i.presse.helpers.contenthistory

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.repository.NavigationHistoryRepository
import java.util.Date

/**
 * Whether the user has opened a content, from the reading history the repository keeps; each content's state is
 * read once from storage and then kept here.
 */
class NavigationHistoryHelper(private val navigationHistoryRepository: NavigationHistoryRepository) {

    private val states = HashMap<String, HistoryState>()

    fun getContentHistoryState(content: ContentLight): HistoryState = states.getOrPut(content.key) {
        if (navigationHistoryRepository.getReadingDate(content.key) != null) HistoryState.READ else HistoryState.NOT_READ
    }

    fun addContentHistory(content: ContentBase, date: Date) {
        navigationHistoryRepository.addContentHistory(content.key, date)
        states[content.key] = HistoryState.READ
    }
}
