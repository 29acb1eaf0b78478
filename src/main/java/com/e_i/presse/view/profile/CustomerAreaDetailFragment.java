/*
 * Shows one customer-area web page in a WebView with JavaScript turned on, and returns true from
 * shouldSecureContentFragment. A view model, built from the menu field, supplies the title, the
 * URL and a consent script through LiveData. The script can arrive before the page has finished
 * loading. In that case isPageLoading and pendingJavaScript hold it until onPageFinished runs it
 * once. The back button first steps back through the WebView's history, and only leaves the screen
 * when there is none.
 */
package com.e_i.presse.view.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

/**
 * A page of the older customer area in a web view, on the authenticated site.
 */
public class CustomerAreaDetailFragment extends FragmentBase<FragmentBaseListener> {

    /**
     * Must be set before onActivityCreated. It is only handed to the view model factory, and the
     * screen reads it back from the model.
     */
    public WebMenu menu;

    private CustomerAreaDetailFragmentViewModel viewModel;
    private WebView webView;
    private View loadingView;
    /**
     * Starts true so that a script arriving before the first page finishes is held back.
     * onDestroyView sets it back to true for the next view.
     */
    private boolean isPageLoading = true;
    /**
     * Holds only the latest script received while loading; a second one replaces the first.
     */
    private String pendingJavaScript;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_customer_area_detail_layout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.findViewById(R.id.back_button).setOnClickListener(v -> {
                // Goes back a page inside the site first, and only leaves the screen once there is
                // no history.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
            loadingView = view.findViewById(R.id.loading_view);
            webView = view.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // From now on, scripts from the view model are run immediately instead of
                    // being held.
                    isPageLoading = false;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (pendingJavaScript != null) {
                        // The held script is cleared after it runs, so later page loads in the
                        // same WebView do not run it again.
                        view.evaluateJavascript(pendingJavaScript, null);
                        pendingJavaScript = null;
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProvider returns the existing model when the fragment is recreated, so menu is
        // only used the first time the model is built.
        viewModel = new ViewModelProvider(this, new CustomerAreaDetailFragmentViewModel.Factory(menu)).get(CustomerAreaDetailFragmentViewModel.class);
        final TextView titleTextView = getView().findViewById(R.id.title_textview);
        titleTextView.setText(viewModel.getMenu() != null ? viewModel.getMenu().getTitle() : "");
        final String url = viewModel.getUrl();
        // With no URL nothing is loaded and onPageFinished never hides the loading view, so it is
        // hidden here.
        if (StringUtils.isEmpty(url)) {
            loadingView.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
        viewModel.getConsentJavaScriptLiveData().observe(getViewLifecycleOwner(), javaScript -> {
            // Empty scripts are ignored, and so are scripts that arrive when no view exists.
            if (!StringUtils.isEmpty(javaScript) && webView != null) {
                if (isPageLoading) {
                    pendingJavaScript = javaScript;
                } else {
                    webView.evaluateJavascript(javaScript, null);
                }
            }
        });
        viewModel.tagCustomerAreaDetailScreen();
    }

    @Override
    public void onDestroyView() {
        // The views are dropped with the layout. isPageLoading goes back to true so a new view
        // holds scripts until its own page loads.
        webView = null;
        loadingView = null;
        isPageLoading = true;
        super.onDestroyView();
    }

    @Override
    public boolean shouldSecureContentFragment() {
        return true;
    }
}
