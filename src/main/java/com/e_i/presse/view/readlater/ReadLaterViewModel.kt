/*
 * Exposes the read-later list and its loading state to the UI, feeding both from the helper's
 * content stream through a MediatorLiveData. Manual refreshes and those triggered by the helper's
 * shouldRefresh event pass one guard, which allows a single load at a time and holds back
 * automatic loads while the last success is recent. Each load subscribes to a fresh source and
 * detaches it once a final resource arrives. Instances can only be built through the nested
 * Factory.
 */
package com.e_i.presse.view.readlater

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.user.User
import com.e_i.presse.businessmodel.user.UserActions
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.view.Event
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.repository.UserActionsRepository
import com.e_i.presse.repository.UserRepository
import java.util.Date

class ReadLaterViewModel private constructor(
    readLaterRepository: UserRepository,
    private val userActionsRepository: UserActionsRepository,
    private val helper: ReadLaterHelper
) : ViewModel() {

    companion object {
        const val CACHE_IN_MINUTE = 15
    }

    private var isAlreadyRefreshing: Boolean = false
    private var lastRefresh: Date? = null

    internal val currentUserLiveData: LiveData<User?> = readLaterRepository.currentUser
    internal val userActionsLiveData: LiveData<UserActions> =
        userActionsRepository.userActions
    val readLaterListLiveData: MediatorLiveData<List<ContentLight>?> = MediatorLiveData()
    val initialLoadStateLiveData: MutableLiveData<Event<ResourceBase<*>>> = MutableLiveData()

    init {
        readLaterListLiveData.addSource(helper.shouldRefresh) {
            // contentIfNotHandled lets each shouldRefresh event trigger at most one refresh.
            // Passing true skips the cache age check but not the in-progress check.
            if (it?.contentIfNotHandled != null) refresh(true)
        }
    }

    private fun refreshList() {
        helper.getReadLaterContentList().let { readLaterContentList ->
            readLaterListLiveData.addSource(readLaterContentList) {
                // Null emissions are dropped without updating the load state.
                if (it == null) return@addSource

                if (it.isFinal) {
                    // Detaching on the final resource stops that load from posting again. The next
                    // refreshList call attaches a new source.
                    readLaterListLiveData.removeSource(readLaterContentList)
                    // Any other final result leaves the previous list in place but still clears
                    // the in-progress flag.
                    when {
                        it.isSuccess && it.data != null -> {
                            // Only a success with data resets the cache clock, so a no-data result
                            // does not delay the next automatic refresh.
                            lastRefresh = Date()
                            readLaterListLiveData.postValue(it.data?.filterNotNull())
                        }
                        it.isNoData -> {
                            readLaterListLiveData.postValue(ArrayList())
                        }
                    }
                    isAlreadyRefreshing = false
                }
                // Every non-null resource, whether intermediate or final, is forwarded wrapped in
                // an Event.
                initialLoadStateLiveData.postValue(Event(it))
            }
        }
    }

    // Automatic refreshes are skipped while the last successful load is younger than CACHE_IN_MINUTE
    fun refresh(isManualAction: Boolean) {
        // Suppose the last success was at 10:00. An automatic call at 10:10 or exactly at 10:15 is
        // skipped, because the time must be after 10:15, while a call at 10:16 loads.
        if (!isAlreadyRefreshing &&
            (isManualAction || lastRefresh == null || Date().after(lastRefresh?._addMinutes(
                CACHE_IN_MINUTE
            )))
        ) {
            // This is set before loading, so calls made before the final resource arrives are
            // ignored.
            isAlreadyRefreshing = true
            refreshList()
        }
    }

    fun tagClickOnReadLaterButton(contentLight: ContentLight, isSelected: Boolean) {
        AnalyticsHelper.tagClickOnReadLaterInContentList(
            contentLight.title,
            contentLight.mainKeyword.relativeUrl,
            isSelected,
            contentLight.url, null
        )
    }

    fun tagScreenView(trackingProperties: Map<String, String>?) {
        AnalyticsHelper.tagReadLaterContentListScreen(
            if (readLaterListLiveData.value == null) 0 else readLaterListLiveData.value!!.size,
            trackingProperties
        )
    }

    fun userHasDismissedExplanation() {
        (userActionsLiveData.value ?: UserActions()).let {
            it.userHasDismissedReadLaterDescription()
            userActionsRepository.setUserActions(it)
        }
    }

    class Factory(baseApplication: BaseApplication) :
        ViewModelProvider.NewInstanceFactory() {

        /**
         * The repositories and helper are read from the application once per factory and shared by
         * every view model it creates.
         */
        private val userRepository =
            baseApplication.userRepository
        private val userActionsRepository =
            baseApplication.userActionsRepository
        private val helper = baseApplication.readLaterHelper

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ReadLaterViewModel(userRepository, userActionsRepository, helper) as T
        }
    }

}
