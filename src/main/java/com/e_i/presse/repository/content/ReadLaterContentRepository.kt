package com.e_i.presse.repository.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.storage.preferences.ReadLaterContentStorage
import com.e_i.presse.webservice.editorial.contentlist.ContentsByKeysWebservice
import com.e_i.presse.webservice.editorial.readlater.ReadLaterSynchronizationWebservice

/** The read-later entries (added and deleted ones), kept in storage and sent to the account. */
class ReadLaterContentRepository(appExecutors: AppExecutors, private val readLaterContentStorage: ReadLaterContentStorage) :
    RepositoryBase(appExecutors) {

    /** The stored entries, read on the disk thread (an empty list when none). */
    val readLaterContents: LiveData<List<ReadLaterContent>>
        get() {
            val liveData = MutableLiveData<List<ReadLaterContent>>()
            appExecutors.diskIO.execute { liveData.postValue(readLaterContentStorage.loadFromStorageSynchronized() ?: emptyList()) }
            return liveData
        }

    fun setReadLaterContents(contents: List<ReadLaterContent>) {
        readLaterContentStorage.saveToStorage(contents)
    }

    /** The contents of these keys, in that order; no keys gives no data. */
    fun getReadLaterContentList(keys: List<String>): LiveData<ResourceBase<List<ContentLight?>>> {
        val result = MediatorLiveData<ResourceBase<List<ContentLight?>>>()
        if (keys.isEmpty()) {
            result.value = ResourceNoData()
            return result
        }
        val source = startWebService(ContentsByKeysWebservice(keys))
        result.addSource(source) { resource ->
            val contents = resource?.data?.contents
            @Suppress("UNCHECKED_CAST")
            result.value = when {
                resource == null || !resource.isSuccess -> resource as ResourceBase<List<ContentLight?>>?
                contents.isNullOrEmpty() -> ResourceNoData()
                else -> ResourceSuccess(contents)
            }
        }
        return result
    }

    /** Sends the entries to the connected account, which keeps the newest of each. */
    fun synchronizeReadLaterContentList(contents: List<ReadLaterContent>): LiveData<ResourceBase<List<ReadLaterContent>>> =
        startWebService(ReadLaterSynchronizationWebservice(contents))
}
