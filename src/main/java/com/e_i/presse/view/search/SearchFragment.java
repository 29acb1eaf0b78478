/*
 * Shows paged search results for the words in the public search field. search must be set before
 * the view is created, since the toolbar label and the view model factory both read it.
 * onCreateView builds the toolbar and adapter, and onActivityCreated wires the view model's paged
 * list and load states to them. Adapter and toolbar callbacks arrive as positions or clicks.
 * getItem turns a position into an item from the view model's current list. Content clicks forward
 * every loaded content plus the clicked one's index to the listener.
 */
package com.e_i.presse.view.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents matching the words searched, paged, under a toolbar showing the words.
 */
public class SearchFragment extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> implements SearchAdapter.SearchAdapterListener, CustomToolbar.Listener {

    /**
     * Read once by the view model factory and on each view creation for the toolbar label; set it
     * before the fragment is attached.
     */
    public String search;

    private SearchFragmentViewModel viewModel;
    private SearchAdapter adapter;
    private RecyclerView recyclerView;
    private CustomToolbar toolbar;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_content_list_with_toolbar;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout;
    }

    @Override
    public SearchAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setListener(this);
            toolbar.setLabelText(search);
            // A new adapter is made for each view, with this fragment receiving its clicks and
            // page-binding callbacks.
            adapter = new SearchAdapter(this);
            recyclerView = view.findViewById(R.id.content_list_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        // Runs even when the base class returned no view.
        setUserPath(UserPath.LIST);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to the fragment, so an existing view model is reused and the
        // factory, with its search words, is only used the first time.
        viewModel = new ViewModelProvider(this, new SearchFragmentViewModel.Factory(BaseApplication.getApplication(), search)).get(SearchFragmentViewModel.class);
        // Observers follow the view lifecycle. adapter is checked because onDestroyView clears it.
        viewModel.getPagedList().observe(getViewLifecycleOwner(), items -> {
            if (adapter != null && items != null) adapter.submitList(items);
        });
        viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
        viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
    }

    @Override
    public void onDestroyView() {
        // The toolbar's listener is detached before the references are dropped, so the released
        // toolbar no longer calls back into this fragment.
        toolbar.setListener(null);
        toolbar = null;
        adapter = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Does nothing when called before onActivityCreated has created the view model.
        if (viewModel != null) viewModel.refreshContents(isUserAuthenticated(), true);
    }

    @Override
    public void handleAnalyticsTag() {
        // Tags page 1, only while the fragment is visible to the user.
        if (getUserVisibleHint() && viewModel != null) viewModel.callAnalyticsHelper(1);
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Returns null before the view model exists, when no list is loaded, or for a position outside
     * the list. This covers the -1 that RecyclerView reports for an item no longer in the adapter.
     */
    @Nullable
    private ItemBase getItem(int position) {
        List<ItemBase> items = viewModel != null ? viewModel.getPagedList().getValue() : null;
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void userHasClickedOnContent(int adapterPosition) {
        ItemBase item = getItem(adapterPosition);
        if (item instanceof ContentItem && listener != null) {
            List<ContentLight> contents = new ArrayList<>();
            // Adapter positions count every item, so the contents are rebuilt from ContentItem
            // entries only and the index is found again with indexOf. For example, with items
            // [other, A, B], a click at position 2 gives contents [A, B] and index 1. viewModel is
            // non-null here because getItem returned an item.
            for (ItemBase listItem : viewModel.getPagedList().getValue()) {
                if (listItem instanceof ContentItem) contents.add(((ContentItem) listItem).getContent());
            }
            ContentLight content = ((ContentItem) item).getContent();
            listener.userHasClickedOnContent(contents, contents.indexOf(content), getUserPath());
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean isSelected) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem && listener != null) {
            listener.userHasClickedOnReadLaterButton(((ContentItem) item).getContent());
            // The listener acts first, then the click is tagged with the button's selected state.
            viewModel.tagClickOnReadLaterButton(((ContentItem) item).getContent(), isSelected);
        }
    }

    @Override
    public void firstContentOfPageHasBeenBound(int position) {
        ItemBase item = getItem(position);
        // hasPositionBeenTagged keeps each position from being tagged twice. The content's page
        // number, not the position, is what gets tagged.
        if (item instanceof ContentItem && !viewModel.hasPositionBeenTagged(position)) {
            viewModel.callAnalyticsHelper(((ContentItem) item).getPageNumber());
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        scrollFragmentToTop();
    }

    @Override
    public void userHasClickedOnRightButton() {
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) listener.userHasClickedOnBackButton();
    }
}
