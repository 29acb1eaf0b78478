/*
 * Keeps the city list in the database and serves it as paged lists wrapped in resources.
 * Refreshing downloads all cities, replaces the table on the disk thread on success, then builds a
 * paged list from the DAO on the main thread; a search builds one at once from a DAO query on the
 * folded text. Each name is stored both as shown and folded, so that searches compare folded text
 * with folded text, and keywords are stored as JSON text that Gson turns back into a list.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.location.City
import com.e_i.presse.core.extensions._normalize
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.storage.database.CityDao
import com.e_i.presse.storage.database.entity.CityEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The cities of the coverage area, kept in the database: [cities] refreshes them from the server
 * (the stored ones stay when it cannot be reached), searches read the stored ones.
 */
class CityRepository(appExecutors: AppExecutors, private val cityDao: CityDao) : RepositoryBase(appExecutors) {
    private val gson = Gson()
    /**
     * The TypeToken keeps the List<Keyword> element type, which Gson needs to read the JSON list
     * back as keywords.
     */
    private val keywordsType = object : TypeToken<List<Keyword>>() {}.type

    val cities: LiveData<ResourceBase<PagedList<City>>>
        get() {
            val result = MediatorLiveData<ResourceBase<PagedList<City>>>()
            result.value = ResourceLoading()
            val source = startWebService(com.e_i.presse.webservice.editorial.configuration.CitiesWebservice())
            // The result stays in Loading until the request reaches a final state; intermediate
            // states are ignored.
            result.addSource(source) { resource ->
                if (resource == null || !resource.isFinal) return@addSource
                // Removed once final, so later emissions of the same request cannot replace the
                // table again.
                result.removeSource(source)
                appExecutors.diskIO.execute {
                    // The table is replaced only on success with data; on failure the stored
                    // cities stay and are still served below.
                    resource.data?.let { cities -> if (resource.isSuccess) cityDao.replaceAll(cities.map { toEntity(it) }) }
                    // Back to the main thread because addSource must be called there, and the
                    // paged list is built only after the disk work is done.
                    appExecutors.mainThread.execute { addPagedList(result, cityDao.cities) }
                }
            }
            return result
        }

    /** The stored cities whose name holds the text, accents and case aside. */
    fun getCitiesForSearch(text: String): LiveData<ResourceBase<PagedList<City>>> {
        val result = MediatorLiveData<ResourceBase<PagedList<City>>>()
        result.value = ResourceLoading()
        // The query goes through the same fold as the stored names, so both sides are compared in
        // one form.
        addPagedList(result, cityDao.getCitiesForSearch(fold(text)))
        return result
    }

    private fun addPagedList(result: MediatorLiveData<ResourceBase<PagedList<City>>>, factory: DataSource.Factory<Int, CityEntity>) {
        val pagedList = LivePagedListBuilder(factory.map { toCity(it) }, PAGE_SIZE).build()
        // A list with no items becomes NoData rather than an empty success; each new list from the
        // factory replaces the value.
        result.addSource(pagedList) { list ->
            result.value = if (list.isEmpty()) ResourceNoData() else ResourceSuccess(list)
        }
    }

    /**
     * Used both when storing names and when searching; changing it leaves stored rows folded the
     * old way until the table is next replaced.
     */
    private fun fold(text: String) = text._normalize().lowercase()

    private fun toEntity(city: City) = CityEntity(city.name, fold(city.name), city.latitude, city.longitude, gson.toJson(city.keywordList))

    /**
     * Gson gives null for null JSON, so a city with no stored keywords gets an empty list.
     */
    private fun toCity(entity: CityEntity) = City(entity.name, entity.latitude, entity.longitude, gson.fromJson(entity.keywords, keywordsType) ?: emptyList())

    companion object {
        // Number of cities loaded per page of the paged lists.
        private const val PAGE_SIZE = 50
    }
}
