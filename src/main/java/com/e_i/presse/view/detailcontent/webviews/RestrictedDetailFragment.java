/*
 * Shows a restricted content in the web detail screen. It intercepts the paywall's two custom
 * links, subscribe and connect, by the authority of their URL, tags analytics for each and
 * forwards them to the listener. The view count is never incremented. hitPageViewEvent tags the
 * paywall display when the view model allows it. Called before the view model exists, it sets a
 * pending flag, which onActivityCreated checks after calling the base method.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;

/**
 * A content the reader has no access to: its teaser under a paywall whose links lead to the
 * subscription and login screens.
 */
public class RestrictedDetailFragment extends WebContentDetailFragment<RestrictedDetailFragment.Listener, RestrictedDetailFragmentViewModel> {

    /**
     * These keys are compared with the URL authority, so any link whose authority is "subscribe"
     * matches, whatever its scheme and path.
     */
    private static final String SUBSCRIBE_LINK_KEY = "subscribe";
    private static final String CONNECT_LINK_KEY = "connect";

    /**
     * A page view asked for before the view model exists is sent once it does.
     */
    private boolean isPageViewPending = false;

    public interface Listener extends ContentDetailFragmentListener {
    }

    @Override
    public RestrictedDetailFragmentViewModel createViewModel() {
        RestrictedDetailFragmentViewModel.Factory factory = new RestrictedDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getAvailableWidth(), getUserPath(), deviceIsTablet());
        return new ViewModelProvider(this, factory).get(RestrictedDetailFragmentViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPageViewPending) {
            // If the view model is still null here, the call only sets the flag again and waits
            // for a later call.
            hitPageViewEvent();
        }
    }

    @Override
    public boolean hasHandledLink(Uri url) {
        // Any missing piece makes the method report the link as unhandled.
        if (url == null || viewModel == null || viewModel.getContent() == null || listener == null) {
            return false;
        }
        if (SUBSCRIBE_LINK_KEY.equals(url.getAuthority())) {
            // The tag carries the content URL and the paywall kind from the view model, and the
            // same URL goes to the listener.
            AnalyticsHelper.INSTANCE.tagClickOnSubscribeButtonOnPaywall(viewModel.getContent().getUrl(), viewModel.isPooolPaywall);
            listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
            return true;
        } else if (CONNECT_LINK_KEY.equals(url.getAuthority())) {
            AnalyticsHelper.INSTANCE.tagClickOnConnectionInPaywall();
            listener.userHasClickedOnConnexion();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldIncrementViewCount() {
        return false;
    }

    /**
     * Tags the display of the paywall, with each screen view of the content.
     */
    public void hitPageViewEvent() {
        if (viewModel == null) {
            isPageViewPending = true;
            return;
        }
        // The flag is cleared before the tag, so a pending request is used up at most once. When
        // canTagPaywall is false, the request is used up without tagging.
        isPageViewPending = false;
        if (viewModel.canTagPaywall) {
            AnalyticsHelper.Content.INSTANCE.tagPaywallDisplay();
        }
    }
}
