package com.e_i.presse.view.common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's full-screen element (a video player) over the container and
 * hides the web view meanwhile.
 */
public class CustomChromeClient extends WebChromeClient {
    private final ViewGroup container;
    private final CustomWebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public CustomChromeClient(ViewGroup container, CustomWebView webView) {
        this.container = container;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // One custom view at a time: a second request, or one with no container to show it in, is
        // refused at once by reporting it hidden.
        if (customView != null || container == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        container.removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        // The WebView is told only after the web view is visible again, and the callback is then
        // dropped so it is not called twice.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
