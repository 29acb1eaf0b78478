/*
 * Shows `htmlText` in a full-screen `WebView` with JavaScript and DOM storage enabled. The base
 * URL depends on whether the user is signed in. Every navigation the page asks for is passed to
 * the listener and cancelled inside the `WebView`. The close button and the listener's back action
 * leave the screen.
 */
package com.e_i.presse.view.contentviewer.freehtml;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

/**
 * A free HTML component of a rich content, shown full screen. Its links go to the listener.
 */
public class FreeHtmlComponentFragment extends FragmentBase<FreeHtmlComponentFragment.Listener> {

    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnLink(String link);
    }

    /**
     * Set by the caller before the view is created; when it is null an empty page is loaded.
     */
    public String htmlText;

    private WebView webView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_free_html_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.findViewById(R.id.free_html_close_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            webView = view.findViewById(R.id.free_html_webview);
            // JavaScript is on, which the lint suppression on this method covers; DOM storage is
            // on as well.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (listener != null) {
                        listener.userHasClickedOnLink(request.getUrl().toString());
                    }
                    return true;
                }
            });
            // The base URL is the one relative URLs in the HTML resolve against: the authenticated
            // site when the user is signed in, the public site otherwise.
            webView.loadDataWithBaseURL(SessionData.isUserAuthenticated() ? ApplicationData.getAuthenticatedWebsiteBaseUrl() : ApplicationData.getWebsiteBaseUrl(),
                    htmlText != null ? htmlText : "", "text/html", "UTF-8", null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The `WebView` is destroyed with the view and the field cleared, so it is not used after
        // this.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
