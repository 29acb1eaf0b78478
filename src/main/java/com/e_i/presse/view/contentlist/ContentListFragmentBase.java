/*
 * Shows a view model's paged list in a recycler view with a GamAdLoader and a partner ad loader,
 * and turns adapter callbacks, which carry positions, into listener calls carrying contents or
 * links. Positions are resolved against the paged list's current value through getItem, which
 * returns null when out of range, so a stale position ends in a no-op. The ad loaders and adapter
 * live from onCreateView to onDestroyView, while the view model is created later, in
 * onActivityCreated. Visibility, pull-to-refresh, lifecycle and configuration events are forwarded
 * to the ad loaders; subclasses supply the view model, the opening tag and the send-back check.
 */
package com.e_i.presse.view.contentlist;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ListLinkItem;
import com.e_i.presse.repository.portal.items.PictoLinksItem;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of contents (keyword, latest contents, entity) with its ads. Subclasses create the
 * view model and may send the user back when there is nothing to show.
 */
public abstract class ContentListFragmentBase<VM extends ContentListFragmentViewModelBase> extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> implements ContentListAdapter.Listener, ContentListAdapter.Provider {
    /**
     * Null until onActivityCreated, so methods reachable earlier check it first.
     */
    protected VM viewModel;
    protected RecyclerView recyclerView;
    private ContentListAdapter adapter;
    private GamAdLoader gamAdLoader;
    private AdPartnerHelper.Loader partnerAdLoader;

    public abstract void checkIfUserShouldBeSentBack();

    public abstract VM createViewModel();

    public abstract void tagContentOpening(ContentLight contentLight);

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_content_list;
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
    public ContentListAdapter getAdapter() {
        return adapter;
    }

    public AdPartnerHelper.Loader getPartnerAdLoader() {
        return partnerAdLoader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // Both ad loaders are rebuilt with each view and destroyed in onDestroyView.
            gamAdLoader = new GamAdLoader(getContext());
            partnerAdLoader = AdPartnerHelper.INSTANCE.getLoader(getContext(), AdPartnerHelper.Mode.LIST);
            adapter = new ContentListAdapter(gamAdLoader, partnerAdLoader, this, this);
            recyclerView = view.findViewById(R.id.content_list_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            // The partner loader gets the recycler view only once the adapter is attached to it.
            partnerAdLoader.setRecyclerView(recyclerView);
        }
        // Runs even when no view was created.
        setUserPath(UserPath.LIST);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // checkIfUserShouldBeSentBack runs on the new view model before any observer is
        // registered.
        viewModel = createViewModel();
        checkIfUserShouldBeSentBack();
        viewModel.getPagedList().observe(getViewLifecycleOwner(), items -> {
            if (adapter != null) adapter.submitList(items);
        });
        viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
        viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
    }

    @Override
    public void onDestroyView() {
        gamAdLoader.onDestroy();
        partnerAdLoader.onDestroy();
        // Dropped after their onDestroy calls, so nothing tied to the destroyed view is held; the
        // null checks in the other methods rely on this.
        gamAdLoader = null;
        partnerAdLoader = null;
        adapter = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gamAdLoader != null) gamAdLoader.onResume();
    }

    @Override
    public void onPause() {
        // Ads are paused before the fragment itself.
        if (gamAdLoader != null) gamAdLoader.onPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (gamAdLoader != null) gamAdLoader.onConfigurationChanged(newConfig);
        if (partnerAdLoader != null) partnerAdLoader.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a non-forced refresh runs and page 1 is tagged.
        if (isVisibleToUser) {
            refresh(false);
            handleAnalyticsTag();
        }
    }

    private void refresh(boolean force) {
        // The ad loaders refresh only when the view model reports that it did refresh.
        if (viewModel != null && viewModel.refresh(force)) {
            if (gamAdLoader != null) gamAdLoader.onRefresh();
            if (partnerAdLoader != null) partnerAdLoader.onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        refresh(true);
    }

    @Override
    public void handleAnalyticsTag() {
        if (getUserVisibleHint() && viewModel != null) {
            // Page 1 when shown; later pages are tagged as their first content binds.
            viewModel.tagPage(1);
        }
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public int getAvailableWidth() {
        // Result in dp: the measured recycler width, or the screen width before layout. Example:
        // 1080 px at density 2.75 gives 392.7, truncated to 392.
        float density = getResources().getDisplayMetrics().density;
        int width = recyclerView != null && recyclerView.getMeasuredWidth() != 0 ? recyclerView.getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width / density);
    }

    @Nullable
    private ItemBase getItem(int position) {
        List<ItemBase> items = viewModel != null ? viewModel.getPagedList().getValue() : null;
        // Null for a position out of range, before the view model exists, or while the list has no
        // value.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private void openContent(ContentLight content, List<ContentLight> contents) {
        if (content != null && listener != null) {
            tagContentOpening(content);
            // Callers pass a list that holds content, so indexOf gives its index within that list.
            listener.userHasClickedOnContent(contents, contents.indexOf(content), getUserPath());
        }
    }

    @Nullable
    private List<ContentLight> getFolderItems(int position) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem && ((ContentItem) item).getContent().getFolder() != null) {
            List<ContentLight> contents = new ArrayList<>();
            for (ContentLight content : ((ContentItem) item).getContent().getFolder().getItems()) {
                if (content != null) contents.add(content);
            }
            return contents;
        }
        return null;
    }

    @Override
    public void firstContentOfPageHasBeenBound(int adapterPosition) {
        ItemBase item = getItem(adapterPosition);
        // Tags only while the page is visible.
        if (item instanceof ContentItem && viewModel != null && getUserVisibleHint()) {
            viewModel.tagPage(((ContentItem) item).getPageNumber());
        }
    }

    @Override
    public void userHasClickedOnContent(int position) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem) {
            List<ContentLight> contents = new ArrayList<>();
            // The opened list holds only content rows, skipping ads and other items, so the index
            // passed counts contents rather than adapter positions.
            for (ItemBase listItem : viewModel.getPagedList().getValue()) {
                if (listItem instanceof ContentItem) contents.add(((ContentItem) listItem).getContent());
            }
            openContent(((ContentItem) item).getContent(), contents);
        }
    }

    @Override
    public void userHasClickedOnFolderContent(int adapterPosition, int parentPosition) {
        // Here parentPosition is the row and adapterPosition the index inside the folder;
        // userHasClickedOnFolderReadLater uses its two names the other way round.
        List<ContentLight> contents = getFolderItems(parentPosition);
        if (contents != null && adapterPosition >= 0 && adapterPosition < contents.size()) {
            openContent(contents.get(adapterPosition), contents);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int position, int adapterPosition, boolean isReadLater) {
        List<ContentLight> contents = getFolderItems(adapterPosition);
        if (contents != null && position >= 0 && position < contents.size() && listener != null) {
            listener.userHasClickedOnReadLaterButton(contents.get(position));
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int adapterPosition) {
        ItemBase item = getItem(adapterPosition);
        if (item instanceof ContentItem && ((ContentItem) item).getContent().getFolder() != null && listener != null) {
            listener.userHasClickedOnFolderReadMore(((ContentItem) item).getContent().getFolder().getReadMoreUrl());
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position, boolean wantToAddToReadLater) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem && listener != null) {
            listener.userHasClickedOnReadLaterButton(((ContentItem) item).getContent());
        }
    }

    @Override
    public void userHasClickedOnLink(int position, Integer linkPosition) {
        ItemBase item = getItem(position);
        // A null linkPosition or an index outside the row's links does nothing.
        if (item instanceof PictoLinksItem && linkPosition != null && listener != null) {
            List<Link> links = ((PictoLinksItem) item).getLinks();
            if (linkPosition >= 0 && linkPosition < links.size()) listener.userHasClickedOnLink(links.get(linkPosition));
        }
    }

    @Override
    public void userHasClickedOnListLink(int position, int relatedPosition) {
        ItemBase item = getItem(position);
        if (item instanceof ListLinkHeaderItem) {
            List<ListLinkItem> links = ((ListLinkHeaderItem) item).getLinks();
            // Only a listener that also implements ListByBlockFragmentBase.Listener is called,
            // with the link's skin key.
            if (relatedPosition >= 0 && relatedPosition < links.size() && listener instanceof ListByBlockFragmentBase.Listener) {
                ((ListByBlockFragmentBase.Listener) listener).userHasClickedOnPortalListLink(links.get(relatedPosition).getLink().getSkinKey());
            }
        }
    }

    @Override
    public void userHasClickedOnGenericModule(String title, String ctaLabel, String ctaLink, int position) {
        // Only ctaLink is passed on; title, label and position stay here.
        if (listener != null) listener.userHasClickedOnGenericModule(ctaLink);
    }

    @Override
    public void userHasClickedOnGoToLibra(String editionRelativeBaseUrl) {
        // The opening is tagged even when no listener is set.
        if (viewModel != null) viewModel.tagLibraMemoriaOpening();
        if (listener != null) listener.userHasClickedOnGoToLibra(editionRelativeBaseUrl);
    }
}
