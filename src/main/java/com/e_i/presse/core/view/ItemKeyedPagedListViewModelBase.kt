package com.e_i.presse.core.view

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import java.util.Date

/**
 * A paged list of V built from the data source factory that dataSourceBuilder gives, in pages of
 * getPageSize(). setDataSourceFactory replaces the factory, and so the list; pagedListLiveData and
 * the load states keep their observers across replacements.
 */
abstract class ItemKeyedPagedListViewModelBase<K, V, P>(
    dataSourceBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<K, V, P>>,
    private val appExecutors: AppExecutors
) : ViewModel() {
    /** The builder refresh uses; subclasses may give another one. */
    open val dataSourceBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<K, V, P>> = dataSourceBuilder

    val pagedListLiveData = MediatorLiveData<PagedList<V>>()
    val initialLoadState = MediatorLiveData<Event<ResourceBase<*>>>()
    val furtherLoadState = MediatorLiveData<Event<ResourceBase<*>>>()

    lateinit var dataSourceFactory: ItemKeyedDataSourceBase.Factory<K, V, P>
        private set

    /** When the current factory was set. */
    var lastRefresh: Date? = null
        private set

    private var currentPagedList: LiveData<PagedList<V>>? = null

    val pagedList: LiveData<PagedList<V>>?
        get() = pagedListLiveData
    private var initialSource: LiveData<ResourceBase<*>>? = null
    private var furtherSource: LiveData<ResourceBase<*>>? = null

    init {
        // The constructor's builder: an overriding dataSourceBuilder is not initialised yet.
        setDataSourceFactory(dataSourceBuilder)
    }

    abstract fun getPageSize(): Int

    open fun setDataSourceFactory(dataSourceFactoryBuilder: Function<Void, ItemKeyedDataSourceBase.Factory<K, V, P>>?) {
        val factory = dataSourceFactoryBuilder?.apply(null) ?: return
        currentPagedList?.let { pagedListLiveData.removeSource(it) }
        initialSource?.let { initialLoadState.removeSource(it) }
        furtherSource?.let { furtherLoadState.removeSource(it) }

        dataSourceFactory = factory
        val config = PagedList.Config.Builder()
            .setPageSize(getPageSize())
            .setInitialLoadSizeHint(getPageSize())
            .setEnablePlaceholders(false)
            .build()
        currentPagedList = LivePagedListBuilder(factory, config).setFetchExecutor(appExecutors.pagingThread).build().also {
            pagedListLiveData.addSource(it) { list -> pagedListLiveData.value = list }
        }
        initialSource = factory.dataSource.switchMap { it.initialLoadState }.also {
            initialLoadState.addSource(it) { state -> initialLoadState.value = Event(state) }
        }
        furtherSource = factory.dataSource.switchMap { it.furtherLoadState }.also {
            furtherLoadState.addSource(it) { state -> furtherLoadState.value = Event(state) }
        }
        lastRefresh = Date()
    }
}
