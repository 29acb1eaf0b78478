package com.e_i.presse.core.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.webservice.ResultWebService;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;

public abstract class RepositoryBase {
    protected final AppExecutors appExecutors;

    protected RepositoryBase(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
    }

    /**
     * Starts the webservice. The LiveData holds ResourceLoading until it ends, then
     * ResourceSuccess with its result (ResourceNoData when there is none), ResourceNetworkError
     * when there was no network or no server, or ResourceError with the failure's message and code.
     */
    protected <T> LiveData<ResourceBase<T>> startWebService(ResultWebService<T> webservice) {
        MutableLiveData<ResourceBase<T>> liveData = new MutableLiveData<>(new ResourceLoading<>());
        webservice.addListener(new WebServiceListener() {
            @Override
            public void onServiceStarted(WebService ws) {}

            @Override
            public void onServiceFinished(WebService ws) {
                T result = webservice.getResult();
                liveData.setValue(result != null ? new ResourceSuccess<>(result) : new ResourceNoData<>());
            }

            @Override
            public void onError(WebServiceException error, WebService ws) {
                liveData.setValue(error instanceof NetworkException || error instanceof ConnectionException
                        ? new ResourceNetworkError<>()
                        : new ResourceError<>(error.getMessage(), error.getCode()));
            }
        });
        webservice.start();
        return liveData;
    }
}
