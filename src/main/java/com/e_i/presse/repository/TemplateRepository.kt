/*
 * Supplies the HTML template list as a NetworkBoundResource2, with the stored list as the local
 * copy. The volatile flag `fetched` lives as long as the repository instance. Until a successful
 * fetch sets it, every load asks the server. After that, a stored list is served without a call,
 * and the server is only asked again when storage is empty.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.preferences.TemplateStorage
import com.e_i.presse.webservice.editorial.configuration.TemplatesWebservice

/** The HTML templates of the detail pages: fetched once a run, kept in storage. */
class TemplateRepository(private val templateStorage: TemplateStorage, appExecutors: AppExecutors) : RepositoryBase(appExecutors) {
    @Volatile
    private var fetched = false

    val liveData: LiveData<ResourceBase<TemplateList>>
        get() = object : NetworkBoundResource2<TemplateList, TemplateList>(appExecutors) {
            override fun loadFromDb(): LiveData<TemplateList> = templateStorage.loadFromStorage()

            // Fetches when nothing is stored, or when no call has succeeded yet on this instance.
            override fun shouldFetch(data: TemplateList?): Boolean = data == null || !fetched

            override fun createCall(): LiveData<NetworkResponse<TemplateList>> {
                val response = MediatorLiveData<NetworkResponse<TemplateList>>()
                val source = startWebService(TemplatesWebservice())
                response.addSource(source) {
                    if (it != null && it.isFinal) {
                        response.removeSource(source)
                        // Unlike the homes, a no-data answer counts as a failure here.
                        response.value = NetworkResponse(it.isSuccess, it.data)
                    }
                }
                return response
            }

            override fun saveCallResult(item: NetworkResponse<TemplateList>) {
                // The flag is set only after a non-null list is stored, so a failed or empty
                // answer lets the next load try again.
                if (item.successful && item.result != null) {
                    templateStorage.saveToStorage(item.result)
                    fetched = true
                }
            }
        }.asLiveData()
}
