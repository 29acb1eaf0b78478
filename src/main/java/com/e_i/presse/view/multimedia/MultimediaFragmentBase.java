/*
 * Shows a paged list of multimedia items in a vertical RecyclerView and passes the user's clicks
 * on to the host listener. A subclass supplies the navigation menu and the adapter. onCreateView
 * builds the adapter and list, and onActivityCreated then makes a fragment-scoped view model from
 * the menu and feeds its paged list and load states into that adapter. The click handlers look
 * items up by position in the view model's current paged list. onDestroyView drops the view
 * references.
 */
package com.e_i.presse.view.multimedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.navigation.ContentListNavigation;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.multimedia.viewholder.MultimediaViewHolderBase;

import java.util.ArrayList;
import java.util.List;

abstract public class MultimediaFragmentBase extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> implements MultimediaViewHolderBase.Listener {

    /**
     * Created in onActivityCreated, so it is null before then; the public methods check for that.
     */
    protected MultimediaFragmentViewModel viewModel;

    /**
     * Built in onCreateView by the subclass and set to null in onDestroyView.
     */
    protected PagedListWithLoaderAdapterBase<ItemBase> adapter;
    private RecyclerView recyclerView;

    /**
     * Passed to the view model factory, so it decides which view model data this fragment is bound
     * to.
     */
    abstract public ContentListNavigation getMenu();

    @Override
    public PagedListWithLoaderAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Called each time the view is created, so every new view gets a fresh adapter.
     */
    abstract public PagedListWithLoaderAdapterBase<ItemBase> buildAdapter();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_multimedia_layout;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout_multimedia;
    }

    @Override
    public void handleAnalyticsTag() {
        // do nothing
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //--- Factory
        MultimediaFragmentViewModel.Factory factory = new MultimediaFragmentViewModel.Factory(BaseApplication.getApplication(), getMenu());
        //--- Fragment Scope ViewModel Provider
        viewModel = new ViewModelProvider(this, factory).get(MultimediaFragmentViewModel.class);

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // never reach the adapter after it is set to null.
        if (getViewLifecycleOwner() != null) {
            // Each emitted PagedList replaces the adapter's list, and a null emission is ignored.
            viewModel.getPagedList().observe(getViewLifecycleOwner(), new Observer<PagedList<ItemBase>>() {
                @Override
                public void onChanged(@Nullable PagedList<ItemBase> contents) {
                    if (contents != null) {
                        adapter.submitList(contents);
                    }
                }
            });

            // Load states for the first page and for later pages are observed separately.
            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
            viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View returnedView = super.onCreateView(inflater, container, savedInstanceState);

        if (returnedView != null) {
            //--- I create and setup adapter
            adapter = buildAdapter();

            recyclerView = returnedView.findViewById(R.id.content_list_recyclerview_multimedia);
            //--- I initialize the recyclerView
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // The path recorded here is the one passed to the listener when content is opened.
        setUserPath(UserPath.LIST);

        return returnedView;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so these references are cleared to stop it holding on
        // to a destroyed view.
        adapter = null;
        recyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A swipe refresh always counts as coming from a scroll gesture.
        refreshContents(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //--- If the fragment is the visible fragment, I tag the screen view
        if (getUserVisibleHint() && viewModel != null) {
            // Only the visible fragment is tagged when it resumes.
            viewModel.tagMultimediaScreenView(1);
        }
    }

    public void refreshContents(boolean fromScrollGesture) {
        //--- I refresh the contents
        if (viewModel != null) {
            // The authentication state is read at refresh time rather than being cached.
            viewModel.refreshContents(isUserAuthenticated(), fromScrollGesture);
        }
    }

    @Override
    public void scrollFragmentToTop() {
        //--- I scroll the recyclerView to top
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void tagContentOpening(int position, ContentType contentType) {
        List<ItemBase> currentList = viewModel != null ? viewModel.getPagedList().getValue() : null;
        // The index check skips stale positions: with 5 items, position 5 or -1 does nothing. It
        // also covers a list that has not been emitted yet.
        if (currentList != null && currentList.size() > 0 && position >= 0 && position < currentList.size()) {
            ItemBase item = currentList.get(position);
            if (item instanceof ContentItem) {
                viewModel.tagContentOpening(((ContentItem) item).getContent(), contentType);
            }
        }
    }

    public void userHasClickedOnContent(int position) {
        List<ItemBase> currentList = viewModel != null ? viewModel.getPagedList().getValue() : null;
        if (currentList != null && currentList.size() > 0 && position >= 0 && position < currentList.size()) {
            ItemBase pressedItem = currentList.get(position);
            if (pressedItem != null && pressedItem instanceof ContentItem) {
                // Only content entries are gathered, and the index is recomputed among them. For
                // example, with [other, C1, C2, other, C3], a click at position 4 sends [C1, C2,
                // C3] with index 2. indexOf returns the first equal content if duplicates exist.
                List<ContentLight> contentList = new ArrayList<>();
                for (Object object : currentList) {
                    if (object instanceof ContentItem) {
                        contentList.add(((ContentItem) object).getContent());
                    }
                }
                if(listener != null)
                {
                    listener.userHasClickedOnContent(contentList, contentList.indexOf(((ContentItem) pressedItem).getContent()), getUserPath());
                }
            }
        }
    }

    /**
     * Multimedia clicks take the same path as ordinary content clicks.
     */
    public void userHasClickedOnMultimediaContent(int position)
    {
        this.userHasClickedOnContent(position);
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean isAdded) {
        List<ItemBase> currentList = viewModel != null ? viewModel.getPagedList().getValue() : null;
        if (currentList != null && currentList.size() > 0 && position >= 0 && position < currentList.size()) {
            ItemBase item = currentList.get(position);
            if (item instanceof ContentItem) {
                ContentLight content = ((ContentItem) item).getContent();

                // The listener is told about the content, and then the click is tagged with
                // whether the item was added or removed.
                listener.userHasClickedOnReadLaterButton(content);
                viewModel.tagClickOnReadLaterButton(content, isAdded);
            }
        }
    }
}
