/*
 * Feeds numbered pages from LiveData requests into the paging library. loadInitial asks for page 1
 * and loadAfter for the key it is given. Both go through load, which marks a state LiveData as
 * loading and waits for the page's final resource. It then converts that resource on the paging
 * thread, passes the items to a Result that sets the next key, and publishes the resource. The
 * Factory publishes each new source so screens can follow its load states.
 */
package com.e_i.presse.core.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.e_i.presse.core.AppExecutors;

import java.util.Collections;
import java.util.List;

/**
 * Paging by page number, from 1: getPage gives each page's resource and convertSpecificData its
 * items. Paging ends at the first page that is not a success. initialLoadState follows the first
 * page, furtherLoadState the next ones.
 */
public abstract class PageKeyedDataSourceBase<Value, Page> extends PageKeyedDataSource<Integer, Value> {
    protected final boolean isUserAuthenticated;
    protected final AppExecutors appExecutors;
    private final MutableLiveData<ResourceBase> initialLoadState = new MutableLiveData<>();
    private final MutableLiveData<ResourceBase> furtherLoadState = new MutableLiveData<>();

    public PageKeyedDataSourceBase(boolean isUserAuthenticated, AppExecutors appExecutors) {
        this.isUserAuthenticated = isUserAuthenticated;
        this.appExecutors = appExecutors;
    }

    protected abstract LiveData<ResourceBase<Page>> getPage(int pageNumber, int pageSize);

    /**
     * isInitial is true only for page 1.
     */
    protected abstract List<Value> convertSpecificData(Page data, boolean isInitial);

    public LiveData<ResourceBase> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<ResourceBase> getFurtherLoadState() {
        return furtherLoadState;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Value> callback) {
        // Example: page 1 with 20 items sets the next key to 2; an empty page 1 gives null, so
        // nothing follows. The previous key is always null.
        load(1, params.requestedLoadSize, initialLoadState, items -> callback.onResult(items, null, items.isEmpty() ? null : 2));
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Value> callback) {
        // With a null previous key the library does not page backwards; this answer is empty
        // regardless.
        callback.onResult(Collections.emptyList(), null);
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Value> callback) {
        int pageNumber = params.key;
        // Page 2 with items gives next key 3; an empty page, including a failed one, gives null
        // and paging stops.
        load(pageNumber, params.requestedLoadSize, furtherLoadState, items -> callback.onResult(items, items.isEmpty() ? null : pageNumber + 1));
    }

    /**
     * Lets load serve both callback types, which take different next-key arguments.
     */
    private interface Result<Value> {
        void onResult(List<Value> items);
    }

    // The page is asked for and observed on the main thread, and converted on the paging thread.
    private void load(int pageNumber, int pageSize, MutableLiveData<ResourceBase> state, Result<Value> result) {
        // Posted rather than set, as the paging library may call load from a background thread.
        state.postValue(new ResourceLoading<>());
        appExecutors.mainThread.execute(() -> {
            LiveData<ResourceBase<Page>> page = getPage(pageNumber, pageSize);
            // observeForever must be called on the main thread, hence the switch in load.
            page.observeForever(new Observer<ResourceBase<Page>>() {
                @Override
                public void onChanged(ResourceBase<Page> resource) {
                    if (resource == null || !resource.isFinal()) return;
                    // Removed at the first final resource so each page is delivered once.
                    page.removeObserver(this);
                    appExecutors.pagingThread.execute(() -> {
                        List<Value> items = resource.isSuccess() && resource.getData() != null
                                ? convertSpecificData(resource.getData(), pageNumber == 1)
                                : Collections.emptyList();
                        result.onResult(items);
                        // Published after the items are handed over.
                        state.postValue(resource);
                    });
                }
            });
        });
    }

    public abstract static class Factory<Value, Page> extends DataSource.Factory<Integer, Value> {
        protected final boolean isUserAuthenticated;
        protected final AppExecutors appExecutors;
        private final MutableLiveData<PageKeyedDataSourceBase<Value, Page>> dataSource = new MutableLiveData<>();

        public Factory(boolean isUserAuthenticated, AppExecutors appExecutors) {
            this.isUserAuthenticated = isUserAuthenticated;
            this.appExecutors = appExecutors;
        }

        /** The data source in use: a new one after each invalidate. */
        public MutableLiveData<PageKeyedDataSourceBase<Value, Page>> getDataSource() {
            return dataSource;
        }

        @NonNull
        @Override
        public DataSource<Integer, Value> create() {
            PageKeyedDataSourceBase<Value, Page> source = createDataSource();
            // postValue because create may run off the main thread; getDataSource then holds the
            // newest source.
            dataSource.postValue(source);
            return source;
        }

        public abstract PageKeyedDataSourceBase<Value, Page> createDataSource();
    }
}
