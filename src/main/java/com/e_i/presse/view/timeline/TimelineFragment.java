/*
 * Displays the timeline screen: a swipe-to-refresh list fed by TimelineFragmentViewModel through
 * TimelineAdapter, plus a text showing the time of the top visible row. onCreateView builds the
 * adapter, the list and the scroll listener. onActivityCreated then gets the view model, observes
 * its contents and initial load state for the view lifecycle, and starts a non-manual refresh, so
 * the adapter must exist before observation begins. A row click gathers every content in the
 * current list and passes it to the listener, and tapping the toolbar scrolls back to the top.
 * onDestroyView detaches the listeners and drops the view references.
 */
package com.e_i.presse.view.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.utils.DateToStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineFragment extends SwipeRefreshFragmentBase<ContentListFragmentListener> implements TimelineAdapterListener, View.OnClickListener {
    private TimelineFragmentViewModel viewModel;

    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private TextView timeTextView;
    private View toolbar;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_timeline_layout;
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
        return R.id.swiperefreshlayout;
    }

    /**
     * Returns true only when the view model exists and reports that it requested data.
     */
    private boolean refreshContents(boolean manuallyRequest) {
        boolean dataHasBeenRequest = false;
        if (viewModel != null && viewModel.refreshContents(manuallyRequest)) {
            dataHasBeenRequest = true;
        }
        return dataHasBeenRequest;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseApplication application = BaseApplication.getApplication();
        TimelineFragmentViewModel.Factory factory = new TimelineFragmentViewModel.Factory(application);
        // The provider is scoped to this fragment, so the same view model instance is reused as
        // long as the fragment's ViewModelStore lives.
        viewModel = new ViewModelProvider(this, factory).get(TimelineFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            viewModel.getContents().observe(getViewLifecycleOwner(), new Observer<List<ItemBase>>() {
                @Override
                public void onChanged(@Nullable List<ItemBase> contentLights) {
                    // submitList hands the new list to ListAdapter, which diffs it against the
                    // current one.
                    adapter.submitList(contentLights);
                }
            });

            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());
        }
        // The screen tag is sent from here only when no refresh was started.
        if (!refreshContents(false)) {
            handleAnalyticsTag();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base returns no view, the adapter, list and listeners stay null.
        if (view != null) {
            adapter = new TimelineAdapter(this);

            timeTextView = view.findViewById(R.id.time_textview);
            toolbar = view.findViewById(R.id.timeline_toolbar);
            toolbar.setOnClickListener(this);

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The cast relies on the LinearLayoutManager installed below.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstItemPosition != RecyclerView.NO_POSITION) {
                        // Reads from the view model's LiveData rather than the adapter, and checks
                        // bounds because the two lists can differ briefly.
                        List<ItemBase> items = viewModel.getContents().getValue();
                        if (items != null && items.size() > 0 && items.size() > firstItemPosition) {
                            ItemBase itemBase = items.get(firstItemPosition);
                            Date date = null;
                            if (itemBase instanceof ContentItem) {
                                ContentLight content = ((ContentItem)itemBase).getContent();
                                // Uses the same date preference as the timeline cell, so the
                                // header time matches the top row.
                                if (content.getPublicationDate() != null) {
                                    date = content.getPublicationDate();
                                } else {
                                    date = content.getDate();
                                }
                            } else if (itemBase instanceof TimelineHeader) {
                                date = ((TimelineHeader)itemBase).getDate();
                            }
                            // When no date is found, the previous time text is kept.
                            if (date != null && timeTextView != null) {
                                timeTextView.setText(DateToStringUtils.getTimeString(date));
                            }
                        }
                    }
                }
            };

            recyclerView = view.findViewById(R.id.timeline_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addOnScrollListener(scrollListener);
        }
        setUserPath(UserPath.LIST);

        return view;
    }

    @Override
    public void onDestroyView() {
        toolbar.setOnClickListener(null);
        // Removes every scroll listener, including the one added in onCreateView.
        recyclerView.clearOnScrollListeners();
        adapter = null;
        timeTextView = null;
        toolbar = null;
        recyclerView = null;
        scrollListener = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A swipe counts as a manual request.
        refreshContents(true);
    }

    @Override
    public void handleAnalyticsTag() {
        // The tag is sent only while the fragment is marked visible and the view model exists.
        if (getUserVisibleHint() && viewModel != null) {
            viewModel.tagScreenView();
        }
    }

    @Override
    public void userHasClickedOnItem(int adapterPosition) {
        List<ItemBase> items = null;
        if (viewModel != null) {
            items = viewModel.getContents().getValue();
        }
        // The bounds check also rejects a position of -1, which a row reports once it is no longer
        // in the adapter.
        if (items != null && items.size() > 0 && adapterPosition >= 0 && adapterPosition < items.size()) {
            ItemBase item = items.get(adapterPosition);
            if (item != null && item instanceof ContentItem) {
                // Separators are left out, so the index passed on refers to this list rather than
                // to the adapter. For example, in [header, c1, header, c2] a click at 3 gives [c1,
                // c2] and index 1.
                List<ContentLight> contentsLight = new ArrayList<>();
                for (Object o : items) {
                    if (o instanceof ContentItem) {
                        contentsLight.add(((ContentItem)o).getContent());
                    }
                }

                if (listener != null) {
                    // indexOf uses equals, so if the same content appears twice, the first
                    // occurrence's index is used.
                    listener.userHasClickedOnContent(contentsLight, contentsLight.indexOf(((ContentItem) item).getContent()), getUserPath());
                    // The opening is tagged only when a listener exists to receive the click.
                    AnalyticsHelper.Timeline.INSTANCE.tagContentOpening(((ContentItem) item).getContent().getUrl());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar is registered with this click listener; comparing IDs guards against
        // any other view.
        if (view.getId() == toolbar.getId()) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
