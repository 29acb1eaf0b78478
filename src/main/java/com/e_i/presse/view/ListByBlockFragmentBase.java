/*
 * Base fragment for a screen that lists keyword blocks and their items in a RecyclerView, fed by a
 * paged list from a view model. onCreateView builds the ad loader and the subclass's adapter, then
 * onActivityCreated creates the view model and observes its paged list and load states, so the
 * view exists before the view model is made. Adapter clicks arrive as row positions; each handler
 * looks the row up in the view model's current paged list, checks its item type and bounds, and
 * forwards contents, links or keyword blocks to the activity listener. The ad loader follows the
 * fragment's resume, pause, refresh and view destruction.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.CustomBlockItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ListLinkItem;
import com.e_i.presse.repository.portal.items.MoreLinkItem;
import com.e_i.presse.repository.portal.items.PictoLinksItem;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen made of keyword blocks (themed screen, My News), shown by the adapter the subclass
 * creates. Clicks on its rows open the contents, the blocks' lists and links through the listener.
 */
public abstract class ListByBlockFragmentBase<VM extends PagedContentListByBlockViewModelBase> extends SwipeRefreshWithLoaderFragmentBase<ListByBlockFragmentBase.Listener> implements ListByBlockAdapterBase.Listener, ListByBlockAdapterBase.Provider {

    /** What the activity does for the screens made of blocks. */
    public interface Listener extends ContentListFragmentListener {
        /**
         * Opens a block's full list; userHasClickedOnReadMore builds this MenuListContent from a
         * footer's KeywordBlockLayout.
         */
        void userHasClickedOnKeywordBlock(MenuListContent menu);

        /**
         * Receives the link of a more-link row or the chosen link of a picto-links row.
         */
        void userHasClickedOnLinkWithLoadingView(Link link);

        /**
         * Receives the skin key of the link chosen in a list-link header row.
         */
        void userHasClickedOnPortalListLink(String skinKey);
    }

    /**
     * Made in onActivityCreated, so null before it; getItem, refresh and the other users check for
     * that.
     */
    protected VM viewModel;
    protected RecyclerView recyclerView;
    /**
     * Created with the view in onCreateView and cleared in onDestroyView; paged lists that arrive
     * while it is null are not submitted.
     */
    private ListByBlockAdapterBase<?> adapter;
    /**
     * Lives as long as the view: created in onCreateView, destroyed and cleared in onDestroyView.
     */
    private GamAdLoader gamAdLoader;

    /**
     * Called on each onActivityCreated; its result must expose the paged list and both load-state
     * LiveData observed there.
     */
    public abstract VM createViewModel();

    /**
     * Receives the ad loader made just before, so the adapter's ad rows and the fragment's
     * lifecycle calls share one loader.
     */
    public abstract ListByBlockAdapterBase<?> createAdapter(GamAdLoader gamAdLoader);

    /**
     * Called by openContent just before the listener is told to open the content.
     */
    public abstract void tagContentOpening(ContentLight content);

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

    /**
     * The adapter handed to the Provider side; null once the view has been destroyed.
     */
    @Override
    public ListByBlockAdapterBase<?> getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The ad loader, adapter and list are set up only when the base class inflated a view; a
        // recreated view gets a fresh loader and adapter.
        if (view != null) {
            gamAdLoader = new GamAdLoader(getContext());
            adapter = createAdapter(gamAdLoader);
            recyclerView = view.findViewById(R.id.content_list_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        // The user path is set whether or not a view was made, and openContent passes it on to the
        // listener.
        setUserPath(UserPath.LIST);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new view model per call; its LiveData are observed with the view's lifecycle, so
        // observers go away with the view and are added again for the next one.
        viewModel = createViewModel();
        // The unchecked cast lets submitList be called on the wildcard-typed adapter; the null
        // check covers the adapter being cleared in onDestroyView.
        viewModel.getPagedListLiveData().observe(getViewLifecycleOwner(), (PagedList<ItemBase> items) -> {
            if (adapter != null) {
                ((ListByBlockAdapterBase<ListByBlockAdapterBase.Listener>) adapter).submitList(items);
            }
        });
        // Initial and further load states are watched by separate observers from the base class.
        viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
        viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the references are dropped and before the base class
        // tears down the view.
        if (gamAdLoader != null) {
            gamAdLoader.onDestroy();
        }
        // Clearing these lets the old view and adapter be collected, and makes later calls find no
        // adapter or list.
        gamAdLoader = null;
        adapter = null;
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad loader resumes after the fragment does and pauses before it.
        if (gamAdLoader != null) gamAdLoader.onResume();
    }

    @Override
    public void onPause() {
        if (gamAdLoader != null) gamAdLoader.onPause();
        super.onPause();
    }

    /** Loads the screen again when the view model says so; true when it does. */
    public boolean refresh(boolean force) {
        // The view model decides whether a reload happens; only then are the ads refreshed too.
        // force is true for a swipe and false when the page becomes visible, so the view model may
        // decline the second case.
        if (viewModel != null && viewModel.refresh(force)) {
            if (gamAdLoader != null) gamAdLoader.onRefresh();
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // A swipe always asks for a forced reload.
        refresh(true);
    }

    @Override
    protected void handleLoading(@Nullable com.e_i.presse.core.repository.ResourceBase<?> resource) {
        super.handleLoading(resource);
        // Only a successful load marks the first page as loaded; a null or failed resource leaves
        // the view model untouched.
        if (resource != null && resource.isSuccess() && viewModel != null) {
            viewModel.firstPageHasBeenLoaded();
        }
    }

    @Override
    public void handleAnalyticsTag() {
        // Tags only while the page is visible to the user and once the view model exists.
        if (getUserVisibleHint() && viewModel != null) {
            viewModel.tagScreenView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible tags the screen and asks for a non-forced reload; becoming hidden adds
        // nothing to the base class.
        if (isVisibleToUser) {
            handleAnalyticsTag();
            refresh(false);
        }
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getAvailableWidth() {
        // Width in dp: the list's measured width, or the screen width before the list is measured.
        // Example: a measured 1080 px at density 2.625 gives 411 dp after truncation.
        float density = getResources().getDisplayMetrics().density;
        int width = recyclerView != null && recyclerView.getMeasuredWidth() != 0 ? recyclerView.getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width / density);
    }

    @Nullable
    protected ItemBase getItem(int position) {
        // Null for any position outside the current paged list, or when no view model or list
        // exists yet.
        List<ItemBase> items = viewModel != null ? viewModel.getPagedListLiveData().getValue() : null;
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The contents of the top-level rows, in order. */
    private List<ContentLight> getContents() {
        // Only ContentItem rows count, so the index passed on refers to this list, not to adapter
        // positions. Example: rows [header, content A, ad, content B] give [A, B], and a click on
        // B opens index 1.
        List<ContentLight> contents = new ArrayList<>();
        List<ItemBase> items = viewModel != null ? viewModel.getPagedListLiveData().getValue() : null;
        if (items != null) {
            for (ItemBase item : items) {
                if (item instanceof ContentItem) contents.add(((ContentItem) item).getContent());
            }
        }
        return contents;
    }

    private void openContent(ContentLight content, List<ContentLight> contents) {
        // Nothing happens without a content or an attached listener, and the tag is sent only when
        // the listener will get the click.
        if (content != null && listener != null) {
            tagContentOpening(content);
            // The position is found by equality in the list passed in, so it is relative to that
            // list.
            listener.userHasClickedOnContent(contents, contents.indexOf(content), getUserPath());
        }
    }

    @Nullable
    private ContentLight getFolderContent(int position, int subPosition) {
        ItemBase item = getItem(position);
        // Only content rows with a folder have sub-items; the bounds check on subPosition makes a
        // stale click return null.
        if (item instanceof ContentItem && ((ContentItem) item).getContent().getFolder() != null) {
            List<ContentLight> folderItems = ((ContentItem) item).getContent().getFolder().getItems();
            return subPosition >= 0 && subPosition < folderItems.size() ? folderItems.get(subPosition) : null;
        }
        return null;
    }

    @Override
    public void userHasClickedOnContent(int position) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem) {
            openContent(((ContentItem) item).getContent(), getContents());
        }
    }

    @Override
    public void userHasClickedOnFolderContent(int position, int relatedPosition) {
        ContentLight content = getFolderContent(position, relatedPosition);
        if (content != null) {
            // The listener gets the folder's items without null entries, so the index counts only
            // those. Example: folder [A, null, B] and sub-position 2 give content B, list [A, B]
            // and index 1.
            List<ContentLight> folderItems = new ArrayList<>();
            // The cast holds because getFolderContent returned a content only for a ContentItem at
            // this position.
            for (ContentLight folderItem : ((ContentItem) getItem(position)).getContent().getFolder().getItems()) {
                if (folderItem != null) folderItems.add(folderItem);
            }
            openContent(content, folderItems);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int position, int relatedPosition, boolean wantToAddToReadLater) {
        // wantToAddToReadLater is not passed on; the listener receives only the content.
        ContentLight content = getFolderContent(position, relatedPosition);
        if (content != null && listener != null) {
            listener.userHasClickedOnReadLaterButton(content);
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int position) {
        ItemBase item = getItem(position);
        if (item instanceof ContentItem && ((ContentItem) item).getContent().getFolder() != null && listener != null) {
            listener.userHasClickedOnFolderReadMore(((ContentItem) item).getContent().getFolder().getReadMoreUrl());
        }
    }

    @Override
    public void userHasClickedOnReadMore(int position) {
        ItemBase item = getItem(position);
        // Only the footer of a keyword block opens a list; the MenuListContent has an empty key
        // and no dates, and takes the block's title and relative URL.
        if (item instanceof BlockFooterItem && ((BlockFooterItem) item).getBlockLayout() instanceof KeywordBlockLayout && listener != null) {
            KeywordBlockLayout block = (KeywordBlockLayout) ((BlockFooterItem) item).getBlockLayout();
            listener.userHasClickedOnKeywordBlock(new MenuListContent("", block.getTitle(), null, null, block.getRelativeUrl()));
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
    public void userHasClickedOnLink(String link) {
        if (listener != null) listener.userHasClickedOnLink(link);
    }

    @Override
    public void userHasClickedOnLink(int position, Integer linkPosition) {
        ItemBase item = getItem(position);
        Link link = null;
        // A more-link row carries one link; a picto-links row carries several, picked by
        // linkPosition, and a null or out-of-range linkPosition opens nothing.
        if (item instanceof MoreLinkItem) {
            link = ((MoreLinkItem) item).getLink();
        } else if (item instanceof PictoLinksItem && linkPosition != null && linkPosition >= 0 && linkPosition < ((PictoLinksItem) item).getLinks().size()) {
            link = ((PictoLinksItem) item).getLinks().get(linkPosition);
        }
        if (link != null && listener != null) {
            listener.userHasClickedOnLinkWithLoadingView(link);
        }
    }

    @Override
    public void userHasClickedOnListLink(int position, int relatedPosition) {
        ItemBase item = getItem(position);
        List<ListLinkItem> links = null;
        // Both header kinds carry links; the chosen link's skin key is sent, and an out-of-range
        // relatedPosition sends nothing.
        if (item instanceof BlockListLinkHeaderItem) {
            links = ((BlockListLinkHeaderItem) item).getLinks();
        } else if (item instanceof ListLinkHeaderItem) {
            links = ((ListLinkHeaderItem) item).getLinks();
        }
        if (links != null && relatedPosition >= 0 && relatedPosition < links.size() && listener != null) {
            listener.userHasClickedOnPortalListLink(links.get(relatedPosition).getLink().getSkinKey());
        }
    }

    @Override
    public void userHasClickedOnGenericModule(String title, String ctaLabel, String ctaLink, int position) {
        // Only the CTA link goes to the listener; title, label and position are not passed on.
        if (listener != null) listener.userHasClickedOnGenericModule(ctaLink);
    }

    @Override
    public void userHasClickedOnGoToLibra(String editionRelativeBaseUrl) {
        if (listener != null) listener.userHasClickedOnGoToLibra(editionRelativeBaseUrl);
    }

    /** A content of a custom block (gallery, magazine): subPosition in the block at position. */
    public void userHasClickedOnCustomContent(int subPosition, int position) {
        // Arguments come sub-position first; openContent gets the block's own contents, so the
        // index is within the block.
        ItemBase item = getItem(position);
        if (item instanceof CustomBlockItem && ((CustomBlockItem) item).getContentLights() != null) {
            List<ContentLight> contents = ((CustomBlockItem) item).getContentLights();
            if (subPosition >= 0 && subPosition < contents.size()) openContent(contents.get(subPosition), contents);
        }
    }

    public void userHasClickedOnCustomReadLater(int subPosition, int position, boolean isSelected) {
        ItemBase item = getItem(position);
        // isSelected is not passed on; the listener receives only the content at subPosition.
        if (item instanceof CustomBlockItem && ((CustomBlockItem) item).getContentLights() != null && listener != null) {
            List<ContentLight> contents = ((CustomBlockItem) item).getContentLights();
            if (subPosition >= 0 && subPosition < contents.size()) listener.userHasClickedOnReadLaterButton(contents.get(subPosition));
        }
    }

    /**
     * Does nothing in this class.
     */
    public void userHasScrolled(int subPosition, int position) {
    }
}
