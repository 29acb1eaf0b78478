package com.e_i.presse.core.repository;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.e_i.presse.core.AppExecutors;

/**
 * A value kept locally and refreshed from the network. The local value is read first: when
 * shouldFetch refuses, it is the result (ResourceSuccess, or ResourceNoData when there is none).
 * Otherwise the call's response goes to saveCallResult on the disk thread, the local value is read
 * again and becomes the result if the response was successful; a failed response gives
 * ResourceNetworkError. Build it on the main thread.
 */
public abstract class NetworkBoundResource2<ResultType, RequestType> {
    private final AppExecutors appExecutors;
    private final MediatorLiveData<ResourceBase<ResultType>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource2(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        result.setValue(new ResourceLoading<>());
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork();
            } else {
                result.setValue(data != null ? new ResourceSuccess<>(data) : new ResourceNoData<>());
            }
        });
    }

    private void fetchFromNetwork() {
        LiveData<NetworkResponse<ResultType>> apiResponse = createCall();
        result.addSource(apiResponse, response -> {
            result.removeSource(apiResponse);
            appExecutors.diskIO.execute(() -> {
                if (response != null) saveCallResult(response);
                appExecutors.mainThread.execute(() -> {
                    if (response == null || !response.getSuccessful()) {
                        result.setValue(new ResourceNetworkError<>());
                        return;
                    }
                    LiveData<ResultType> reloaded = loadFromDb();
                    result.addSource(reloaded, data -> {
                        result.removeSource(reloaded);
                        result.setValue(data != null ? new ResourceSuccess<>(data) : new ResourceNoData<>());
                    });
                });
            });
        });
    }

    public LiveData<ResourceBase<ResultType>> asLiveData() {
        return result;
    }

    /** The value kept locally; its LiveData must emit (null when there is none). */
    protected abstract LiveData<ResultType> loadFromDb();

    protected abstract boolean shouldFetch(ResultType data);

    protected abstract LiveData<NetworkResponse<ResultType>> createCall();

    protected abstract void saveCallResult(NetworkResponse<ResultType> item);
}
