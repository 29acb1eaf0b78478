package com.e_i.presse.view.common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a web page's full-screen video in container in place of the web view, and gives the web
 * view back when the video leaves full screen.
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
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        webView.setVisibility(View.GONE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        container.removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
