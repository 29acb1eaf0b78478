/*
 * Bridges LiveData page requests to the paging library's item-keyed callbacks. loadInitial and
 * loadAfter both go through load, which marks its state LiveData as loading, asks for the page on
 * the main thread and waits for a final resource. It then converts that resource on the paging
 * thread, hands the items to the callback and publishes the resource. The Factory builds each
 * source through createDataSource and publishes it, so screens can reach the current source's load
 * states.
 */
package com.e_i.presse.core.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.ItemKeyedDataSource;

import com.e_i.presse.core.AppExecutors;

import java.util.Collections;
import java.util.List;

/**
 * Paging keyed by the last item: getKeyFromValue reads the key from it, hasMorePagesToLoad says
 * whether a page follows that key, getPage gives the page's resource (a null key for the first)
 * and convertSpecificData its items. Paging ends at the first page that is not a success.
 * initialLoadState follows the first page, furtherLoadState the next ones.
 */
public abstract class ItemKeyedDataSourceBase<Key, Value, Page> extends ItemKeyedDataSource<Key, Value> {
    protected final boolean isUserAuthenticated;
    protected final AppExecutors appExecutors;
    private final MutableLiveData<ResourceBase> initialLoadState = new MutableLiveData<>();
    private final MutableLiveData<ResourceBase> furtherLoadState = new MutableLiveData<>();

    public ItemKeyedDataSourceBase(boolean isUserAuthenticated, AppExecutors appExecutors) {
        this.isUserAuthenticated = isUserAuthenticated;
        this.appExecutors = appExecutors;
    }

    /**
     * isInitial is true only for the page that loadInitial requests.
     */
    protected abstract List<Value> convertSpecificData(Page data, boolean isInitial);

    protected abstract Key getKeyFromValue(Value value);

    /**
     * lastKey is null for the first page, else the key of the last item loaded.
     */
    protected abstract LiveData<ResourceBase<Page>> getPage(Key lastKey, int pageSize);

    /**
     * Consulted before each later page; false ends paging without calling getPage.
     */
    protected abstract boolean hasMorePagesToLoad(Key lastKey);

    public LiveData<ResourceBase> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<ResourceBase> getFurtherLoadState() {
        return furtherLoadState;
    }

    @NonNull
    @Override
    public Key getKey(@NonNull Value item) {
        return getKeyFromValue(item);
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Key> params, @NonNull LoadInitialCallback<Value> callback) {
        load(null, params.requestedLoadSize, true, initialLoadState, callback);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Key> params, @NonNull LoadCallback<Value> callback) {
        // Paging only runs forward, so earlier items are always an empty list.
        callback.onResult(Collections.emptyList());
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Key> params, @NonNull LoadCallback<Value> callback) {
        if (hasMorePagesToLoad(params.key)) {
            load(params.key, params.requestedLoadSize, false, furtherLoadState, callback);
        } else {
            // An empty result tells the paging library the list has ended.
            callback.onResult(Collections.emptyList());
        }
    }

    // The page is asked for and observed on the main thread, and converted on the paging thread.
    private void load(Key key, int pageSize, boolean isInitial, MutableLiveData<ResourceBase> state, LoadCallback<Value> callback) {
        // postValue, since the paging library may call load off the main thread.
        state.postValue(new ResourceLoading<>());
        // LiveData.observeForever must be called on the main thread, hence the switch.
        appExecutors.mainThread.execute(() -> {
            LiveData<ResourceBase<Page>> page = getPage(key, pageSize);
            page.observeForever(new Observer<ResourceBase<Page>>() {
                @Override
                public void onChanged(ResourceBase<Page> resource) {
                    if (resource == null || !resource.isFinal()) return;
                    // Detaching here makes the callback fire once per page; a later emission would
                    // otherwise deliver items twice.
                    page.removeObserver(this);
                    appExecutors.pagingThread.execute(() -> {
                        // A failure or missing data gives an empty list, which ends paging.
                        List<Value> items = resource.isSuccess() && resource.getData() != null
                                ? convertSpecificData(resource.getData(), isInitial)
                                : Collections.emptyList();
                        callback.onResult(items);
                        // Posted after onResult, so state observers learn of the outcome once the
                        // items are handed over.
                        state.postValue(resource);
                    });
                }
            });
        });
    }

    public abstract static class Factory<Key, Value, Page> extends DataSource.Factory<Key, Value> {
        protected final boolean isUserAuthenticated;
        protected final AppExecutors appExecutors;
        private final MutableLiveData<ItemKeyedDataSourceBase<Key, Value, Page>> dataSource = new MutableLiveData<>();

        public Factory(boolean isUserAuthenticated, AppExecutors appExecutors) {
            this.isUserAuthenticated = isUserAuthenticated;
            this.appExecutors = appExecutors;
        }

        /** The data source in use: a new one after each invalidate. */
        public MutableLiveData<ItemKeyedDataSourceBase<Key, Value, Page>> getDataSource() {
            return dataSource;
        }

        @NonNull
        @Override
        public DataSource<Key, Value> create() {
            ItemKeyedDataSourceBase<Key, Value, Page> source = createDataSource();
            // postValue because create can run on a background thread; observers then get the
            // source that replaced the invalidated one.
            dataSource.postValue(source);
            return source;
        }

        public abstract ItemKeyedDataSourceBase<Key, Value, Page> createDataSource();
    }
}
