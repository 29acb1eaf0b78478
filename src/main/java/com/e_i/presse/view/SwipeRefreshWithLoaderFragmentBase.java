package com.e_i.presse.view;

import androidx.lifecycle.Observer;

import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.view.common.ScrollToTopInterface;

/**
 * Pull-to-refresh fragment showing a paged list: while a further page loads, the adapter shows
 * its loader row at the end of the list.
 */
public abstract class SwipeRefreshWithLoaderFragmentBase<T extends FragmentBaseListener> extends SwipeRefreshFragmentBase<T> implements ScrollToTopInterface {

    public abstract PagedListWithLoaderAdapterBase<?> getAdapter();

    /**
     * Observes the state of the further pages, given as a resource or as an event holding one.
     */
    public class FurtherLoadStateObserver implements Observer<Object> {
        @Override
        public void onChanged(Object value) {
            ResourceBase<?> resource = toResource(value);
            PagedListWithLoaderAdapterBase<?> adapter = getAdapter();
            if (resource != null && adapter != null) {
                adapter.setLoaderDisplayed(resource.isLoading());
            }
        }
    }
}
