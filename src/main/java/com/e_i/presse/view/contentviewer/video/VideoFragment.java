/*
 * Shows one video full screen in either a web view or a native VideoView, depending on which value
 * the view model publishes. onCreateView finds both views and sets the web view up for scripts,
 * DOM storage and playback without a tap. onActivityCreated then builds VideoFragmentViewModel
 * from contentBase and observes its iframe HTML and its video URL. Each non-empty value hides the
 * other view and starts playback in its own. The lifecycle callbacks pause and resume the players,
 * and when the view is destroyed they stop and release both and null their fields, so later
 * callbacks skip them.
 */
package com.e_i.presse.view.contentviewer.video;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

/**
 * Full-screen player of a video: the provider's player page in a web view, or the video URL in a
 * native player.
 */
public class VideoFragment extends FragmentBase<FragmentBaseListener> {

    /**
     * Must be set before onActivityCreated runs, because the view model factory is built from it.
     */
    public ContentBase contentBase;

    private WebView webView;
    private VideoView videoView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_video_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            webView = view.findViewById(R.id.video_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Lets the embedded player start on its own, since the screen is opened only to play.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            videoView = view.findViewById(R.id.video_videoview);
            // Back navigation is left to the host listener; with no listener attached, a tap on
            // close does nothing.
            view.findViewById(R.id.video_close_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to this fragment, so the same view model instance is returned
        // while the fragment's ViewModelStore lives, and the factory only takes effect on first
        // creation.
        VideoFragmentViewModel viewModel = new ViewModelProvider(this, new VideoFragmentViewModel.Factory(contentBase)).get(VideoFragmentViewModel.class);
        // Either LiveData may be null, which means that source is not offered. Observing is tied
        // to the view lifecycle, so updates stop when the view goes.
        if (viewModel.getDigitekaIframe() != null) {
            viewModel.getDigitekaIframe().observe(getViewLifecycleOwner(), html -> {
                if (!StringUtils.isEmpty(html) && webView != null) {
                    videoView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Giving the website base URL as origin lets relative URLs inside the HTML
                    // resolve against that site.
                    webView.loadDataWithBaseURL(ApplicationData.getWebsiteBaseUrl(), html, "text/html", "UTF-8", null);
                }
            });
        }
        if (viewModel.getUrlVideo() != null) {
            viewModel.getUrlVideo().observe(getViewLifecycleOwner(), url -> {
                if (!StringUtils.isEmpty(url) && videoView != null) {
                    webView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // A new controller is attached for each URL emitted and anchored to the video
                    // view, so its playback bar appears over it.
                    MediaController mediaController = new MediaController(videoView.getContext());
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.start();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Only a playing video is paused. WebView.onPause suspends the page's extra processing,
        // such as scripts, until onResume.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // stopPlayback releases the media player. Nulling both fields makes the null checks in
        // onPause and onResume skip views that are gone.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
