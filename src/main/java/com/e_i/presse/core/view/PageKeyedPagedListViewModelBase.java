/*
 * Exposes three MediatorLiveData outputs that stay the same objects for the view model's whole
 * life, while each setDataSourceFactory call swaps the LiveData sources feeding them. Observers
 * attach once through the getters. The paged list comes from a LivePagedListBuilder that fetches
 * on the paging thread. The two load-state streams follow whichever data source the factory
 * currently publishes, and each state arrives wrapped in a fresh Event.
 */
package com.e_i.presse.core.view;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;

import kotlin.jvm.functions.Function1;

/**
 * A paged list of Value built from the data source factory that the builder gives, in pages of
 * getPageSize(). setDataSourceFactory replaces the factory, and so the list; the paged list and the
 * load states keep their observers across replacements.
 */
public abstract class PageKeyedPagedListViewModelBase<Value, Page> extends ViewModel {
    private final AppExecutors appExecutors;
    private final MediatorLiveData<PagedList<Value>> pagedListLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Event<ResourceBase>> initialLoadState = new MediatorLiveData<>();
    private final MediatorLiveData<Event<ResourceBase>> furtherLoadState = new MediatorLiveData<>();
    private PageKeyedDataSourceBase.Factory<Value, Page> dataSourceFactory;
    /**
     * The current sources are kept only so that the next setDataSourceFactory call can detach them
     * before adding new ones.
     */
    private LiveData<PagedList<Value>> pagedList;
    private LiveData<ResourceBase> initialSource;
    private LiveData<ResourceBase> furtherSource;

    public PageKeyedPagedListViewModelBase(Function<Void, PageKeyedDataSourceBase.Factory<Value, Page>> dataSourceBuilder, AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        // This runs during construction, before a subclass's own field initialisers, so
        // getPageSize must not read the subclass's fields.
        setDataSourceFactory(dataSourceBuilder);
    }

    public abstract int getPageSize();

    public LiveData<PagedList<Value>> getPagedListLiveData() {
        return pagedListLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<Event<ResourceBase>> getFurtherLoadState() {
        return furtherLoadState;
    }

    public PageKeyedDataSourceBase.Factory<Value, Page> getDataSourceFactory() {
        return dataSourceFactory;
    }

    public void setDataSourceFactory(Function<Void, PageKeyedDataSourceBase.Factory<Value, Page>> dataSourceFactoryBuilder) {
        // A null builder, or a builder that returns null, leaves the current factory, list and
        // sources untouched.
        PageKeyedDataSourceBase.Factory<Value, Page> factory = dataSourceFactoryBuilder != null ? dataSourceFactoryBuilder.apply(null) : null;
        if (factory == null) return;
        // The old sources are detached first so the previous list and data source stop writing
        // into the outputs once the new ones are added.
        if (pagedList != null) pagedListLiveData.removeSource(pagedList);
        if (initialSource != null) initialLoadState.removeSource(initialSource);
        if (furtherSource != null) furtherLoadState.removeSource(furtherSource);

        dataSourceFactory = factory;
        // The initial load hint equals the page size, so a size of 20 asks for 20 items first and
        // then 20 per page; without placeholders, the list holds only loaded items.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(getPageSize())
                .setInitialLoadSizeHint(getPageSize())
                .setEnablePlaceholders(false)
                .build();
        pagedList = new LivePagedListBuilder<>(factory, config).setFetchExecutor(appExecutors.pagingThread).build();
        // Each list is forwarded as is; source callbacks run on the main thread, where setValue is
        // allowed.
        pagedListLiveData.addSource(pagedList, pagedListLiveData::setValue);
        Function1<PageKeyedDataSourceBase<Value, Page>, LiveData<ResourceBase>> initial = PageKeyedDataSourceBase::getInitialLoadState;
        // switchMap follows factory.getDataSource(): whenever it emits a new data source, the
        // states come from that one and the old one's stream is dropped.
        initialSource = Transformations.switchMap(factory.getDataSource(), initial);
        // Each state gets a new Event, so a consumer reading contentIfNotHandled acts on it once,
        // even after observing again.
        initialLoadState.addSource(initialSource, state -> initialLoadState.setValue(new Event<>(state)));
        Function1<PageKeyedDataSourceBase<Value, Page>, LiveData<ResourceBase>> further = PageKeyedDataSourceBase::getFurtherLoadState;
        furtherSource = Transformations.switchMap(factory.getDataSource(), further);
        furtherLoadState.addSource(furtherSource, state -> furtherLoadState.setValue(new Event<>(state)));
    }
}
