/*
 * Loads the detail pages' ad configuration through the base repository's web service call and
 * keeps the text of the latest successful load in value, so code with no observer can still read
 * it.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.editorial.configuration.AdConfigurationWebservice

/** The ad configuration of the detail pages (JSON text); value is the last one loaded. */
class AdConfigurationRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {
    /**
     * Volatile because value is written in the source callback on the main thread and may be read
     * from other threads.
     */
    @Volatile
    var value: String? = null
        private set

    /**
     * Each read starts a new request; value only changes while the returned LiveData has an active
     * observer, since a MediatorLiveData listens to its sources only then.
     */
    val liveData: LiveData<ResourceBase<String>>
        get() {
            val result = MediatorLiveData<ResourceBase<String>>()
            val source = startWebService(AdConfigurationWebservice())
            result.addSource(source) {
                if (it != null && it.isSuccess) value = it.data
                result.value = it
            }
            return result
        }
}
