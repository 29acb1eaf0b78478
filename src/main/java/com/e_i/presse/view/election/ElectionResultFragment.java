/*
 * Shows election results in a WebView and turns taps on links into app navigation. onCreateView
 * sets up the toolbar and the WebView. The WebViewClient intercepts every navigation: URLs outside
 * the website go to the host as external content, and site URLs go through handleLink. handleLink
 * either opens election settings or asks the view model to resolve the URL. onActivityCreated
 * builds the view model from the url field, loads its page with the notice-disabling parameter
 * added, and observes both the resolved-link events, dispatched by type, and the configuration,
 * which sets the toolbar title. The url field must be set before onActivityCreated runs.
 */
package com.e_i.presse.view.election;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.entity.Entity;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;
import com.e_i.presse.view.utils.NavigationUtils;

import java.util.HashMap;

public class ElectionResultFragment extends FragmentBase<ElectionResultFragment.Listener> implements CustomToolbar.Listener {

    /**
     * Used to open Settings page.
     */
    private static final String ELECTION_SETTINGS_LINK_KEY = "settings";

    private CustomToolbar toolbar;
    /**
     * Set by whoever creates the fragment and passed to the view model factory; the page actually
     * loaded is the one returned by viewModel.getUrl.
     */
    public String url;
    private WebView webView;
    private LoadingView loadingView;
    private ElectionResultFragmentViewModel viewModel;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_result_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    /**
     * loadingView and viewModel are kept; the ELECTION branch below checks both views for null
     * before using them.
     */
    @Override
    public void onDestroyView() {
        toolbar.setListener(null);
        toolbar = null;
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasClickedOnToolbar() {

    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ElectionResultFragmentViewModel.Factory factory = new ElectionResultFragmentViewModel.Factory(BaseApplication.getApplication(), url);
        viewModel = new ViewModelProvider(this, factory).get(ElectionResultFragmentViewModel.class);
        // Runs each time the view is created, so returning to this fragment reloads the page. With
        // no URL, nothing is loaded.
        if (viewModel.getUrl() != null) {
            webView.loadUrl(DidomiHelper.INSTANCE.addDisableNoticeParam(viewModel.getUrl()));
        }
        if (getViewLifecycleOwner() != null) {
            // Only a non-null result from getContentIfNotHandled is acted on.
            viewModel.getUrlResult().observe(getViewLifecycleOwner(), event -> {
                if(event != null) {
                    DeepLinkResult result = event.getContentIfNotHandled();
                    if(result != null) {
                        // Hidden before dispatching. The ELECTION case shows it again while the
                        // new page loads, and onPageFinished hides it.
                        loadingView.setVisibility(View.GONE);
                        Object content = result.getContent();
                        HashMap<String, String> trackingProperties = result.getTrackingProperties();
                        // Each type expects a matching content class: CONTENT a ContentLight, LIST
                        // a MenuListContent, EXTERNAL and ELECTION a String, ENTITY an Entity. Any
                        // other type only hides the loading view.
                        switch (result.getType()) {
                            case CONTENT:
                                userHasClickedOnInternalContent((ContentLight) content, trackingProperties);
                                break;
                            case LIST:
                                userHasClickedOnInternalContentList((MenuListContent) content);
                                break;
                            case EXTERNAL:
                                userHasClickedOnExternalContent((String) content);
                                break;
                            case ENTITY:
                                userHasClickedOnInternalEntity((Entity) content);
                                break;
                            case KIOSK:
                                if(listener != null) {
                                    listener.userHasClickedOnKioskLink();
                                }
                                break;
                            case ELECTION:
                                // An ELECTION link reloads this same WebView instead of opening a
                                // new screen.
                                if(loadingView != null && webView != null) {
                                    // Load election url in the web view
                                    loadingView.setVisibility(View.VISIBLE);
                                    webView.loadUrl(DidomiHelper.INSTANCE.addDisableNoticeParam((String) content));
                                }
                                break;
                        }
                    }
                }
            });

            viewModel.getElectionConfiguration().observe(getViewLifecycleOwner(), new Observer<ElectionConfiguration>() {
                @Override
                public void onChanged(@Nullable ElectionConfiguration electionConfiguration) {
                    if(electionConfiguration != null) {
                        toolbar.setLabelText(electionConfiguration.getName());
                    }
                }
            });
            // Results-screen analytics are tagged once per onActivityCreated in which a view
            // lifecycle owner is available.
            viewModel.tagElectionResultScreen();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            toolbar = root.findViewById(R.id.custom_toolbar);
            toolbar.setToolbarTextColor(getResources().getColor(R.color.invariant_white));
            toolbar.setLabelText(getString(R.string.election_label_title));
            toolbar.setListener(this);

            loadingView = root.findViewById(R.id.loading_view);
            webView = root.findViewById(R.id.webview);
            // JavaScript must be enabled for the consent script run in onPageFinished, and for the
            // page's own scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The page is laid out at its declared viewport width and then zoomed out to fit the
            // screen.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // After every page finishes, the stored consent script is injected, but only
                    // when an authorisation exists and its script is non-empty; the script's
                    // return value is ignored.
                    if (view != null && SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getJavascriptConsent())) {
                        view.evaluateJavascript(SessionData.getUserAuthorisation().getJavascriptConsent(), new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Always returns true, so the WebView never follows a link by itself. Every
                    // tapped link, on or off the site, goes either to the host or to handleLink.
                    if(!NavigationUtils.isUrlOfWebsite(url)) {
                        if(listener != null) {
                            listener.userHasClickedOnExternalContent(url);
                        }
                    } else {
                        handleLink(url);
                    }
                    return true;
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides the keyboard when the user drags. Returning false lets the WebView
                    // still handle the touch, so scrolling keeps working.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.INSTANCE.hideKeyboard(v.getContext(), webView);
                    }
                    return false;
                }
            });
        }
        return root;
    }

    private void userHasClickedOnExternalContent(String url) {
        if (listener != null) {
            listener.userHasClickedOnExternalContent(url);
        }
    }

    private void userHasClickedOnInternalContent(ContentLight content, HashMap<String, String> trackingProperties) {
        if (listener != null) {
            listener.userHasClickedOnInternalContent(content, trackingProperties);
        }
    }

    /**
     * Entity and list navigation pass null tracking properties; only internal content forwards the
     * properties from the result.
     */
    private void userHasClickedOnInternalEntity(Entity content) {
        if (listener != null) {
            listener.userHasClickedOnInternalEntity(content, null);
        }
    }

    private void userHasClickedOnInternalContentList(MenuListContent content) {
        if (listener != null) {
            listener.userHasClickedOnInternalContentList(content, null);
        }
    }

    /**
     * Implement any action on custom link
     *
     * @param url url to check
     */
    public void handleLink(String url) {
        // An empty URL, or no host listener, ignores the link.
        if(listener == null || StringUtils.isEmpty(url)) {
            return;
        }
        // Override Link
        Uri uri = Uri.parse(url);
        // Matches on the URI authority alone: any URL whose host part is exactly "settings",
        // whatever its scheme or path, opens election settings instead of being resolved.
        if(ELECTION_SETTINGS_LINK_KEY.equals(uri.getAuthority())) {
            try {
                if (listener != null) {
                    listener.userHasClickedOnElectionSettings();
                }
            } catch (Exception e) {
                // Errors from the listener are ignored
            }
        } else {
            // Check url to open matching screen
            viewModel.checkUrl(url);
        }
    }

    /**
     * Navigation callbacks the host must implement; back navigation comes from the base listener
     * interface.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnExternalContent(String url);

        void userHasClickedOnInternalContent(ContentLight content, HashMap<String, String> trackingProperties);

        void userHasClickedOnInternalContentList(MenuListContent menuListContent, HashMap<String, String> trackingProperties);

        void userHasClickedOnInternalEntity(Entity entity, HashMap<String, String> trackingProperties);

        void userHasClickedOnKioskLink();

        void userHasClickedOnElectionSettings();
    }
}
