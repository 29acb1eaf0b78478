/*
 * Keeps the user's read-later list as a map from content keys to ADDED or DELETED entries. The map
 * is loaded once from the repository's stored contents and written back after each change. Until
 * that first load arrives, toggles are queued and then replayed as forced adds. Each change stores
 * the whole map and updates numberOfReadLater with the count of ADDED entries. When a user is
 * signed in, each change also pushes the map to the account and merges the answer back.
 * getReadLaterContentList synchronizes first for a signed-in user, then fetches the ADDED keys
 * newest first.
 */
package com.e_i.presse.helpers.readlater

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.businessmodel.editorial.content.ReadLaterState
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.view.Event
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.repository.content.ReadLaterContentRepository

import java.util.Date

class ReadLaterHelper(
    private val readLaterContentRepository: ReadLaterContentRepository,
    private val userRepository: UserRepository
) {

    companion object {
        private const val PURGE_TIME = -7
    }

    /**
     * Becomes true on the first non-null repository value. Before that, data is incomplete, so
     * changes go to temporaryStorage and synchronization is skipped.
     */
    private var wasInitialized: Boolean = false
    /**
     * DELETED entries stay in the map and are stored and synchronized like ADDED ones, so only the
     * state tells them apart.
     */
    private val data = LinkedHashMap<String, ReadLaterContent>()
    private val temporaryStorage = ArrayList<ReadLaterContent>()

    val numberOfReadLater = MutableLiveData<Int?>()
    /**
     * Events telling observers to reload the list. A toggle posts true only when its key was not
     * yet in data; removals post nothing.
     */
    val shouldRefresh = MutableLiveData<Event<Boolean>>()

    init {
        with(readLaterContentRepository.readLaterContents) {
            // The observer removes itself after the first non-null value, so later repository
            // emissions do not reload data.
            this.observeForever(object : Observer<List<ReadLaterContent>?> {
                override fun onChanged(value: List<ReadLaterContent>?) {
                    if (value != null) {
                        wasInitialized = true
                        value.forEach {
                            this@ReadLaterHelper.data[it.key] = it
                        }
                        // Queued toggles are replayed with forceAdd, so each queued key ends up
                        // ADDED whatever state was queued.
                        for (item in temporaryStorage) {
                            this@ReadLaterHelper.addOrRemoveContent(item.key, true)
                        }
                        temporaryStorage.clear()
                        storeData()
                        this@ReadLaterHelper.numberOfReadLater.postValue(this@ReadLaterHelper.getNumberOfAddedElements())
                        this@ReadLaterHelper.shouldRefresh.postValue(
                            Event(true)
                        )
                        this@ReadLaterHelper.synchronizeReadLaterContents()
                        this@with.removeObserver(this)
                    }
                }
            })
        }
    }

    fun addOrRemoveContent(contentLight: ContentLight) = addOrRemoveContent(contentLight.key, false)

    fun contentAlreadyAddedInStorage(contentLight: ContentLight) =
        contentAlreadyAddedInStorage(contentLight.key)

    fun addOrRemoveContent(contentBase: ContentBase) =
        addOrRemoveContent(contentBase.key, false)

    fun contentAlreadyAddedInStorage(contentBase: ContentBase) =
        contentAlreadyAddedInStorage(contentBase.key)

    private fun addOrRemoveContent(key: String, forceAdd: Boolean) {
        if (key.isNotEmpty()) {
            // Without forceAdd this toggles: a key whose entry is ADDED becomes DELETED, and any
            // other key, new or DELETED, becomes ADDED. Both states carry the current date.
            val item = if (forceAdd || !contentAlreadyAddedInStorage(key)) {
                shouldRefresh.postValue(
                    Event(!data.containsKey(key))
                )
                ReadLaterContent(key, ReadLaterState.ADDED, Date())
            } else {
                ReadLaterContent(key, ReadLaterState.DELETED, Date())
            }
            if (wasInitialized) {
                // Caps ADDED entries at 20. The loop counts them and tracks the one with the
                // earliest date; for example, with 20 ADDED entries, adding a 21st drops the
                // oldest, leaving 20. data.size also counts DELETED entries, so it only decides
                // whether the scan runs.
                if (item.state == ReadLaterState.ADDED && data.size >= 20) {
                    var idxToRemove: String? = null
                    var dateToRemove = Date()
                    var counter = 0
                    for (entry in data.values) {
                        if (entry.state == ReadLaterState.ADDED) {
                            counter++
                            if (entry.date.before(dateToRemove)) {
                                dateToRemove = entry.date
                                idxToRemove = entry.key
                            }
                        }
                    }
                    if (counter >= 20 && idxToRemove != null) data.remove(idxToRemove)
                }
                data[key] = item
                storeData()
                // Without a current user the change stays local until a later synchronization.
                if (userRepository.currentUserValue != null) synchronizeReadLaterContents()
                numberOfReadLater.postValue(getNumberOfAddedElements())
            } else {
                temporaryStorage.add(item)
            }
        }
    }

    private fun contentAlreadyAddedInStorage(key: String): Boolean =
        data[key]?.state == ReadLaterState.ADDED

    private fun getNumberOfAddedElements() =
        data.values.filter { it.state == ReadLaterState.ADDED }.size

    private fun getReadLaterContentListInternal(): LiveData<ResourceBase<List<ContentLight?>>> {
        // Sorted newest first by date before filtering, so the keys reach the repository in that
        // order.
        val readLaterKeys =
            data.values.toMutableList()
                .also {
                    if (it.size > 1) {
                        it.sortByDescending { readLaterContent -> readLaterContent.date }
                    }
                }.filter {
                    it.state == ReadLaterState.ADDED
                }.map {
                    it.key
                }

        return readLaterContentRepository.getReadLaterContentList(readLaterKeys)
    }

    /**
     * Persists every entry, including DELETED ones.
     */
    private fun storeData() = readLaterContentRepository.setReadLaterContents(data.values.toMutableList())

    private fun synchronizeReadLaterContentsInternal(): LiveData<ResourceBase<*>> {
        val updatePushNotification = MediatorLiveData<ResourceBase<*>>()
        // Before the first load the returned mediator has no source and never emits.
        if (wasInitialized) {
            val call = readLaterContentRepository.synchronizeReadLaterContentList(
                data.values.toMutableList()
            )
            updatePushNotification.addSource(call) {
                // The answer is the account's merged list: the device takes its items, save those changed here since the request
                if (it?.isSuccess == true) it.data?.let { items ->
                    items.forEach { item -> if (data[item.key]?.date?.after(item.date) != true) data[item.key] = item }
                    storeData()
                    numberOfReadLater.postValue(getNumberOfAddedElements())
                }
                updatePushNotification.value = it
                // The source is detached at the final result so further emissions of the call no
                // longer reach this mediator.
                if (it?.isFinal == true) {
                    updatePushNotification.removeSource(call)
                }
            }
        }
        return updatePushNotification
    }

    /**
     * A forced add stores an already-added key again as ADDED with a fresh date, and a refresh is
     * always posted.
     */
    fun addReadLaterContent(key: String) {
        addOrRemoveContent(key, true)
        shouldRefresh.postValue(
            Event(true)
        )
    }

    /**
     * Drops DELETED entries as well as ADDED ones and stores the empty map. No synchronization is
     * started here.
     */
    fun emptyStorage() {
        data.clear()
        storeData()
        shouldRefresh.postValue(
            Event(true)
        )
        numberOfReadLater.postValue(0)
    }

    fun getReadLaterContentList(): LiveData<ResourceBase<List<ContentLight?>>> {
        val updateResourceList = MediatorLiveData<ResourceBase<List<ContentLight?>>>()
        // Reads data when it runs, so after a synchronization it sees the merged entries.
        val runnable = Runnable {
            val call = getReadLaterContentListInternal()
            updateResourceList.addSource(call) {
                updateResourceList.value = it
            }
        }
        if (userRepository.currentUserValue != null) {
            val call2 = synchronizeReadLaterContentsInternal()
            // The content list is loaded once the synchronization has finished
            updateResourceList.addSource(call2) {
                if (it?.isFinal == true) {
                    updateResourceList.removeSource(call2)
                    runnable.run()
                }
            }
        } else {
            runnable.run()
        }
        return updateResourceList
    }

    fun synchronizeReadLaterContents() {
        if (wasInitialized) {
            val call = synchronizeReadLaterContentsInternal()
            // The observer keeps the mediator active, since a MediatorLiveData only observes its
            // sources while it has an active observer. It is removed at the final result.
            call.observeForever(object : Observer<ResourceBase<*>?> {
                override fun onChanged(value: ResourceBase<*>?) {
                    if (value != null && value.isFinal) {
                        call.removeObserver(this)
                    }
                }
            })
        }
    }
}
