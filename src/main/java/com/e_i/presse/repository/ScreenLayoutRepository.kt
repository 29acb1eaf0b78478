/*
 * Keeps the list of home layouts, the chosen home and the user's own page of keyword blocks, each
 * backed by a preference storage. The chosen home and the user page are also mirrored in live
 * data, which is seeded from storage when the repository is built. Each setter writes storage
 * first and then posts to that live data. The `...Value` getters read storage directly, so they
 * reflect a write at once, while observers only see it once the posted value reaches the main
 * thread. The home list and the keyword refresh both go through web services; the keyword refresh
 * stores nothing itself.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.editorial.layout.BlockModel
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.storage.preferences.HomeLayoutStorage
import com.e_i.presse.storage.preferences.SelectedFrontPageStorage
import com.e_i.presse.storage.preferences.SelectedHomeLayoutStorage
import com.e_i.presse.storage.preferences.UserCustomPageStorage
import com.e_i.presse.storage.preferences.UserCustomPageUpdateDateStorage
import com.e_i.presse.webservice.editorial.layout.CustomPageWebservice
import com.e_i.presse.webservice.editorial.layout.HomeLayoutsWebservice
import java.util.Date

/**
 * The home pages to choose from and the one chosen, and the user's own page of keyword blocks
 * (with when its keywords were last refreshed), all kept in storage.
 */
class ScreenLayoutRepository(
    private val homeLayoutStorage: HomeLayoutStorage,
    private val selectedHomeLayoutStorage: SelectedHomeLayoutStorage,
    @Suppress("unused") private val selectedFrontPageStorage: SelectedFrontPageStorage,
    private val userCustomPageStorage: UserCustomPageStorage,
    private val userCustomPageUpdateDateStorage: UserCustomPageUpdateDateStorage,
    appExecutors: AppExecutors
) : RepositoryBase(appExecutors) {

    /**
     * Seeded from storage once; after that it changes only through setSelectedHome.
     */
    private val selectedHomeLiveData = MutableLiveData(selectedHomeLayoutStorage.loadFromStorageSynchronized())
    /**
     * Calls the userCustomPageValue getter, which rebuilds the page from the stored keyword
     * blocks. So at start-up the live data holds only keyword blocks, or null when nothing is
     * stored.
     */
    private val userCustomPageLiveData = MutableLiveData(userCustomPageValue)

    val selectedHome: LiveData<HomeLayout?>
        get() = selectedHomeLiveData

    val selectedHomeValue: HomeLayout?
        get() = selectedHomeLayoutStorage.loadFromStorageSynchronized()

    fun setSelectedHome(home: HomeLayout?) {
        selectedHomeLayoutStorage.saveToStorage(home)
        // Uses postValue so it can be called off the main thread. Storage is already written by
        // then, so selectedHomeValue returns the new home before observers hear of it.
        selectedHomeLiveData.postValue(home)
    }

    /** The homes, from the server (kept for the next time). */
    fun getHomes(): LiveData<ResourceBase<List<HomeLayout>>> =
        object : NetworkBoundResource2<List<HomeLayout>, List<HomeLayout>>(appExecutors) {
            override fun loadFromDb(): LiveData<List<HomeLayout>> = homeLayoutStorage.loadFromStorage()

            // The server is asked on every call; the stored list is only what is shown while the
            // call runs.
            override fun shouldFetch(data: List<HomeLayout>?): Boolean = true

            override fun createCall(): LiveData<NetworkResponse<List<HomeLayout>>> {
                val response = MediatorLiveData<NetworkResponse<List<HomeLayout>>>()
                val source = startWebService(HomeLayoutsWebservice())
                response.addSource(source) {
                    // Only the final state is turned into a NetworkResponse. A no-data answer
                    // counts as successful, so its data, possibly null, goes on to saveCallResult.
                    if (it != null && it.isFinal) {
                        response.removeSource(source)
                        response.value = NetworkResponse(it.isSuccess || it.isNoData, it.data)
                    }
                }
                return response
            }

            // A failed call leaves the previously stored homes untouched.
            override fun saveCallResult(item: NetworkResponse<List<HomeLayout>>) {
                if (item.successful) homeLayoutStorage.saveToStorage(item.result)
            }
        }.asLiveData()

    fun getUserCustomPage(): LiveData<ScreenLayout?> = userCustomPageLiveData

    /** The user's page, null until the user builds one. */
    val userCustomPageValue: ScreenLayout?
        get() = userCustomPageStorage.loadFromStorageSynchronized()?.let { ScreenLayout(it.toMutableList()) }

    /** Keeps the user's page; [updateDate] also takes its keywords as refreshed now. */
    @JvmOverloads
    fun setUserCustomPage(page: ScreenLayout?, updateDate: Boolean = true) {
        // Only KeywordBlockLayout blocks are persisted. Any other block in the page reaches
        // observers through the live data now, but is gone once the page is read back from
        // storage.
        userCustomPageStorage.saveToStorage(page?.blocks?.filterIsInstance<KeywordBlockLayout>())
        // Passing updateDate = false keeps the previous refresh date, for example when the page is
        // rearranged without new keywords from the server.
        if (updateDate) setUserCustomPageUpdateDate(Date())
        userCustomPageLiveData.postValue(page)
    }

    val userCustomPageUpdateDateValue: Date?
        get() = userCustomPageUpdateDateStorage.loadFromStorageSynchronized()

    fun setUserCustomPageUpdateDate(date: Date?) {
        userCustomPageUpdateDateStorage.saveToStorage(date)
    }

    /**
     * The user's page with the keywords the server still knows, under their current titles; the
     * blocks keep their model, size and skin. Nothing is stored here.
     */
    fun updateUserCustomPageKeywords(page: ScreenLayout?): LiveData<ResourceBase<ScreenLayout>> {
        // With a null page this is an empty list, and the web service is still called with no
        // URLs.
        val blocks = page?.blocks?.filterIsInstance<KeywordBlockLayout>().orEmpty()
        val result = MediatorLiveData<ResourceBase<ScreenLayout>>()
        result.value = ResourceLoading()
        val source = startWebService(CustomPageWebservice(blocks.map { it.relativeUrl }))
        result.addSource(source) { resource ->
            if (resource == null || !resource.isFinal) return@addSource
            result.removeSource(source)
            val known = resource.data
            @Suppress("UNCHECKED_CAST")
            result.value = if (resource.isSuccess && known != null) {
                // The server's order is kept and blocks it no longer returns are dropped. For
                // example, old "/a" ("A", 5 items, GRID) with server "/a" ("A2", 10 items) gives
                // ("A2", "/a", 5, GRID, old skin): the server title wins, the user's size and
                // model are kept.
                ResourceSuccess(ScreenLayout(known.map { block ->
                    val old = blocks.firstOrNull { it.relativeUrl == block.relativeUrl }
                    KeywordBlockLayout(block.title ?: old?.title ?: "", block.relativeUrl, old?.numberOfItems ?: block.numberOfItems,
                        old?.blockModel ?: BlockModel.SIMPLE_LIST, old?.skinKey)
                }.toMutableList()))
            } else resource as ResourceBase<ScreenLayout>
        }
        return result
    }
}
