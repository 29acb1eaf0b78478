/*
 * Adds a pull-to-refresh layout on top of LoadingFragmentBase. The fragment is the layout's
 * refresh listener while the view exists. In handleLoading it keeps the loading view out of a pull
 * the user started, and it stops the spinner once a load reports a final state.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e_i.presse.core.repository.ResourceBase;

/**
 * Loading fragment with a pull-to-refresh layout (id given by getSwipeRefreshLayout()). A pull
 * calls onRefresh; the spinner stops when a load ends.
 */
public abstract class SwipeRefreshFragmentBase<T extends FragmentBaseListener> extends LoadingFragmentBase<T> implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null before onCreateView and after onDestroyView, so each use checks it first.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;

    public abstract int getSwipeRefreshLayout();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            swipeRefreshLayout = view.findViewById(getSwipeRefreshLayout());
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(this);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the field is cleared, so the layout no longer holds this
        // fragment.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }
        swipeRefreshLayout = null;
        super.onDestroyView();
    }

    @Override
    protected void handleLoading(@Nullable ResourceBase<?> resource) {
        // The pull-to-refresh spinner replaces the loading view while the user is refreshing.
        if (resource != null && resource.isLoading() && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }
        super.handleLoading(resource);
        // Runs after the base class has set the three views, so the spinner stops once the
        // resource reports isFinal.
        if (resource != null && resource.isFinal() && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
