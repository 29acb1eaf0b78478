package com.e_i.presse.helpers.suggestion

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper
import com.e_i.presse.repository.ScreenLayoutRepository
import com.e_i.presse.repository.content.ContentRepository

/**
 * The content to suggest after the one being read: the next unread one of the list the user came from (those after
 * it first), or else the first unread one of the home (headlines) or of the content's main keyword. Nothing is
 * posted when every candidate has been read.
 */
class SuggestionHelper(
    @Suppress("UNUSED_PARAMETER") appExecutors: AppExecutors,
    private val contentRepository: ContentRepository,
    private val screenLayoutRepository: ScreenLayoutRepository,
    private val navigationHistoryHelper: NavigationHistoryHelper
) {

    companion object {
        private const val NUMBER_OF_CANDIDATES = 20
    }

    fun getSuggestion(userPath: UserPath, content: ContentBase, contentList: List<ContentLight>?): LiveData<ContentLight> {
        val suggestion = MediatorLiveData<ContentLight>()
        val list = contentList.orEmpty()
        val index = list.indexOfFirst { it.key == content.key }
        val fromList = firstUnread(list.drop(index + 1) + list.take(maxOf(index, 0)), content)
        if (fromList != null) {
            suggestion.value = fromList
            return suggestion
        }
        val url = (if (userPath == UserPath.HEADLINE) screenLayoutRepository.selectedHomeValue?.url else null)
            ?: content.getMainKeyword().relativeUrl
        val source = contentRepository.getContents(url, NUMBER_OF_CANDIDATES)
        suggestion.addSource(source) { resource ->
            if (resource?.isFinal == true) {
                suggestion.removeSource(source)
                firstUnread(resource.data?.contents.orEmpty(), content)?.let { suggestion.value = it }
            }
        }
        return suggestion
    }

    private fun firstUnread(candidates: List<ContentLight>, content: ContentBase): ContentLight? = candidates.firstOrNull {
        it.key != content.key && navigationHistoryHelper.getContentHistoryState(it) != HistoryState.READ
    }
}
