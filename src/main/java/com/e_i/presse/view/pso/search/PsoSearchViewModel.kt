/*
 * Drives a paged list of PSO search results, along with the category and location lists that feed
 * the search form. A search is given either as a URL or as SearchParameters, and each
 * performSearch overload sets one and clears the other. It then calls refresh, which hands the
 * base class a new PsoDataSource.Factory built from the current criteria. Categories are requested
 * once, at construction. Each location search replaces the previous one as the source of
 * locationsLiveData.
 */
package com.e_i.presse.view.pso.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.view.PageKeyedPagedListViewModelBase
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.PsoRepository
import com.e_i.presse.repository.pso.datasource.PsoDataSource
import com.ei.extensions.getAppString

class PsoSearchViewModel private constructor(
    private val psoRepository: PsoRepository,
    private val shouldDfpAdsBePlaced: Boolean,
    private val appExecutors: AppExecutors
) : PageKeyedPagedListViewModelBase<ItemBase, PsoResults>(
    {
        /**
         * This first factory is built only from constructor parameters, with no URL and no search
         * parameters, because it is passed to the base class before this class's properties exist.
         */
        PsoDataSource.Factory(
            null,
            null,
            psoRepository,
            shouldDfpAdsBePlaced,
            SessionData.getAdSpacing(),
            SessionData.isUserAuthenticated(),
            appExecutors
        )
    },
    appExecutors
) {
    // When non-null, this overrides the application-wide page size returned by getPageSize.
    var psoPageSize: Int? = null
    private var searchParameters: SearchParameters? = null

    // This is never set at the same time as searchParameters: performSearch and refresh(true)
    // clear one whenever they set the other.
    var searchUrl: String? = null
        private set

    val categoryLiveData = MediatorLiveData<List<Category>>()
    val locationsLiveData = MediatorLiveData<List<Location>>()
    // The source of the latest location search is kept so that the next search can detach it.
    private var locationsSource: LiveData<*>? = null

    init {
        loadCategories()
    }

    fun performSearch(searchParameters: SearchParameters) {
        searchUrl = null
        this.searchParameters = searchParameters
        refresh(false)
    }

    fun performSearch(url: String?) {
        searchUrl = url
        searchParameters = null
        refresh(false)
    }

    // The lambda given to setDataSourceFactory calls this, so the URL, the parameters and the
    // session values (ad spacing, authentication) are read at that moment rather than copied at
    // construction.
    private fun createDateSourceFactory(): PsoDataSource.Factory = PsoDataSource.Factory(
        searchUrl,
        searchParameters,
        psoRepository,
        shouldDfpAdsBePlaced,
        SessionData.getAdSpacing(),
        SessionData.isUserAuthenticated(),
        appExecutors
    )

    // The categories source is detached on its first final emission. If that emission fails or
    // carries null data, nothing is posted. For example, 3 loaded categories are posted as a list
    // of 4 whose first entry is the form's category label.
    private fun loadCategories() {
        val source = psoRepository.categories
        categoryLiveData.addSource(source) {
            if (it?.isFinal == true) {
                categoryLiveData.removeSource(source)
                if (it.isSuccess) {
                    val categories = it.data ?: return@addSource

                    val categoryList = mutableListOf<Category>()
                    categoryList.add(Category("", getAppString(R.string.pso_search_form_category)))
                    categoryList.addAll(categories)

                    this.categoryLiveData.postValue(categoryList)
                }
            }
        }
    }

    // With psoPageSize null, ApplicationData.getNumberOfContentsPerPage() is used.
    override fun getPageSize(): Int {
        return psoPageSize ?: ApplicationData.getNumberOfContentsPerPage()
    }

    // With reset true, the URL is cleared and the criteria fall back to a default
    // SearchParameters. With reset false, the current criteria are kept and only the factory is
    // rebuilt.
    fun refresh(reset: Boolean) {
        if (reset) {
            searchUrl = null
            this.searchParameters = SearchParameters()
        }
        setDataSourceFactory { createDateSourceFactory() }
    }

    fun searchLocations(searchedText: String) {
        val source = psoRepository.searchLocation(searchedText)
        // The previous search's source is detached, so only the latest search feeds the list.
        locationsSource?.let { locationsLiveData.removeSource(it) }
        locationsSource = source
        locationsLiveData.addSource(source) {
            // The source is detached on its first non-loading emission, and only a final one with
            // data is posted.
            if (it?.isLoading == false) {
                locationsLiveData.removeSource(source)

                if (it.isFinal) {
                    val locations = it.data ?: return@addSource
                    this.locationsLiveData.postValue(locations)
                }
            }
        }
    }

    class Factory(private val application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A missing global configuration counts as allowing native ads.
            val nativeGamAdsAuthorized =
                (application.globalConfigurationRepository.value == null || application.globalConfigurationRepository.value!!.nativeGamAdsSwitchOn)
            // Ads are placed only when ads may be displayed, native ads are allowed, and the
            // session's authorisation exists and permits Google ads.
            return PsoSearchViewModel(
                application.psoRepository,
                application.userCapabilitiesHelper.shouldAdsBeDisplayed() && nativeGamAdsAuthorized && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation()!!.isGoogleAdsAuthorised,
                application.appExecutors
            ) as T
        }
    }
}
