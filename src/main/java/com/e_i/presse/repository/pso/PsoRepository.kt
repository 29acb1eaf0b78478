/*
 * Serves leisure-event data from web services through startWebService. Only the category list is
 * cached: it is read from PsoCategoryStorage and fetched only when nothing is stored, and a
 * successful fetch is saved for later reads. networkResponse adapts a web-service resource into
 * the NetworkResponse that NetworkBoundResource2 expects.
 */
package com.e_i.presse.repository.pso

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.PsoCategoryStorage
import com.e_i.presse.webservice.pso.PsoCategoriesWebservice
import com.e_i.presse.webservice.pso.PsoDetailWebservice
import com.e_i.presse.webservice.pso.PsoLocationsWebservice
import com.e_i.presse.webservice.pso.PsoSearchWebservice

/** The leisure events ("sortir"): categories (kept once read), places, searches and details. */
class PsoRepository(private val psoCategoryStorage: PsoCategoryStorage, appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    /**
     * A custom getter, so each read builds a new resource and loads anew; two reads give two
     * separate LiveData.
     */
    val categories: LiveData<ResourceBase<List<Category>>>
        get() = object : NetworkBoundResource2<List<Category>, List<Category>>(appExecutors) {
            override fun loadFromDb(): LiveData<List<Category>> = MutableLiveData(psoCategoryStorage.loadFromStorageSynchronized())

            // A stored list with at least one category is used as is; null or empty starts the web
            // call.
            override fun shouldFetch(data: List<Category>?): Boolean = data.isNullOrEmpty()

            override fun createCall(): LiveData<NetworkResponse<List<Category>>> = networkResponse(startWebService(PsoCategoriesWebservice()))

            override fun saveCallResult(item: NetworkResponse<List<Category>>) {
                // A failed call leaves the stored categories untouched.
                if (item.successful) psoCategoryStorage.saveToStorage(item.result)
            }
        }.asLiveData()

    fun searchLocation(text: String): LiveData<ResourceBase<List<Location>>> = startWebService(PsoLocationsWebservice(text))

    fun getDetail(url: String): LiveData<ResourceBase<PsoDetail>> = startWebService(PsoDetailWebservice(url))

    /** A page of the events of the search URL, or else of the parameters. */
    fun search(url: String?, parameters: SearchParameters?, page: Int, size: Int): LiveData<ResourceBase<PsoResults>> =
        startWebService(PsoSearchWebservice(url, parameters, page, size))

    private fun <T> networkResponse(source: LiveData<ResourceBase<T>>): LiveData<NetworkResponse<T>> {
        val response = MediatorLiveData<NetworkResponse<T>>()
        response.addSource(source) {
            // Loading states are skipped; the first final resource becomes one response and the
            // source is dropped, so later emissions from it are ignored.
            if (it.isFinal) {
                response.removeSource(source)
                response.value = NetworkResponse(it.isSuccess, it.data)
            }
        }
        return response
    }
}
