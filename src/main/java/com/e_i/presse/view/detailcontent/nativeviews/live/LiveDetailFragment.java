/*
 * Shows a live article in the native detail list and, while the live is ongoing and the page is
 * visible, reloads it every 30 seconds. A Handler posts refreshRunnable, which asks the view model
 * to refresh. The view model's content LiveData reports the final result, and the observer
 * schedules the next reload from that content. The loop therefore continues only while each reload
 * reaches a final state. onPause and a false visibility hint cancel the pending post. onResume and
 * a true hint schedule it again.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;

/**
 * Fragment for Live
 */

public class LiveDetailFragment extends NativeContentDetailFragment<LiveDetailFragment.Listener,
        LiveDetailFragmentViewModel>  implements NativeAdapter.Listener, NativeAdapter.Provider {

    /**
     * 30 * 1000 = 30,000 ms between the end of one reload and the start of the next.
     */
    private static final int REFRESH_TIMEOUT_IN_MILLISECONDS = 30 * 1000;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // If the runnable fires before the view model exists, nothing happens and nothing is
            // rescheduled.
            if (viewModel != null) {
                viewModel.refreshContent(isUserAuthenticated());
            }
        }
    };

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_native_detail_layout;
    }

    @Override
    public LiveDetailFragmentViewModel createViewModel() {
        // The factory requires a Live, so the content passed to this fragment must be a Live or
        // this cast throws ClassCastException.
        final LiveDetailFragmentViewModel.Factory factory = new LiveDetailFragmentViewModel.Factory(BaseApplication.getApplication(), (Live) content, contentList, getUserPath());
        return new ViewModelProvider(this, factory).get(LiveDetailFragmentViewModel.class);
    }

    @Override
    public NativeAdapter getAdapter(final GamAdLoader gamAdLoader, final AdPartnerHelper.Loader partnerAdLoader) {
        // The fragment itself serves as both the adapter's listener and its provider.
        return new LiveAdapter(this, gamAdLoader, this);
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        //do nothing
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @Nullable
    @Override
    public AdPartnerHelper.Loader instantiatePartnerAdLoader() {
        // No partner ad loader is created, which matches the view model's mustDisplayPartnerAds
        // returning false.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null) {
            viewModel.getContentLiveData().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable final ResourceBase<ContentBase> liveResource) {
                    // Intermediate, non-final resources are ignored, so each reload triggers at
                    // most one reschedule.
                    if (liveResource != null && liveResource.isFinal()) {
                        if (liveResource.isSuccess() && (liveResource.getData() != null)) {
                            // On success the GAM ads are refreshed before the next reload is
                            // scheduled from the fresh data. For example, if the fresh data says
                            // the live has ended, no further reload is posted.
                            getGamAdLoader().onRefresh();
                            handleRefresh((Live) liveResource.getData());
                        } else {
                            // On failure or empty data, the previously held content decides the
                            // reschedule, so a transient error keeps polling while that content is
                            // still ONGOING.
                            handleRefresh((Live) viewModel.getContent());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // The pending reload is cancelled before the base pause runs, so no refresh fires while
        // the fragment is paused.
        stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (viewModel != null) {
            // Restarts polling after a pause, using whatever content the view model currently
            // holds.
            handleRefresh((Live) viewModel.getContent());
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewModel != null) {
            handleRefresh((Live) viewModel.getContent());
        } else {
            // A false hint, or a true hint before the view model exists, cancels any pending
            // reload.
            stopRefresh();
        }
    }

    private void handleRefresh(final Live content) {
        // All three conditions are required: visible to the user, content present, and state
        // ONGOING.
        if (getUserVisibleHint() && (content != null) && content.getState() == Live.LiveState.ONGOING) {
            // Removing before posting keeps at most one reload pending. For example, onResume
            // followed by a success callback still leaves only one post, 30 s after the last call.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, REFRESH_TIMEOUT_IN_MILLISECONDS);
        }
    }

    private void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    public interface Listener extends ContentDetailFragmentListener {
    }
}
