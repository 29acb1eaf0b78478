/*
 * Shows one editorial content as server-rendered HTML inside a WebView and links the page and the
 * app in both directions. The view model supplies the HTML, zoom, view count, subscription and
 * consent state through LiveData observed in onActivityCreated. onCreateView builds the WebView,
 * registers the JavaScript interfaces and installs a WebViewClient that sends every clicked URL to
 * handleLink. JavaScript passed to executeJsFunction is queued in functionList while a page is
 * loading and flushed in onPageFinished, so calls made before the page exists still run once it
 * does. Scroll events and a polled ad position decide whether the suggestion bar or the consent
 * recollection view appears at the bottom, and ad slots reported by the page are loaded once the
 * ad helper is ready.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.ContextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdInformation;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.helpers.nativeads.gam.GamAdsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomChromeClient;
import com.e_i.presse.view.common.CustomWebView;
import com.e_i.presse.view.common.NoDataView;
import com.e_i.presse.view.consent.ConsentForceRecollectionView;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.DetailActionBarView;
import com.e_i.presse.view.detailcontent.SuggestionBar;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.AdPartnerPositionWebInterface;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.DigitekaWebInterface;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.GamAdsJavaScriptInterface;
import com.e_i.presse.view.utils.TemplateUtils;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the view model, may claim template links before the built-in switch sees them,
 * and decide whether showing the page counts as a view.
 */
public abstract class WebContentDetailFragment<T extends ContentDetailFragmentListener, VM extends WebContentDetailFragmentViewModel> extends FragmentBase<T> implements DetailActionBarView.Listener, GamAdsHelper.Listener, View.OnClickListener, DigitekaWebInterface.Listener, AdPartnerPositionWebInterface.Listener, ConsentForceRecollectionView.Listener
{

    private static final String INTERNAL_LINK_KEY = "templatelink";
    private static final String SHARE_LINK_KEY = "share";
    private static final String ZOOM_LINK_KEY = "changetextsize";
    private static final String COMMENTS_LINK_KEY = "comments";
    private static final String KEYWORDS_LINK_KEY = "keywords";
    private static final String EXPAND_KEYWORD_KEY = "unfoldKeywords";
    private static final String RELATED_CONTENT_LINK_KEY = "relatedContent";
    private static final String PORTAL_MENU_LINK_KEY = "menuPortalLink";
    private static final String READ_LATER_LINK_KEY = "togglereadlater";
    private static final String RELATED_CONTENT_READ_LATER_LINK_KEY = "alireplustard";
    /**
     * Filled with 1 or 0 by getReadLaterToggleIconJs and run in the page to set the article's
     * read-later icon.
     */
    private static final String READ_LATER_TOGGLE_ICON_JS_BASE = "toggleReadLater(%1$s)";
    /**
     * Filled with a related-content index and its boolean storage state, e.g. setBookmark(0,
     * true), once for each related item in onCreateView.
     */
    private static final String RELATED_CONTENTS_READ_LATER_TOGGLE_ICON_JS_BASE = "setBookmark(%1$s, %2$s)";

    private static final String CONNECTED_BASE_URL_BASE = "https://%1$s%2$s";

    protected DetailActionBarView detailActionBar;
    /**
     * When true, the HTML observer loads the page even while the fragment is not visible to the
     * user.
     */
    public boolean isPreloaded = false;
    private FrameLayout webViewContainer;
    protected CustomWebView webView;
    protected View loadingView;
    private View statusBarView;
    private NoDataView errorView;
    private GamAdLoader gamAdLoader;
    protected SuggestionBar suggestionBar;
    private GamAdsJavaScriptInterface gamAdsJavaScriptInterface;
    private GamAdsHelper gamAdsHelper;
    protected ConsentForceRecollectionView recollectionView;
    public ContentBase content;
    public List<ContentLight> contentList;
    /**
     * Holds JavaScript waiting for the current page to finish loading. It is also the lock held
     * while the list is flushed in onPageFinished.
     */
    protected final List<String> functionList = new ArrayList<>();
    protected VM viewModel;
    /**
     * Starts true so anything executed before the first page finishes is queued rather than sent
     * to an empty WebView.
     */
    private boolean isWebViewLoading = true;
    /**
     * Set once HTML has been handed to the WebView, so preloadWebView does not load the same page
     * twice.
     */
    private boolean isWebViewLoaded = false;
    /**
     * Page offset in screen pixels of the partner ad reported by the page. Zero or negative values
     * mean no position is known; this covers both the initial -2 and the -1 the page reports when
     * the element is absent.
     */
    private int partnerAdTopPosition = -2;
    private boolean displayRecollection = false;
    private boolean userIsSubscriber = false;
    private boolean adPurposesAuthorized = true;

    /**
     * Ad slot information collected from the page, keyed by slot. The first value seen for a key
     * is kept.
     */
    private final HashMap<String, AdInformation> gamAdInformations = new HashMap<>();

    public abstract VM createViewModel();

    public abstract boolean hasHandledLink(Uri url);

    /**
     * True when no ad position is known, or when the bottom of the screen has not yet reached the
     * ad. With the ad at 2750 px and a 2000 px tall display, a scroll of 500 gives 2500 and
     * returns true, while a scroll of 800 gives 2800 and returns false.
     */
    private boolean canDisplayBottomElement(int scrolledAmount){
        return partnerAdTopPosition <= 0 || (scrolledAmount + getResources().getDisplayMetrics().heightPixels) < partnerAdTopPosition;
    }

    /**
     * Ensures the recollection display is tagged at most once per fragment instance.
     */
    private boolean recollectionDisplayTagged = false;

    private void checkIfRecollectionMustBeDisplayed(){
        if (recollectionView != null){
            // The view is shown only when the feature is active, the user is not a subscriber and
            // ad purposes are not authorized. The last two flags are set by the LiveData observers
            // before this runs.
            displayRecollection = viewModel.isRecollectionActivated && !userIsSubscriber && !adPurposesAuthorized;

            if (!displayRecollection){
                recollectionView.handleVisibility(false);
            }else{
                recollectionView.handleVisibility(true);
                // Tagging waits until the fragment is visible; setUserVisibleHint tags it later if
                // the view was already shown while off-screen.
                if (!recollectionDisplayTagged && getUserVisibleHint()){
                    AnalyticsHelper.Content.INSTANCE.tagRecollectionDisplay();
                    recollectionDisplayTagged = true;
                }
            }
        }
    }

    @Override
    public void adPartnerAdHasBeenPlaced(int topPosition)
    {
        // The page reports CSS pixels, so the value is scaled by density into screen pixels: 1000
        // at density 2.75 becomes 2750. A reported -1 stays negative, which keeps bottom elements
        // allowed.
        partnerAdTopPosition = (int)(topPosition * getResources().getDisplayMetrics().density);
    }

    @Override
    public void playerHasPlayed()
    {
        if (viewModel != null && viewModel.content != null) {
            // An empty relative URL is tagged as an empty string.
            AnalyticsHelper.INSTANCE.tagUserHasLaunchedDigitekaPlayerInDetailContent(StringUtils.isEmpty(viewModel.content.getRelativeUrl()) ? "" : viewModel.content.getRelativeUrl());
        }
    }

    /**
     * Installs the page-side scripts. Until a page has finished loading they are queued, which is
     * what happens when onCreateView calls this method.
     */
    public void executeWebInterfaceJavaScript() {
        // Every 7 seconds, polls the partner ad element and reports its document offset, or -1
        // when it is absent, through the interface registered as AdPartnerAdPositionWebInterface.
        // The count of unchanged polls is never reset when the position moves, and polling stops
        // once that count passes five.
        executeJsFunction("\n" +
                "                let lastAdPartnerAdTopPosition = -1;\n" +
                "                let adPartnerAdPositionFixedCount = 0;\n" +
                "                let adPartnerAdInterval = setInterval(function() {\n" +
                "                    let adPartnerAdElements = document.getElementsByClassName('OUTBRAIN');\n" +
                "                    let adPartnerAdTopPosition = adPartnerAdElements.length > 0 ? (adPartnerAdElements[0].getBoundingClientRect()['top'] + window.scrollY) : -1;\n" +
                "                    window.AdPartnerAdPositionWebInterface.adPartnerAdHasBeenPlaced(adPartnerAdTopPosition);\n" +
                "                    \n" +
                "                    if (adPartnerAdTopPosition != lastAdPartnerAdTopPosition) {\n" +
                "                        lastAdPartnerAdTopPosition = adPartnerAdTopPosition;\n" +
                "                    } else {\n" +
                "                        adPartnerAdPositionFixedCount++;\n" +
                "                        \n" +
                "                        if (adPartnerAdPositionFixedCount > 5) {\n" +
                "                            clearInterval(adPartnerAdInterval);\n" +
                "                        }\n" +
                "                    }\n" +
                "                }, 7000);\n" +
                "            ");
        // Forwards window message events, such as those posted by embedded frames, to the
        // interface registered under the same name in onCreateView.
        executeJsFunction("window.addEventListener('message',function(e){window.DigitekaWebInterface.onMessageReceived(e.data)},false);");
        // Adds the ad slot script supplied by the same object that is registered as GTRFInterface.
        executeJsFunction(gamAdsJavaScriptInterface.getJavaScript());
    }

    /**
     * A null or empty HTML string shows the error view instead of a page.
     */
    private void displayContent(String content) {
        if (StringUtils.isEmpty(content)) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            if(webView != null && viewModel.getContent() != null) {
                isWebViewLoaded = true;
                // The base URL is the authenticated or public website root plus the content's
                // relative URL, passed through the consent helper. It gives the HTML a base for
                // resolving relative URLs, and this load fires onPageStarted and onPageFinished,
                // which drive the script queue.
                webView.loadDataWithBaseURL(DidomiHelper.INSTANCE.addDisableNoticeParam((isUserAuthenticated() ? ApplicationData.getAuthenticatedWebsiteBaseUrl() : ApplicationData.getWebsiteBaseUrl()) + viewModel.getContent().getRelativeUrl()), content, "text/html", "UTF-8", "");
                errorView.setVisibility(View.GONE);
            }
        }

        // The loading view is hidden whether a page was loaded or the error view was shown.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Scripts run at once when a page is ready. WebView must be used on the main thread, so calls
     * from other threads, such as JavaScript interface callbacks, are posted to it.
     */
    public void executeJsFunction(final String function) {
        if(webView != null && !isWebViewLoading)  {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                webView.evaluateJavascript(function, null);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        webView.evaluateJavascript(function, null);
                    }
                });
            }
        }else {
            // Queued until the page has finished loading
            functionList.add(function);
        }
    }

    /**
     * Handles every URL the page tries to open, because shouldOverrideUrlLoading returns true for
     * all of them. Nothing happens until a listener, a view model and its content exist.
     */
    public void handleLink(String linkURL)
    {
        if (listener != null && linkURL != null && viewModel != null && viewModel.getContent() != null) {
            Uri action = Uri.parse(linkURL);

            // Only the templatelink scheme is an in-app action; any other URL goes to the listener
            // as a plain link.
            if (!StringUtils.isEmpty(action.getScheme()) && action.getScheme().equals(INTERNAL_LINK_KEY)) {
                // Subclasses see the action first, and when they return true the built-in switch
                // is skipped.
                if (!hasHandledLink(action)) {
                    switch (action.getAuthority()) {
                        case ZOOM_LINK_KEY: {
                            userHasClickedOnZoom();
                            break;
                        }
                        case SHARE_LINK_KEY: {
                            userHasClickedOnShareButton();
                            break;
                        }
                        case COMMENTS_LINK_KEY: {
                            viewModel.tagClickOnCommentButton(true);
                            ((ContentDetailFragmentListener) listener).userHasClickedOnComments(viewModel.getContent());
                            break;
                        }
                        case KEYWORDS_LINK_KEY: {
                            try {
                                int keywordIndex = Integer.parseInt(action.getPath().replace("/", ""));

                                // The index points into the keywords of the content field, not
                                // into the view model's content.
                                if (content != null && content.getKeywords() != null && keywordIndex >= 0 && keywordIndex < content.getKeywords().size()) {
                                    Keyword keyword = content.getKeywords().get(keywordIndex);
                                    AnalyticsHelper.INSTANCE.tagClickOnKeyword(keyword);

                                    ((ContentDetailFragmentListener) listener).userHasClickedOnKeyword(new MenuListContent("", keyword.getName(), null, null, keyword.getRelativeUrl()));
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        case RELATED_CONTENT_LINK_KEY: {
                            try {
                                // Uses the same index format as keywords, checked against the
                                // related contents of the content field.
                                int relatedContentIndex = Integer.parseInt(action.getPath().replace("/", ""));

                                if (content != null && content.getRelatedContents() != null && relatedContentIndex >= 0 && relatedContentIndex < content.getRelatedContents().size()) {
                                    ContentLight contentLight = content.getRelatedContents().get(relatedContentIndex);
                                    ((ContentDetailFragmentListener) listener).userHasClickedOnRelatedContent(contentLight);
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        case PORTAL_MENU_LINK_KEY: {
                            try {
                                int portalMenuIndex = Integer.parseInt(action.getPath().replace("/", ""));

                                if (viewModel != null && viewModel.getContent() != null) {
                                    // Index 0 opens the portal of the content's skin when it has a
                                    // key. Any other index n opens skin menu entry n - 1, so /3
                                    // opens entry 2.
                                    if (portalMenuIndex == 0) {
                                        if (!StringUtils.isEmpty(viewModel.getContent().getSkinKey())) {
                                            ((ContentDetailFragmentListener) listener).userHasClickedOnGoToPortal(viewModel.getContent().getSkinKey());
                                        }
                                    } else {

                                        Link link = viewModel.getSkinMenu(portalMenuIndex - 1);

                                        if (link != null) {
                                            ((ContentDetailFragmentListener) listener).userHasClickedOnLink(link);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        case READ_LATER_LINK_KEY: {
                            userHasClickedOnReadLaterButton();
                            break;
                        }
                        case RELATED_CONTENT_READ_LATER_LINK_KEY: {
                            try {
                                String[] path = action.getPath().split("/");

                                if (path.length > 2) {
                                    int relatedContentIndex = Integer.parseInt(path[1]);

                                    ContentLight contentLight = content.getRelatedContents().get(relatedContentIndex);
                                    // The storage state is read before the listener toggles it, so
                                    // the negated value passed to tagging is the state after the
                                    // click.
                                    boolean contentAlreadyAdded = viewModel.isContentLightAlreadyAddedInStorage(contentLight);
                                    ((ContentDetailFragmentListener) listener).userHasClickedOnReadLaterButton(contentLight);
                                    viewModel.tagRelatedContentAddedToReadLaterList(contentLight, !contentAlreadyAdded);
                                }
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        case EXPAND_KEYWORD_KEY:{
                            try{
                                // Only an analytics tag is sent from this side for this action.
                                AnalyticsHelper.INSTANCE.tagClickOnUnfoldKeyword();
                            }catch (Exception ignored){

                            }
                        }
                    }
                }
            } else {
                ((ContentDetailFragmentListener) listener).userHasClickedOnLink(action.toString(), null);
            }
        }
    }

    private String getReadLaterToggleIconJs(boolean alreadyAdded) {
        // True gives toggleReadLater(1) and false gives toggleReadLater(0).
        return String.format(READ_LATER_TOGGLE_ICON_JS_BASE,alreadyAdded ? "1": "0");
    }

    private void setReadLaterIcon() {
        if (viewModel.content != null) {
            // Reads the storage state at call time and sends it to the page, queued if the page is
            // still loading.
            executeJsFunction(getReadLaterToggleIconJs(BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(viewModel.content)));
        }
    }

    public void preloadWebView()
    {
        // Loads the HTML already held by the LiveData, which the observer skipped while the
        // fragment was neither visible nor preloaded. The loaded flag prevents a second load.
        if (viewModel != null && !isWebViewLoaded) {
            displayContent(viewModel.getHtmlLiveData().getValue());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible)
    {
        super.setUserVisibleHint(isUserVisible);
        if (isUserVisible)
        {
            preloadWebView();
            // Counts a view each time the fragment becomes visible, when the subclass allows it.
            if (viewModel != null && shouldIncrementViewCount()) {
                viewModel.incrementContentViewCount();
            }

            // Covers a recollection view that became visible while the fragment was off-screen and
            // so was not yet tagged.
            if (recollectionView != null && recollectionView.getVisibility() == View.VISIBLE && !recollectionDisplayTagged){
                AnalyticsHelper.Content.INSTANCE.tagRecollectionDisplay();
                recollectionDisplayTagged = true;
            }
        }
    }

    /**
     * Returns the width in density-independent pixels, which is passed as the ad width. Before the
     * WebView is measured, the full screen width is used instead: 1080 px at density 2.625 gives
     * 411.
     */
    public int getAvailableWidth()
    {
        float density = getResources().getDisplayMetrics().density;
        return (int)((webView == null || webView.getMeasuredWidth() == 0 ? (float)Resources.getSystem().getDisplayMetrics().widthPixels : (float)webView.getMeasuredWidth()) / density);
    }

    public abstract boolean shouldIncrementViewCount();

    // #####################################################
    //                    --- Override ---
    // #####################################################

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_web_content_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The view model is assigned here, after onCreateView has run, which is why onCreateView
        // falls back to the content field when it is still null.
        viewModel = createViewModel();
        viewModel.isInDarkMode = getContext() != null && ContextExtensionsKt._isAppInDarkMode(getContext());

        if (getViewLifecycleOwner() != null) {
            viewModel.getViewCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer integer) {
                    // The count is shown only above the configured minimum. The formatted label is
                    // placed inside a JavaScript string literal and queued like any other script
                    // until the page is ready.
                    if (integer != null && integer > ApplicationData.getMinimumNumberOfViews()) {
                        executeJsFunction("refreshViewCount('" + String.format(getString(R.string.content_label_number_of_views), integer.toString()) + "')");
                    }
                }
            });
            viewModel.getHtmlLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // Pages for fragments that are neither visible nor preloaded are not loaded
                    // here; preloadWebView loads them later from the stored value.
                    if (getUserVisibleHint() || isPreloaded) {
                        displayContent(s);
                    }
                }
            });
            viewModel.getZoom().observe(getViewLifecycleOwner(), new Observer<Float>() {
                @Override
                public void onChanged(@Nullable Float zoom) {
                    if (zoom != null && getContext() != null) {
                        // The zoom is applied as a CSS class on the page, and the ad helper is
                        // then told the layout changed. It gets false here and true on a device
                        // configuration change.
                        executeJsFunction("setHtmlCssClass('" + TemplateUtils.getDeviceAndZoomLevel(getContext().getResources().getBoolean(R.bool.is_tablet), zoom) + "')");
                        if (gamAdsHelper != null) {
                            gamAdsHelper.configurationHasChanged(false);
                        }
                    }
                }
            });
            viewModel.shouldHideSubscriptionButton().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean hide) {
                    if (hide != null) {
                        // A true value marks the user as not a subscriber and shows the subscribe
                        // button when purchases are enabled. False marks a subscriber and hides
                        // it, and null hides it without changing the subscriber flag.
                        detailActionBar.setSubscribeButtonVisibility(ApplicationData.isPurchaseFeatureActivated() && hide);
                        userIsSubscriber = !hide;
                        checkIfRecollectionMustBeDisplayed();
                    } else {
                        detailActionBar.setSubscribeButtonVisibility(false);
                    }
                }
            });
            viewModel.adPurposesAuthorized().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean authorized) {
                    if (authorized != null){
                        // A change to either this flag or the subscriber flag re-evaluates the
                        // recollection view.
                        adPurposesAuthorized = authorized;
                        checkIfRecollectionMustBeDisplayed();
                    }
                }
            });
            if (viewModel.getSuggestedContent() != null) {
                viewModel.getSuggestedContent().observe(getViewLifecycleOwner(), new Observer<ContentLight>() {
                    @Override
                    public void onChanged(ContentLight suggestedContentLight) {
                        if (suggestedContentLight != null) {
                            suggestionBar.setSuggestedContent(suggestedContentLight);
                        }
                    }
                });
            }
            viewModel.isUserConnectedLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean connected) {
                    if (connected != null && recollectionView != null){
                        recollectionView.handleUserStatus(connected);
                    }
                }
            });
            // The folded state lives in session data, so every fragment observing it follows one
            // shared value; userHasClickedOnConsentFold writes it.
            SessionData.hasUserReducedConsentForceRecollectionView().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean fold) {
                    if (fold != null && recollectionView != null){
                        recollectionView.handleViewState(fold);
                    }
                }
            });
        }

        // Comment settings are read here because they need the view model, which does not exist
        // during onCreateView.
        boolean commentsActivated = viewModel.isCommentsActivatedOnContent();
        detailActionBar.setCommentButtonVisibility(commentsActivated);

        if (commentsActivated){
            detailActionBar.setCommentNumberBadge(viewModel.getContent().getNumberOfComments());
        }
        // Counts the first view when the fragment is already visible on creation; later visibility
        // changes are counted in setUserVisibleHint.
        if (getUserVisibleHint() && shouldIncrementViewCount()) {
            viewModel.incrementContentViewCount();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState)
    {
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        if (superView != null)
        {
            // A fragment may build its view more than once, so the queue and the load flags are
            // reset for the new WebView.
            functionList.clear();
            isWebViewLoading = true;
            isWebViewLoaded = false;

            statusBarView = superView.findViewById(R.id.status_bar_view);

            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            // The spacer is sized to the status bar height so the content starts below it.
            layoutParams.height = ViewUtils.INSTANCE.getStatusBarHeight(superView.getContext());
            statusBarView.setLayoutParams(layoutParams);

            detailActionBar = superView.findViewById(R.id.detail_action_bar);
            webViewContainer = superView.findViewById(R.id.webview_container);
            suggestionBar = superView.findViewById(R.id.webview_suggestionbar);
            webView = superView.findViewById(R.id.webview);
            loadingView = superView.findViewById(R.id.loading_view);
            errorView = superView.findViewById(R.id.error_view);
            recollectionView = superView.findViewById(R.id.consent_forcerecollection_view);
            recollectionView.setListener(this);

            // An alpha of 1 out of 255 makes the WebView background almost fully transparent.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            // Registers the WebView with the Mobile Ads library.
            MobileAds.registerWebView(webView);

            gamAdsJavaScriptInterface = new GamAdsJavaScriptInterface(superView.getContext());
            // The ad helper shares the container and the interface object, and reports back
            // through onAdInformationReceived and onGamAdsHelperReady.
            gamAdsHelper = new GamAdsHelper(superView.getContext(), webView, webViewContainer, this, gamAdsJavaScriptInterface, getDfpAdLoaderHelper());

            // These names are the window objects the injected scripts call, and they must match
            // the names removed in onDestroyView.
            webView.addJavascriptInterface(new AdPartnerPositionWebInterface(this), "AdPartnerAdPositionWebInterface");
            webView.addJavascriptInterface(new DigitekaWebInterface(this), "DigitekaWebInterface");
            webView.addJavascriptInterface(gamAdsJavaScriptInterface, "GTRFInterface");
            webView.setNestedScrollListener(nestedScrollListener);

            // These scripts are queued, because the loading flag was just set to true.
            executeWebInterfaceJavaScript();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The flag is cleared before draining, so each executeJsFunction call runs its
                    // script directly instead of adding to the list being iterated.
                    isWebViewLoading = false;
                    if(!functionList.isEmpty() && webView != null) {
                        synchronized (functionList) {
                            for (String function : functionList) {
                                executeJsFunction(function);
                            }
                            functionList.clear();
                        }
                    }

                    // The read-later icon is set on every finished page, after the queued scripts
                    // have run.
                    setReadLaterIcon();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Any new load, including the one from displayContent, queues scripts again
                    // until it finishes.
                    isWebViewLoading = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    handleLink(url);
                    // Returning true stops the WebView from navigating on its own, leaving
                    // handleLink to decide what each clicked URL does.
                    return true;
                }
            });
            webView.setWebChromeClient(new CustomChromeClient(container, webView));

            detailActionBar.setListener(this);
            suggestionBar.setOnClickListener(this);

            // Scroll deltas feed handleScroll, which shows or hides the bottom elements.
            webView.addScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> handleScroll(oldScrollY, scrollY));

            // Falls back to the content field when the view model does not exist yet.
            ContentBase contentBase = viewModel != null && viewModel.getContent() != null ? viewModel.getContent() : content;
            if(contentBase != null && contentBase.getRelatedContents() != null && !contentBase.getRelatedContents().isEmpty()) {
                int i = 0;
                for (ContentLight contentLight : contentBase.getRelatedContents()) {
                    // Adds one setBookmark call per related item, in list order, queued until the
                    // page finishes so the page can mark items already saved.
                    functionList.add(String.format(RELATED_CONTENTS_READ_LATER_TOGGLE_ICON_JS_BASE, i, BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(contentLight)));
                    ++i;
                }
            }
        }
        return superView;
    }

    public void handleScroll(int oldScrollY, int scrollY){
        // Movements of 5 pixels or less are ignored.
        if (Math.abs(scrollY - oldScrollY) > 5){
            // While recollection is due, the suggestion bar stays hidden and the recollection view
            // follows the partner ad rule in canDisplayBottomElement.
            if (displayRecollection && recollectionView != null){
                if (suggestionBar != null){
                    suggestionBar.handleVisibility(false);
                }
                recollectionView.handleVisibility(canDisplayBottomElement(scrollY));
            }else if (suggestionBar != null){
                // The suggestion bar appears only while scrolling up and before the screen bottom
                // reaches the partner ad. Every such scroll event tags the suggestion as shown
                // again.
                if (scrollY < oldScrollY){
                    if (canDisplayBottomElement(scrollY)){
                        suggestionBar.handleVisibility(true);
                        if (viewModel != null){
                            viewModel.tagSuggestionShown(suggestionBar.getSuggestedContent());
                        }
                    }else{
                        suggestionBar.handleVisibility(false);
                    }
                }else{
                    suggestionBar.handleVisibility(false);
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Listeners are detached first so no click reaches the fragment while its views are torn
        // down.
        detailActionBar.setListener(null);
        suggestionBar.setOnClickListener(null);

        if(gamAdsHelper != null) {
            gamAdsHelper.onDestroy();
            gamAdsHelper = null;
        }

        try{
            if (webView != null) {
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.removeJavascriptInterface("DigitekaWebInterface");
                webView.removeJavascriptInterface("AdPartnerAdPositionWebInterface");
                webView.removeJavascriptInterface("GTRFInterface");
                // The empty page, cleared history and removal from the parent all come before
                // destroy, which WebView expects to be called only after the view has left the
                // hierarchy.
                webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
                webView.clearHistory();
                ViewGroup parent = (ViewGroup)webView.getParent();
                parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
        }catch (Exception e){
            // If teardown fails, the reference is still dropped.
            webView = null;
        }

        // Views are released so the fragment no longer holds the old hierarchy; gamAdLoader is
        // kept and reused by the next view.
        detailActionBar = null;
        suggestionBar = null;
        loadingView = null;
        statusBarView = null;
        errorView = null;
        webViewContainer = null;

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(gamAdsHelper != null) {
            // True marks a device configuration change, unlike the false passed by the zoom
            // observer.
            gamAdsHelper.configurationHasChanged(true);
        }
    }
    @Override
    public void userHasClickedOnShareButton()
    {
        if(viewModel != null && viewModel.getContent() != null && getContext() != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Shares the title and URL, one per line, as plain text through the system chooser.
            intent.putExtra(Intent.EXTRA_TEXT, viewModel.getContent().getTitle() + "\n" + viewModel.getContent().getUrl());

            startActivity(Intent.createChooser(intent, getString(R.string.share_label_title)));

            viewModel.tagClickOnShareBottom();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Opens the suggested content only when one has been set on the bar.
        if (v.getId() == R.id.webview_suggestionbar && listener != null && suggestionBar != null && suggestionBar.getSuggestedContent() != null) {
            viewModel.tagSuggestionOpening(suggestionBar.getSuggestedContent());
            ((ContentDetailFragmentListener)listener).userHasClickedOnSuggestedContent(suggestionBar.getSuggestedContent(), getUserPath(), contentList);
        }
    }

    @Override
    public void userHasClickedOnBackButton()
    {
        if(listener != null) {
            ((ContentDetailFragmentListener)listener).userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnZoom()
    {
        if(listener != null) {
            ((ContentDetailFragmentListener)listener).userHasClickedOnDisplaySettingsButton();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        if (listener != null && viewModel.getContent() != null) {

            viewModel.tagClickOnSubscriptionInToolBar(detailActionBar.getLabelSubscribeButton(),viewModel.getContent().getUrl());
            ((ContentDetailFragmentListener)listener).userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnCommentButton() {
        if (listener != null) {
            viewModel.tagClickOnCommentButton(false);
            ((ContentDetailFragmentListener)listener).userHasClickedOnComments(viewModel.getContent());
        }
    }

    public void userHasClickedOnReadLaterButton() {
        if(viewModel.getContent() != null) {
            // As with related items, the storage state is read before the listener toggles it, so
            // the tag receives the new state; the icon is refreshed afterwards.
            boolean contentAlreadyAdded = viewModel.isContentBaseAlreadyAddedInStorage(viewModel.getContent());

            ((ContentDetailFragmentListener) listener).userHasClickedOnReadLaterButton(viewModel.getContent());
            viewModel.tagContentAddedToReadLaterList(viewModel.getContent(), !contentAlreadyAdded);

            setReadLaterIcon();
        }
    }

    @Override
    public void onAdInformationReceived(@NonNull Map<String, AdInformation> adInformations) {
        // Keys already present keep their first value, so a repeated report for a slot does not
        // replace it.
        for(String key : adInformations.keySet()) {
            if(!gamAdInformations.containsKey(key)) {
                gamAdInformations.put(key, adInformations.get(key));
            }
        }

        // This method and onGamAdsHelperReady both try to display ads, because either event can
        // come first. Ads load only once the helper is ready and slots are known.
        displayGamAds();
    }

    @Override
    public void onGamAdsHelperReady() {
        displayGamAds();
    }

    private void displayGamAds() {
        if(viewModel != null && viewModel.shouldGamAdsBeDisplayed()) {
            if(gamAdsHelper != null && gamAdsHelper.isReady() && !gamAdInformations.isEmpty()) {

                gamAdsHelper.loadAds(gamAdInformations, viewModel.getContent(), getAvailableWidth());
            }
        }
    }

    private GamAdLoader getDfpAdLoaderHelper() {
        // Created once per fragment instance and reused across view recreation, since
        // onDestroyView does not clear it.
        if(gamAdLoader == null) {
            gamAdLoader = new GamAdLoader(getActivity());
        }

        return gamAdLoader;
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @Override
    public void userHasClickedOnCMPButtonInConsent(boolean userHasReducedConsentForceRecollectionView) {
        // Each consent button handler first tags the click with the folded state, then forwards it
        // to the listener.
        if (listener != null){
            AnalyticsHelper.Content.INSTANCE.tagRecollectionCMPButton(userHasReducedConsentForceRecollectionView);
            ((ContentDetailFragmentListener)listener).userHasClickedOnCmpButton();
        }
    }

    @Override
    public void userHasClickedOnConnexionButtonInConsent(boolean userHasReducedConsentForceRecollectionView) {
        if (listener != null){
            AnalyticsHelper.Content.INSTANCE.tagRecollectionConnectionButton(userHasReducedConsentForceRecollectionView);
            ((ContentDetailFragmentListener)listener).userHasClickedOnConnexion();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButtonInConsent(boolean userHasReducedConsentForceRecollectionView) {
        if (listener != null){
            AnalyticsHelper.Content.INSTANCE.tagRecollectionSubscribeButton(userHasReducedConsentForceRecollectionView);
            ((ContentDetailFragmentListener)listener).userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnConsentFold(boolean userHasReducedConsentForceRecollectionView) {
        AnalyticsHelper.Content.INSTANCE.tagRecollectionFoldButton(userHasReducedConsentForceRecollectionView);
        // The value is stored in session data, and the observer set up in onActivityCreated passes
        // it back to the recollection view.
        SessionData.setHasUserReducedConsentForceRecollectionView(userHasReducedConsentForceRecollectionView);
    }

    /**
     * Kept so that a listener set before onCreateView is attached to the WebView created there.
     */
    private CustomWebView.NestedScrollListener nestedScrollListener = null;

    public void setNestedScrollListener(CustomWebView.NestedScrollListener nestedScrollListener){
        this.nestedScrollListener = nestedScrollListener;
        // Applied at once when a WebView already exists.
        if (null != this.webView)this.webView.setNestedScrollListener(nestedScrollListener);
    }
}
