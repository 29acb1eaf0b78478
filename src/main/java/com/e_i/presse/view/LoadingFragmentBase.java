package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;

/**
 * Fragment whose layout holds a loading view, a no-data view and a network error view (ids given
 * by the subclass). handleLoading shows the one that matches the state of the first load; a tap on
 * the network error view asks the subclass to load again.
 */
public abstract class LoadingFragmentBase<T extends FragmentBaseListener> extends FragmentBase<T> {
    private View loadingView;
    private View noDataView;
    private View networkErrorView;

    public abstract int getLoadingView();

    public abstract int getNoDataView();

    public abstract int getNetworkErrorView();

    public abstract void handleAnalyticsTag();

    public void refreshAfterUserClickOnNetworkError() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            loadingView = view.findViewById(getLoadingView());
            noDataView = view.findViewById(getNoDataView());
            networkErrorView = view.findViewById(getNetworkErrorView());
            if (networkErrorView != null) {
                networkErrorView.setOnClickListener(v -> {
                    setVisibility(networkErrorView, View.GONE);
                    setVisibility(loadingView, View.VISIBLE);
                    refreshAfterUserClickOnNetworkError();
                });
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (networkErrorView != null) {
            networkErrorView.setOnClickListener(null);
        }
        loadingView = null;
        noDataView = null;
        networkErrorView = null;
        super.onDestroyView();
    }

    /**
     * Loading shows the loading view; a success hides all three views and tags the screen; no data
     * and errors show their view.
     */
    protected void handleLoading(@Nullable ResourceBase<?> resource) {
        if (resource == null) {
            return;
        }
        setVisibility(loadingView, resource.isLoading() ? View.VISIBLE : View.GONE);
        setVisibility(noDataView, resource.isNoData() ? View.VISIBLE : View.GONE);
        setVisibility(networkErrorView, resource.isNetworkError() || resource.isError() ? View.VISIBLE : View.GONE);
        if (resource.isSuccess()) {
            handleAnalyticsTag();
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The state of a value that is a resource, or an event holding one. */
    @Nullable
    protected static ResourceBase<?> toResource(Object value) {
        if (value instanceof Event) {
            value = ((Event<?>) value).peekContent();
        }
        return value instanceof ResourceBase ? (ResourceBase<?>) value : null;
    }

    /**
     * Observes the state of the first load, given as a resource or as an event holding one.
     */
    public class InitialLoadStateObserver implements Observer<Object> {
        @Override
        public void onChanged(Object value) {
            handleLoading(toResource(value));
        }
    }
}
