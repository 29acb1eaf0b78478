/*
 * Hosts the main screen of the app: a bottom navigation bar whose tabs each own a fragment back
 * stack in a FragNavController, plus the push and pop helpers that nearly every screen change goes
 * through. Hosted fragments and dialogs never navigate on their own; they call the listener
 * methods here, which build the next fragment and push it with addFragmentToStack, pop with
 * popFragmentFromStack, or switch tabs. Both helpers then resync the bottom bar visibility and the
 * secure-window flag with whatever fragment ends up on top. URLs and many deep links are not
 * opened directly: checkUrl hands them to MainActivityViewModel and shows a loading view, and the
 * getUrlResult event later hides it and picks the screen. The view model also sends one-shot
 * events for onboarding, consent readiness, interstitial ads, version checks, rating and election
 * popups, which onCreate subscribes to before the bottom bar and badges are built.
 */
package com.e_i.presse.view.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.businessmodel.ElectionTown;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.entity.Entity;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuExternal;
import com.e_i.presse.businessmodel.menu.MenuLastContent;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.menu.MenuLocationList;
import com.e_i.presse.businessmodel.menu.MenuPortal;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.extensions.ContextExtensionsKt;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.appsflyer.AppsFlyerConversionListener;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.milibris.MilibrisHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.ListByBlockFragmentBase;
import com.e_i.presse.view.checkversion.CheckVersionActivity;
import com.e_i.presse.view.citylist.CityMenuFragment;
import com.e_i.presse.view.citylist.keywordlist.CityKeywordFragment;
import com.e_i.presse.view.comment.CommentFragment;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.common.displaysettings.DisplaySettingsDialog;
import com.e_i.presse.view.common.displaysettings.DisplaySettingsFragment;
import com.e_i.presse.view.connection.CguFragment;
import com.e_i.presse.view.connection.ConnectionFragment;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.contentlist.ContentListWithToolbarFragment;
import com.e_i.presse.view.contentlist.byblock.mynews.MyNewsFragment;
import com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenWithToolbarFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityWithDataFragment;
import com.e_i.presse.view.contentlist.entity.ContentListByEntityWithoutDataFragment;
import com.e_i.presse.view.contentlist.portal.HeadlinePortalFragment;
import com.e_i.presse.view.contentlist.portal.PortalFragmentBase;
import com.e_i.presse.view.contentlist.portal.PortalWithToolbarFragment;
import com.e_i.presse.view.contentviewer.audio.AudioFragment;
import com.e_i.presse.view.contentviewer.freehtml.FreeHtmlComponentFragment;
import com.e_i.presse.view.contentviewer.gallery.GalleryFragment;
import com.e_i.presse.view.contentviewer.video.VideoFragment;
import com.e_i.presse.view.detailcontent.ContentDetailHolderFragment;
import com.e_i.presse.view.detailcontent.PaginatedContentDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.audio.AudioDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.gallery.GalleryDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.live.LiveDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.survey.SurveyDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.video.VideoDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.ArticleDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RestrictedDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichContentDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichLiveDetailFragment;
import com.e_i.presse.view.election.ElectionDialog;
import com.e_i.presse.view.election.ElectionNotificationFragment;
import com.e_i.presse.view.election.ElectionResultFragment;
import com.e_i.presse.view.election.ElectionSubTownFragment;
import com.e_i.presse.view.election.ElectionTownSearchFragment;
import com.e_i.presse.view.horizontalmenu.MenuContentFragment;
import com.e_i.presse.view.kiosk.KioskTabFragment;
import com.e_i.presse.view.kiosk.catalog.CatalogFragment;
import com.e_i.presse.view.kiosk.favoriteedition.FavoriteEditionSelectionFragment;
import com.e_i.presse.view.kiosk.library.LibraryFragment;
import com.e_i.presse.view.kiosk.librarymodification.LibraryModifcationFragment;
import com.e_i.presse.view.libramemoria.LibraMemoriaFragmentBase;
import com.e_i.presse.view.libramemoria.LibraMemoriaTabFragment;
import com.e_i.presse.view.menu.BurgerMenuFragment;
import com.e_i.presse.view.menu.viewitem.FormatType;
import com.e_i.presse.view.multimedia.MultimediaTabFragment;
import com.e_i.presse.view.notification.NotificationSettingsFragment;
import com.e_i.presse.view.onboarding.OnBoardingActivity;
import com.e_i.presse.view.onboarding.frontpages.FrontPageSelectionFragment;
import com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment;
import com.e_i.presse.view.pdfreader.PdfFormatReaderFragment;
import com.e_i.presse.view.profile.CustomerAreaDetailFragment;
import com.e_i.presse.view.profile.CustomerAreaFragment;
import com.e_i.presse.view.profile.UserModificationFragment;
import com.e_i.presse.view.pso.detail.PsoDetailFragment;
import com.e_i.presse.view.pso.detail.PsoPaginatedDetailFragment;
import com.e_i.presse.view.pso.search.PsoSearchFragment;
import com.e_i.presse.view.purchase.InAppPurchaseAccountFragment;
import com.e_i.presse.view.purchase.InAppPurchaseFragment;
import com.e_i.presse.view.purchase.InAppPurchaseHelpFragment;
import com.e_i.presse.view.purchase.InAppPurchaseRestorationFragment;
import com.e_i.presse.view.rate.AppreciateDialog;
import com.e_i.presse.view.rate.DontAppreciateDialog;
import com.e_i.presse.view.rate.RateDialog;
import com.e_i.presse.view.readlater.ReadLaterFragment;
import com.e_i.presse.view.search.SearchDialog;
import com.e_i.presse.view.search.SearchFragment;
import com.e_i.presse.view.settings.HistorySettingsFragment;
import com.e_i.presse.view.settings.SettingsFragment;
import com.e_i.presse.view.timeline.TimelineFragment;
import com.e_i.presse.view.userprofile.UserProfileDetailFragment;
import com.e_i.presse.view.userprofile.UserProfileFragment;
import com.e_i.presse.view.utils.NavigationUtils;
import com.e_i.presse.view.utils.ViewUtils;
import com.ei.utils.Log;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.ncapdevi.fragnav.FragNavController;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each implemented listener lets one kind of hosted screen or helper report user actions back
 * here. Every callback ends in a push, a pop, a tab switch, a dialog or a URL check on the shared
 * controller and view model.
 */
public class MainActivity extends ActivityBase implements
        NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener,
        ListByBlockFragmentBase.Listener,
        BurgerMenuFragment.Listener,
        ConnectionFragment.Listener,
        UserModificationFragment.Listener,
        CityMenuFragment.Listener,
        CityKeywordFragment.Listener,
        CatalogFragment.Listener,
        FragNavController.RootFragmentListener,
        ContentListFragmentListener,
        ArticleDetailFragment.Listener,
        RestrictedDetailFragment.Listener,
        RichContentDetailFragment.Listener,
        RichLiveDetailFragment.Listener,
        AudioDetailFragment.Listener,
        GalleryFragment.Listener,
        GalleryDetailFragment.Listener,
        LiveDetailFragment.Listener,
        SurveyDetailFragment.Listener,
        VideoDetailFragment.Listener,
        InAppPurchaseFragment.Listener,
        SettingsFragment.Listener,
        FrontPageSelectionFragment.Listener,
        NotificationSelectionFragment.Listener,
        CommentFragment.Listener,
        FreeHtmlComponentFragment.Listener,
        LibraryFragment.Listener,
        HistorySettingsFragment.Listener,
        ReadLaterFragment.Listener,
        CustomerAreaFragment.Listener,
        UserProfileFragment.Listener,
        UserProfileDetailFragment.Listener,
        AppreciateDialog.Listener,
        DontAppreciateDialog.Listener,
        ElectionNotificationFragment.Listener,
        ElectionResultFragment.Listener,
        ElectionDialog.Listener,
        LibraryModifcationFragment.Listener,
        InAppPurchaseAccountFragment.Listener,
        InAppPurchaseRestorationFragment.Listener,
        ElectionTownSearchFragment.Listener,
        MenuContentFragment.Listener,
        LibraMemoriaFragmentBase.Listener,
        OneSignal.OSInAppMessageClickHandler,
        PsoSearchFragment.Listener,
        PsoDetailFragment.Listener,
        PortalFragmentBase.Listener,
        HeadlinePortalFragment.Listener,
        MilibrisHelper.Listener {

    // Analytics labels for the options checked in DontAppreciateDialog. userHasClickedOnSendButton
    // appends each chosen label followed by LABEL_SEPARATOR.
    private static final String DESIGN_OPTION_LABEL = "Ergonomie";
    private static final String CONTENT_OPTION_LABEL = "Contenu";
    private static final String TECHNICAL_OPTION_LABEL = "Technique";
    private static final String AD_OPTION_LABEL = "Publicite";
    private static final String MISCELLANEOUS_OPTION_LABEL = "Autre";
    private static final String LABEL_SEPARATOR = ";";

    // Bottom bar item ids. onNavigationItemSelected maps the live-news, my-news, kiosk and menu
    // ids to TAB2 to TAB5. Any other id, HOME_MENU_ID included, falls through to TAB1.
    private final int HOME_MENU_ID = R.id.home;
    private final int LIVE_NEWS_MENU_ID = R.id.timeline;
    private final int MYNEWS_MENU_ID = R.id.mynews;
    private final int KIOSK_MENU_ID = R.id.kiosk;
    private final int MENU_MENU_ID = R.id.menu;

    private BottomNavigationView bottomNavigationView;
    // Holds one back stack per tab. It is created in onCreate before anything is pushed, and the
    // push and pop helpers skip their work while it is null.
    private FragNavController controller;
    // Badge views inflated onto the live-news and kiosk tab items. Each one stays null when
    // handleBottomNavigationViewContent removes its tab.
    private CustomTextView liveBadgeTextView,kioskBadgeTextView;
    private MainActivityViewModel viewModel;
    // statusBarView is sized to the system status bar height in onCreate. checkUrl shows
    // loadingView, and it stays up until the view model's URL result arrives.
    private View statusBarView, loadingView;
    // Read through a supplier that is handed to AdHelper, so its value counts at the moment
    // AdHelper asks, not when the ad load starts. The version-update and election dialogs set it
    // to false so the launch interstitial is not shown over them.
    private boolean shouldInterstitialAdBeDisplayed = true;
    // Tracking properties from the latest deep link or kiosk URL result. onNavigationItemSelected
    // passes them to the kiosk tab fragment whenever that tab is selected.
    private HashMap<String,String> trackingProperties;
    // When false, the next kiosk tab selection skips its tab-bar analytics tag and then sets this
    // back to true. Code that switches to the kiosk tab itself sets it to false first, so only
    // taps by the user are tagged.
    private boolean tagTabSelection =true;

    @Override
    public int getActivityLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void getNotificationListHasFailed() {
        // The screen that asked for the notification list is closed before the connection error
        // toast appears, so the user lands back on the screen beneath.
        popFragmentFromStack();
        Toast.makeText(getBaseContext(), getString(R.string.commun_error_connexion), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getNumberOfRootFragments() {
        // Must match the number of cases in getRootFragment, because the controller builds one
        // stack per root index.
        return 5;
    }

    @NonNull
    @Override
    public Fragment getRootFragment(int index) {
        // The controller calls this to create each tab's root fragment. The index order must stay
        // in line with onNavigationItemSelected: TAB1 is the home menu content, TAB2 the timeline,
        // TAB3 my news, TAB4 the kiosk and TAB5 the burger menu.
        switch (index) {
            case FragNavController.TAB1:
                return new MenuContentFragment();
            case FragNavController.TAB2:
                return new TimelineFragment();
            case FragNavController.TAB3:
                return new MyNewsFragment();
            case FragNavController.TAB4:
                return new KioskTabFragment();
            case FragNavController.TAB5:
                return new BurgerMenuFragment();

        }
        // Any index outside TAB1 to TAB5 is a programming error, since getNumberOfRootFragments
        // reports exactly five roots.
        throw new IllegalStateException("Need to send an index that we know");
    }

    @Override
    public void handleDeepLink(Uri deepLink) {
        // Links with a null or empty host are ignored. The tracking properties are parsed once and
        // kept in the field, so a later kiosk tab selection can still pass them on.
        if (deepLink != null && !StringUtils.isEmpty(deepLink.getHost())) {
            trackingProperties = viewModel.getTrackingProperties(deepLink);
            switch (deepLink.getHost()) {
                case "home":
                    if (bottomNavigationView != null) {
                        // Setting the selected item fires onNavigationItemSelected. That method
                        // tags the selection and switches the controller to TAB1, so the deep link
                        // needs no separate tab switch.
                        bottomNavigationView.setSelectedItemId(HOME_MENU_ID);
                    }
                    break;
                case "content":
                    // Only the /list and /detail paths are handled, and cmsUrl is a relative path.
                    // When there are tracking properties, it is prefixed with the website base URL
                    // before they are appended. For example, cmsUrl "/a" with properties becomes
                    // base URL + "/a" plus the properties, while cmsUrl "/a" without properties
                    // goes to checkUrl as "/a".
                    if (!StringUtils.isEmpty(deepLink.getPath()) &&
                            (deepLink.getPath().equals("/list") || deepLink.getPath().equals("/detail"))) {
                        String url = deepLink.getQueryParameter("cmsUrl");
                        if (!StringUtils.isEmpty(url)) {
                            checkUrl(trackingProperties != null && !trackingProperties.isEmpty() ? AnalyticsHelper.INSTANCE.addTrackingPropertiesInTheUrl(ApplicationData.getWebsiteBaseUrl() + url, trackingProperties) : url);
                        }
                    }
                    break;
                case "elections":
                    // The url parameter is used as a complete URL, so unlike the content case no
                    // base URL is added before the tracking properties.
                    String webUrl = deepLink.getQueryParameter("url");
                    if (!StringUtils.isEmpty(webUrl)) {
                        checkUrl(trackingProperties != null && !trackingProperties.isEmpty() ?
                                AnalyticsHelper.INSTANCE.addTrackingPropertiesInTheUrl(webUrl, trackingProperties) : webUrl);
                    }
                    break;
                case "settings": {
                    // Each known path opens its own settings screen carrying the tracking
                    // properties. The marketing path only subscribes to the channel and opens
                    // nothing. Any other path, including none, opens the general settings list.
                    String path = deepLink.getPath();
                    if (path != null && path.equals("/notifications/subscribe_marketing")) {
                        BatchHelper.INSTANCE.subscribeToMarketingChannel();
                    } else if (path != null && path.equals("/notifications")) {
                        NotificationSelectionFragment settingsFragment = new NotificationSettingsFragment();
                        settingsFragment.trackingProperties = trackingProperties;
                        addFragmentToStack(settingsFragment);
                    } else if (path != null && path.equals("/homepage")) {
                        FrontPageSelectionFragment frontPageFragment = new FrontPageSelectionFragment();
                        frontPageFragment.trackingProperties = trackingProperties;
                        addFragmentToStack(frontPageFragment);
                    } else if (path != null && path.equals("/displaying")) {
                        DisplaySettingsFragment displaySettingsFragment = new DisplaySettingsFragment();
                        displaySettingsFragment.setTrackingProperties(trackingProperties);
                        addFragmentToStack(displaySettingsFragment);
                    } else {
                        SettingsFragment settingsListFragment = new SettingsFragment();
                        settingsListFragment.trackingProperties = trackingProperties;
                        addFragmentToStack(settingsListFragment);
                    }
                    break;
                }
                case "account":
                    // /create opens the connection screen in account-creation mode and /connect
                    // opens it in sign-in mode. Any other path leaves the screen unchanged.
                    if (deepLink.getPath().equals("/create")) {
                        ConnectionFragment connectionFragment = new ConnectionFragment();
                        connectionFragment.fromInAppAccountCreationScreen = true;
                        connectionFragment.trackingProperties = trackingProperties;
                        addFragmentToStack(connectionFragment);
                    } else if (deepLink.getPath().equals("/connect")) {
                        ConnectionFragment connectionFragment = new ConnectionFragment();
                        connectionFragment.fromInAppAccountCreationScreen = false;
                        connectionFragment.trackingProperties = trackingProperties;
                        addFragmentToStack(connectionFragment);
                    }
                    break;
                case "mes-articles-a-lire-plus-tard":
                    ReadLaterFragment readLaterFragment = new ReadLaterFragment();
                    readLaterFragment.setTrackingProperties(trackingProperties);
                    addFragmentToStack(readLaterFragment);
                    break;
                case "customerarea":
                    // Only /newsletters is handled. It opens the profile screen and then, after a
                    // short delay, the newsletter settings detail on top of it.
                    if (deepLink.getPath().equals("/newsletters")) {
                        userHasClickedOnUserProfileDetailLink(new CustomerAreaMenu(getString(R.string.user_profile_newsletter_title), ApplicationData.getNewsletterSettingsURL()));
                    }
                    break;
                case "purchase":
                    InAppPurchaseFragment fragment = new InAppPurchaseFragment();
                    fragment.setTrackingProperties(trackingProperties);
                    addFragmentToStack(fragment);
                    break;
                default:
                    // An unknown host is sent to the view model as a full URL. Its getUrlResult
                    // answer decides which screen opens, or whether an external browser is used.
                    checkUrl(deepLink.toString());
            }
        }
    }

    @Override
    public void inAppMessageClicked(OSInAppMessageAction result) {
        // Messages without a click name are ignored. Otherwise the click name is parsed as a deep
        // link, and the click is tagged with the current message id before it is dispatched.
        if(!StringUtils.isEmpty(result.getClickName())) {
            Uri uri = Uri.parse(result.getClickName());
            String inAppMessageId = OneSignalHelper.INSTANCE.getInAppMessageId();
            AnalyticsHelper.INSTANCE.tagInAppMessageClicked(inAppMessageId,result.getClickName());
            handleDeepLink(uri);
        }
    }

    @Override
    public void launchReader(DownloadedPdfProduct downloadedPdfProduct) {
        PdfFormatReaderFragment fragment = new PdfFormatReaderFragment();
        fragment.downloadedPdfProduct = downloadedPdfProduct;
        addFragmentToStack(fragment);
    }

    // The current fragment handles the press first. A core FragmentBase that returns false from
    // onBackPressed consumes it, while any other fragment type always lets it through. When
    // nothing can be popped, a non-home tab root sends the user to the home tab. Only on the home
    // root does the activity handle back itself.
    @Override
    public void onBackPressed() {
        if (!(controller.getCurrentFrag() instanceof com.e_i.presse.core.view.FragmentBase) || ((com.e_i.presse.core.view.FragmentBase) controller.getCurrentFrag()).onBackPressed()) {
            // Checked before the pop, because afterwards the current fragment is already the one
            // beneath the article or PDF reader.
            boolean shouldResearchRating = isDetailOrPdfFragmentBeingPopped();
            // popFragmentFromStack returns false when the controller is null or the pop throws
            // UnsupportedOperationException, and that is how a tab root is detected here.
            if (!popFragmentFromStack()) {
                if (!(controller.getCurrentFrag() instanceof MenuContentFragment)) {
                    // Selecting HOME_MENU_ID also runs onNavigationItemSelected, which switches to
                    // TAB1 again and tags the headline tab. The home stack is cleared last so the
                    // user lands on its root.
                    controller.switchTab(FragNavController.TAB1);
                    bottomNavigationView.setSelectedItemId(HOME_MENU_ID);
                    controller.clearStack();
                } else {
                    super.onBackPressed();
                }
            }
            // Leaving an article pager or PDF reader is one of the points where the rating
            // campaign is checked.
            if (shouldResearchRating) {
                tryToDisplayRating();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // From Android 12 the splash screen library installs the splash. Older versions set the
        // app theme directly. Either way this must happen before super.onCreate inflates the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.installSplashScreen(this);
        } else {
            setTheme(R.style.Theme_News);
        }

        super.onCreate(savedInstanceState);

        // Gives BatchHelper this activity, and records the light or dark mode for analytics.
        BatchHelper.INSTANCE.setActivity(this);
        AnalyticsHelper.INSTANCE.setColorMode(ContextExtensionsKt._isAppInDarkMode(this));

        // The conversion listener is registered only when a key is configured. A link it reports
        // is dispatched like any deep link, and the raw string is opened as a URL only if parsing
        // yields null.
        if (!StringUtils.isEmpty(ApplicationData.getAppsFlyerKey())) {
            AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
                @Override
                public void handleAppsFlyerDeepLink(@NonNull String deepLinkUrl) {
                    Uri uri = Uri.parse(deepLinkUrl);
                    if (uri != null) {
                        MainActivity.this.handleDeepLink(uri);
                    } else {
                        NavigationUtils.openUrl(MainActivity.this, deepLinkUrl);
                    }

                }
            });
        }

        // Index 0 makes TAB1 the initial tab. Passing savedInstanceState lets the controller
        // restore the stacks saved in onSaveInstanceState after recreation.
        controller = new FragNavController(getSupportFragmentManager(), R.id.fragment_holder);
        controller.setRootFragmentListener(this);
        controller.initialize(0, savedInstanceState);

        // Onboarding is due on a first launch, or on the first launch after an update when
        // configuration asks for it, and never once it has been displayed. Example: the first
        // launch after an update with the configuration flag off gives false, so the consent
        // notice path runs instead.
        boolean onBoardingDisplayCheck = (SessionData.isFirstLaunch() || (SessionData.isFirstLaunchOfUpdate() && ApplicationData.shouldOnBoardingBeDisplayed())) && !SessionData.onBoardingHasBeenDisplayed();
        MainActivityViewModel.Factory factory = new MainActivityViewModel.Factory(BaseApplication.getApplication(), onBoardingDisplayCheck);
        // Scoped to this activity, so across configuration changes the same view model and its
        // pending events are reused.
        viewModel = new ViewModelProvider(this, factory).get(MainActivityViewModel.class);

        // getContentIfNotHandled makes each event one-shot, so a value delivered again after
        // recreation cannot start onboarding twice.
        viewModel.shouldOnBoardingBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldOnboardingBeDisplayed) {
                if (shouldOnboardingBeDisplayed != null) {
                    Boolean value = shouldOnboardingBeDisplayed.getContentIfNotHandled();
                    if (value != null) {
                        if (value) {
                            startActivity(new Intent(getApplicationContext(), OnBoardingActivity.class));
                        } else {
                            // Without onboarding, the consent notice is set up first. Its
                            // readiness then decides whether in-app messages are triggered and the
                            // launch interstitial is loaded.
                            DidomiHelper.INSTANCE.setUpNotice(MainActivity.this);
                            // When consent is ready and ads are allowed, in-app messages are
                            // triggered, the launch interstitial is loaded and the callback
                            // returns early. In every other case, an already handled event
                            // included, OneSignalHelper in-app messages are unpaused and
                            // BatchHelper in-app messages are resumed.
                            DidomiHelper.INSTANCE.isReadyLiveData().observe(MainActivity.this, event -> {
                                if (event != null && event.peekContent() != null) {
                                    Boolean isReady = event.getContentIfNotHandled();
                                    boolean triggerInAppMessages = false;
                                    if (isReady != null && isReady && viewModel.shouldAdsBeDisplayed()) {
                                        triggerInAppMessages = true;
                                        OneSignalHelper.INSTANCE.triggerInAppMessages(viewModel.getPurchaseScenarioStatus());
                                        // The lambda reads shouldInterstitialAdBeDisplayed when
                                        // AdHelper calls it, so a dialog opened in the meantime
                                        // still blocks the interstitial.
                                        AdHelper.INSTANCE.loadInterstitialAd(MainActivity.this,AdHelper.INSTANCE.getTargetingForInterstitialAdOfLaunch(),()-> shouldInterstitialAdBeDisplayed);
                                    }
                                    // The launch interstitial prerequisites are registered
                                    // whenever consent is ready, whether or not ads are displayed.
                                    if (isReady != null && isReady) {
                                        AdHelper.INSTANCE.registerLaunchInterstitielPrerequisites(null,null);
                                    }
                                    if (triggerInAppMessages) {
                                        return;
                                    }
                                }
                                OneSignalHelper.INSTANCE.setPauseInAppMessages(false);
                                BatchHelper.INSTANCE.resumeInAppMessage();
                            });
                        }
                    }
                }
            }
        });

        // A second route to the launch interstitial, driven by AdHelper itself. When ads are
        // allowed it triggers messages, loads the ad and returns. Otherwise, or when the event was
        // already handled, in-app messages are only unpaused.
        AdHelper.INSTANCE.getLoadInterstitialAdOfLaunchLiveData().observe(this, event -> {
            if (event != null && event.peekContent() != null) {
                Boolean shouldLoadAd = event.getContentIfNotHandled();
                if (shouldLoadAd != null && shouldLoadAd && viewModel.shouldAdsBeDisplayed()) {
                    OneSignalHelper.INSTANCE.triggerInAppMessages(viewModel.getPurchaseScenarioStatus());
                    AdHelper.INSTANCE.loadInterstitialAd(this,AdHelper.INSTANCE.getTargetingForInterstitialAdOfLaunch(),()-> shouldInterstitialAdBeDisplayed);
                    return;
                }
            }
            OneSignalHelper.INSTANCE.setPauseInAppMessages(false);
        });

        // An OLDER state is consumed once. OUTDATED is only peeked, so it is acted on at every
        // delivery, including after recreation, and cannot be dismissed. Every other state is set
        // to null and ignored.
        viewModel.getVersionState().observe(this, new Observer<Event<ApplicationVersionState>>() {
            @Override
            public void onChanged(@Nullable Event<ApplicationVersionState> state) {
                if (state != null) {
                    ApplicationVersionState versionState = state.peekContent();
                    if (versionState != null) {
                        if (versionState.getState() == ApplicationVersionState.State.OLDER) {
                            versionState = state.getContentIfNotHandled();
                        } else if (versionState.getState() != ApplicationVersionState.State.OUTDATED) {
                            versionState = null;
                        }
                    }
                    if (versionState != null) {
                        // When the server sends a message, CheckVersionActivity shows it. For
                        // OUTDATED this activity also finishes, so the app cannot be used behind
                        // it.
                        if (!StringUtils.isEmpty(versionState.getMessage())) {
                            Intent intent = new Intent(MainActivity.this, CheckVersionActivity.class);
                            intent.putExtra("state", versionState);
                            startActivity(intent);
                            if (versionState.getState() == ApplicationVersionState.State.OUTDATED) {
                                finish();
                            }
                        } else {
                            // Without a message, an in-app dialog is shown instead, and it
                            // replaces the launch interstitial.
                            shouldInterstitialAdBeDisplayed = false;
                            final String url = versionState.getUrl();
                            // Mandatory update: the dialog has a single update action. After the
                            // target is opened, the activity finishes in every branch.
                            if (versionState.getState() == ApplicationVersionState.State.OUTDATED) {
                                MessageDialog.Companion.newInstance(getString(R.string.checkversion_label_title),
                                        getString(R.string.checkversion_label_requiredupdate),
                                        getString(R.string.checkversion_action_update),
                                        false, new MessageDialog.Listener() {
                                            @Override
                                            public void handlePositiveButtonClickActions() {
                                                // Target choice: an empty url opens the app's own
                                                // store page, a valid URL opens as a web link, and
                                                // any other value is passed to
                                                // openApplicationPlayStorePage as its argument.
                                                if (StringUtils.isEmpty(url)) {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this);
                                                } else if (URLUtil.isValidUrl(url)){
                                                    NavigationUtils.openUrl(MainActivity.this, url);
                                                }
                                                else{
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this, url);
                                                }
                                                finish();
                                            }
                                        })
                                        .show(getSupportFragmentManager(), "update");
                                AnalyticsHelper.INSTANCE.tagApplicationVersionUpdateScreen();
                            } else {
                                // Optional update: the dialog has cancel and ok buttons, uses the
                                // same target rules on ok, and leaves the activity running.
                                MessageDialog.Companion.newInstance(getString(R.string.checkversion_label_title),
                                        getString(R.string.checkversion_label_availableupdate),
                                        getString(R.string.common_action_cancel),
                                        getString(R.string.common_action_ok), new MessageDialog.Listener() {
                                            @Override
                                            public void handlePositiveButtonClickActions() {
                                                if (StringUtils.isEmpty(url)) {
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this);
                                                } else if(URLUtil.isValidUrl(url)){
                                                    NavigationUtils.openUrl(MainActivity.this, url);
                                                }
                                                else{
                                                    NavigationUtils.openApplicationPlayStorePage(MainActivity.this, url);
                                                }
                                            }
                                        })
                                        .show(getSupportFragmentManager(), "update");
                                AnalyticsHelper.INSTANCE.tagApplicationVersionUpdateScreen();
                            }
                        }
                    }
                }
            }
        });

        // Completes the checkUrl round trip. The loading view shown by checkUrl is hidden, then
        // the result type picks the screen. The content object is cast per type, so each type must
        // carry the matching object: CONTENT a ContentLight, LIST a MenuListContent, ENTITY an
        // Entity, and EXTERNAL, ELECTION, PSO and DIVERTO a String.
        viewModel.getUrlResult().observe(this, event -> {
            if (event != null) {
                DeepLinkResult scenario = event.getContentIfNotHandled();
                if (scenario != null) {
                    loadingView.setVisibility(View.GONE);
                    Object result = scenario.getContent();
                    switch (scenario.getType()) {
                        case CONTENT:
                            userHasClickedOnInternalContent((ContentLight) result, scenario.getTrackingProperties());
                            break;
                        case EXTERNAL:
                            userHasClickedOnExternalContent((String) result);
                            break;
                        case ELECTION:
                            userHasClickedOnElectionResult((String) result);
                            break;
                        case LIST:
                            userHasClickedOnInternalContentList((MenuListContent) result, scenario.getTrackingProperties());
                            break;
                        case KIOSK:
                            if (ApplicationData.isKioskFeatureActivated()) {
                                // Keeps the tracking properties for onNavigationItemSelected to
                                // hand to the kiosk tab, and suppresses its tab-bar tag because
                                // this switch was not a tap. Nothing happens when the kiosk
                                // feature is off.
                                trackingProperties = scenario.getTrackingProperties();
                                tagTabSelection = false;
                                userHasClickedOnKioskLink();
                            }
                            break;
                        case ENTITY:
                            userHasClickedOnInternalEntity((Entity) result, scenario.getTrackingProperties());
                            break;
                        case PSO_SEARCH:
                            userHasClickedOnPsoSearchLink((String) result, scenario.getTrackingProperties());
                            break;
                        case PSO_DETAIL:
                            // A single detail URL becomes a one-item list with index 0, not opened
                            // from the search screen.
                            userHasClickedOnPsoDetailLink(Collections.singletonList((String) result), 0, false, scenario.getTrackingProperties());
                            break;
                        case CUSTOMER_AREA_HOME:
                            userHasClickedOnProfile();
                            break;
                        case CUSTOMER_AREA:
                            // Expects a Pair of label and URL, and anything else is ignored. The
                            // new customer area is the default whenever the view model or the
                            // global configuration is missing.
                            if (result instanceof Pair) {
                                Pair<Object, Object> pair = (Pair<Object, Object>) result;
                                String label = pair.first.toString();
                                String url = pair.second.toString();
                                if(viewModel == null || viewModel.getGlobalConfigurationValue() == null || viewModel.getGlobalConfigurationValue().isNewCustomerAreaEnabled()) {
                                    userHasClickedOnUserProfileDetailLink(new CustomerAreaMenu(label, url));
                                }else{
                                    WebMenu menu = new WebMenu(label,url,"", null);
                                    userHasClickedOnMenu(menu);
                                }
                            }
                            break;
                        case DIVERTO:
                            userHasClickedOnDivertoUrl((String) result);
                            break;
                    }
                }

            }
        });

        viewModel.shouldAppreciateDialogBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldAppreciateDialogBeDisplayed) {
                if (shouldAppreciateDialogBeDisplayed != null) {
                    // One-shot event. A true value shows the appreciation dialog and tags the
                    // rating screen, and false does nothing.
                    Boolean value = shouldAppreciateDialogBeDisplayed.getContentIfNotHandled();
                    if (value != null) {
                        if (value) {
                            AppreciateDialog.newInstance(MainActivity.this).show(getSupportFragmentManager(), "appreciate");
                            AnalyticsHelper.INSTANCE.tagRateScreen();
                        }
                    }
                }
            }
        });


        viewModel.shouldElectionDialogBeDisplayed().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(@Nullable Event<Boolean> shouldElectionDialogBeDisplayed) {
                // A true value shows the election dialog, blocks the launch interstitial, and
                // records the display in the view model so the same popup is not repeated from it.
                if (shouldElectionDialogBeDisplayed != null && shouldElectionDialogBeDisplayed.peekContent() != null) {
                    Boolean value = shouldElectionDialogBeDisplayed.getContentIfNotHandled();
                    if (value != null) {
                        if (value) {
                            shouldInterstitialAdBeDisplayed = false;
                            ElectionDialog.newInstance(MainActivity.this,viewModel.getElectionConfiguration()).show(getSupportFragmentManager(), "election");
                            viewModel.storeDisplayingOfElectionDialog();
                        }
                    }
                }
            }
        });

        viewModel.getGlobalConfiguration().observe(this, globalConfiguration -> {
            // The election configuration is stored whenever present. The campaign is handled only
            // when the configuration asks for a popup, keyed by its campaign key.
            if (globalConfiguration != null && globalConfiguration.getElectionConfiguration() != null) {
                viewModel.setElectionConfigurations(globalConfiguration.getElectionConfiguration());
                if (globalConfiguration.getElectionConfiguration().shouldPopupBeDisplayed()) {
                    viewModel.handleElectionCampaign(globalConfiguration.getElectionConfiguration().getPopupCampaignKey());
                }
            }
        });

        viewModel.getThemeLiveData().observe(this, theme -> {
            if (theme != null) {
                // The view model's theme value is applied app-wide as the default night mode, and
                // null is ignored.
                AppCompatDelegate.setDefaultNightMode(theme);
            }
        });

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // This activity receives both selection and reselection, so tapping the current tab
        // reaches onNavigationItemReselected.
        bottomNavigationView.setOnItemSelectedListener(this);
        bottomNavigationView.setOnItemReselectedListener(this);

        // At this point statusBarView is still null, so only the system UI flags are set.
        // Colouring the status bar waits until later calls, such as each pop.
        setStatusBarViewMode();
        statusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // The content is laid out fullscreen under the status bar, so this view, sized to the bar
        // height, provides the coloured strip behind it.
        params.height = com.e_i.presse.core.utils.ViewUtils.INSTANCE.getStatusBarHeight(getBaseContext());
        statusBarView.setLayoutParams(params);

        loadingView = findViewById(R.id.loading_view);

        // Must run after the view model exists, because it observes the badge counts.
        handleBottomNavigationViewContent();

        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeHelper.INSTANCE.setMenus(bottomNavigationView.getMenu());
        }

        // After recreation no push happens, so the restored top fragment decides the bar
        // visibility and the secure flag here.
        Fragment fragment = controller.getCurrentFrag();
        if (fragment instanceof FragmentBase) {
            updateBottomNavigationViewVisibility((FragmentBase) fragment);
            updateFlagSecureContentFragment((FragmentBase) fragment);
        }

        checkForDeepLink(getIntent());

        // Registered last and cleared in onDestroy, so the helper only forwards in-app message
        // clicks while this activity exists.
        OneSignalHelper.INSTANCE.setInAppMessageClickHandler(this);
    }

    @Override
    public void onDestroy() {
        OneSignalHelper.INSTANCE.setInAppMessageClickHandler(null);
        super.onDestroy();
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem menuItem) {
        // Tapping the selected tab returns its stack to the root. The tap also counts toward the
        // qualification mode sequence.
        controller.clearStack();
        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeHelper.INSTANCE.handleQualificationSequence(menuItem.getItemId());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // TAB1 is the default, so the home item and any unknown id both show the home tab.
        int index = FragNavController.TAB1;

        if (item.getItemId() == LIVE_NEWS_MENU_ID) {
            index = FragNavController.TAB2;
            AnalyticsHelper.Home.INSTANCE.tagTabBarTimeLine();
            // Opening the timeline hides its unread badge at once, before the count observer
            // reports again.
            liveBadgeTextView.setVisibility(View.GONE);
        } else if (item.getItemId() == MYNEWS_MENU_ID) {
            index = FragNavController.TAB3;
            AnalyticsHelper.Home.INSTANCE.tagTabBarMyNews();
        } else if (item.getItemId() == KIOSK_MENU_ID) {
            index = FragNavController.TAB4;
            // Only a tap by the user is tagged. A programmatic switch consumes the false flag and
            // restores it for the next tap.
            if (tagTabSelection) {
                AnalyticsHelper.Home.INSTANCE.tagTabBarKiosk();
            } else {
                tagTabSelection = true;
            }
            kioskBadgeTextView.setVisibility(View.GONE);
        } else if( item.getItemId() == MENU_MENU_ID){
            index = FragNavController.TAB5;
            AnalyticsHelper.Home.INSTANCE.tagTabBarMenu();
        } else{
            // The home tab is tagged with the selected home layout's URL, and only when that URL
            // is present.
            HomeLayout home = viewModel.getSelectedHome();
            if (home != null && !StringUtils.isEmpty(home.getUrl())) {
                AnalyticsHelper.Home.INSTANCE.tagTabBarHeadline(home.getUrl());
            }
        }
        controller.switchTab(index);

        // The tracking properties go to the kiosk fragment after switchTab, when it is the current
        // fragment. They may be null or left over from an earlier link.
        if (controller.getCurrentFrag() instanceof KioskTabFragment) {
            ((KioskTabFragment) controller.getCurrentFrag()).setTrackingProperties(trackingProperties);
        }

        if (ApplicationData.qualificationModeEnabled()) {
            // handleQualificationSequence returns true once the tap sequence completes. The dialog
            // then offers to toggle the mode, and uses the deactivation texts only when the mode
            // is currently on.
            if (QualificationModeHelper.INSTANCE.handleQualificationSequence(item.getItemId())) {
                QualificationModeHelper.INSTANCE.showQualificationModeDialog(getSupportFragmentManager(), this,
                        QualificationModeHelper.INSTANCE.getQualificationMode() != null && QualificationModeHelper.INSTANCE.getQualificationMode() ?
                                R.string.qualification_mode_deactivation_title :
                                R.string.qualification_mode_activation_title,
                        QualificationModeHelper.INSTANCE.getQualificationMode() != null && QualificationModeHelper.INSTANCE.getQualificationMode() ?
                                getString(R.string.qualification_mode_deactivation_message) :
                                getString(R.string.qualification_mode_activation_message));
            }
        }
        // Returning true keeps the tapped item shown as selected.
        return true;
    }

    @Override
    public void onOpenReaderError() {
        // The reader failed to open, so an error dialog with a single ok action is shown.
        MessageDialog.Companion.newInstance(getString(R.string.common_label_error), getString(R.string.commun_error_milibris_opening), getString(R.string.common_action_ok)).show(this.getSupportFragmentManager(), "milibris_error");
    }

    @Override
    public void onPause() {
        // Tagged before super.onPause each time the activity leaves the foreground.
        AnalyticsHelper.INSTANCE.tagUserLeftApp();
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e("onPointerCaptureChanged");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The controller's stacks are written after the activity's own state, and onCreate
        // restores them through initialize.
        super.onSaveInstanceState(outState);
        if (controller != null) {
            controller.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction is reported to analytics after the default handling.
        AnalyticsHelper.INSTANCE.tagUserInteraction();
    }

    @Override
    public void openMilibrisReader(@NonNull Intent intent) {
        startActivity(intent);
    }

    @Override
    public void setStatusBarBackgroundColor(boolean shouldStatusBarBeColorized) {
        // The coloured strip and the window status bar colour change together. Transparent is used
        // when a screen draws under the status bar itself.
        if (shouldStatusBarBeColorized) {
            statusBarView.setVisibility(View.VISIBLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.background_alt));
        } else {
            statusBarView.setVisibility(View.GONE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }

    }

    @Override
    public void userHasCLickedOnGoToSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasCancelledDialog(DialogFragmentBase source) {
        // Cancelling the dialog asks the view model to remind later, which is skipped when there
        // is no view model.
        if (viewModel != null) {
            viewModel.remindLater();
        }
    }

    @Override
    public void userHasClickedOnAddNewTown() {
        addFragmentToStack(new ElectionTownSearchFragment());
    }

    @Override
    public void userHasClickedOnAddNewsPaper() {
        // Only forwarded when the kiosk tab fragment is on top. Otherwise the click is dropped.
        Fragment fragment = controller.getCurrentFrag();
        if (fragment instanceof KioskTabFragment) {
            ((KioskTabFragment) fragment).userHasClickedOnAddNewsPaper();
        }
    }

    @Override
    public void userHasClickedOnAudio(Audio media) {
        if (media != null) {
            AudioFragment fragment = new AudioFragment();
            fragment.audio = media;
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        // Same rating rule as onBackPressed, but there is no fallback to the home tab when nothing
        // can be popped.
        boolean shouldResearchRating = isDetailOrPdfFragmentBeingPopped();
        popFragmentFromStack();
        if (shouldResearchRating) {
            tryToDisplayRating();
        }
    }

    @Override
    public void userHasClickedOnChangeOffer() {
        addFragmentToStack(new InAppPurchaseHelpFragment());
    }

    @Override
    public void userHasClickedOnCity(City city) {
        // A city with no keywords does nothing. Several keywords open a picker. A single keyword
        // opens its list directly, titled with the keyword name, and as a MenuListContent that
        // list is shown as a portal.
        if(!city.keywordList.isEmpty()) {
            if(city.keywordList.size() > 1) {
                CityKeywordFragment fragment = new CityKeywordFragment();
                fragment.city = city;
                addFragmentToStack(fragment);
            }else{
                MenuListContent menu = new MenuListContent("",city.keywordList.get(0).getName(),null,null,city.keywordList.get(0).getRelativeUrl());
                addContentListWithToolbarFragment(menu, Boolean.TRUE,null);
            }
        }
    }

    @Override
    public void userHasClickedOnClose() {
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnCloseProfile() {
        // Pops two screens in a single call.
        popFragmentFromStack(2);
    }

    @Override
    public void userHasClickedOnCmpButton() {
        DidomiHelper.INSTANCE.forceShowDidomi(this);
    }

    @Override
    public void userHasClickedOnComments(ContentBase contentBase) {
        CommentFragment fragment = new CommentFragment();
        fragment.content = contentBase;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnConfidentialitySettings() {
        DidomiHelper.INSTANCE.showDidomiPreferences(this);
    }

    @Override
    public void userHasClickedOnConnectionButton() {
        // Plain sign-in mode, with neither the account-creation nor the purchase-restoration flag
        // set.
        ConnectionFragment connectionFragment = new ConnectionFragment();
        connectionFragment.fromInAppAccountCreationScreen = false;
        connectionFragment.fromRestorationPurchaseProcess = false;
        addFragmentToStack(connectionFragment);
    }

    @Override
    public void userHasClickedOnConnectionButton(boolean fromRestorationProcessInApp) {
        ConnectionFragment connectionFragment = new ConnectionFragment();
        connectionFragment.fromInAppAccountCreationScreen = false;
        // The restoration flag tells the connection screen it was opened from the in-app purchase
        // restoration flow.
        connectionFragment.fromRestorationPurchaseProcess = fromRestorationProcessInApp;
        addFragmentToStack(connectionFragment);
    }

    @Override
    public void userHasClickedOnConnexion() {
        addFragmentToStack(new ConnectionFragment());
    }

    @Override
    public void userHasClickedOnConnexionMessage() {
        addFragmentToStack(new ConnectionFragment());
    }

    @Override
    public void userHasClickedOnContent(List<ContentLight> contentLightList, int position, UserPath userPath) {
        // An empty list or an out-of-range position does nothing.
        if (contentLightList != null && contentLightList.size() > 0 && position < contentLightList.size()) {

            ContentLight clickedContent = contentLightList.get(position);

            // External items are left out of the pager. Example: [A, ext, B] with position 2 gives
            // the filtered list [A, B] and initialPosition 1. An external item that was clicked is
            // resolved as a URL instead.
            if (clickedContent.getType() != ContentType.EXTERNAL) {
                List<ContentLight> filteredContentList = new ArrayList<>();

                for (ContentLight contentLight : contentLightList) {
                    if (contentLight.getType() != ContentType.EXTERNAL) {
                        filteredContentList.add(contentLight);
                    }
                }
                if (filteredContentList.size() > 0) {
                    PaginatedContentDetailFragment fragment = new PaginatedContentDetailFragment();
                    // indexOf takes the first equal item, so a duplicate entry opens at its first
                    // occurrence.
                    fragment.initialPosition = filteredContentList.indexOf(clickedContent);
                    fragment.contents = filteredContentList;
                    fragment.setUserPath(userPath);
                    addFragmentToStack(fragment);
                }
            } else {
                checkUrl(clickedContent.getUrl());
            }

        }
    }

    @Override
    public void userHasClickedOnCreateAccountButton() {
        ConnectionFragment connectionFragment = new ConnectionFragment();
        // Opens the connection screen directly in account-creation mode.
        connectionFragment.fromInAppAccountCreationScreen = true;
        addFragmentToStack(connectionFragment);
    }

    @Override
    public void userHasClickedOnDisplaySettings() {
        DisplaySettingsFragment fragment = new DisplaySettingsFragment();
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnDisplaySettingsButton() {
        DisplaySettingsDialog.Companion.newInstance().show(getSupportFragmentManager(), "displaySettingsDialog");
    }

    @Override
    public void userHasClickedOnDontLikeAppButton() {
        // The dialog opens first, then the negative answer to the initial rating question is
        // recorded.
        DontAppreciateDialog.newInstance(this).show(getSupportFragmentManager(), "dont_appreciate_app");
        if (viewModel != null) {
            viewModel.handleUserActionOnInitialRating(false);
        }
    }

    @Override
    public void userHasClickedOnEdition(DownloadedProductBase downloadedProduct) {
        PdfFormatReaderFragment fragment = new PdfFormatReaderFragment();
        // Only PDF products are expected here, because the reader field takes a
        // DownloadedPdfProduct.
        fragment.downloadedPdfProduct = (DownloadedPdfProduct) downloadedProduct;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnElectionNotificationSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasClickedOnElectionSettings() {
        addFragmentToStack(new ElectionNotificationFragment());
    }

    @Override
    public void userHasClickedOnExternalContent(String url) {
        // NavigationUtils.openUrl returns false when the URL cannot be opened, and the user then
        // sees an error toast.
        if (!NavigationUtils.openUrl(this, url)) {
            Toast.makeText(this, getString(R.string.url_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userHasClickedOnFavoriteEditionSettings() {
        FavoriteEditionSelectionFragment fragment = new FavoriteEditionSelectionFragment();
        // fromMenu marks the selection as opened from the menu, and no edition code is given.
        fragment.fromMenu = true;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnFinish() {
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnFolderReadMore(String url) {
        // An empty URL is ignored. The menu has no title and carries the URL as its last
        // constructor argument.
        if (!StringUtils.isEmpty(url)) {
            MenuListContent menu = new MenuListContent("","",null,null,url);
            addContentListWithToolbarFragment(menu, Boolean.FALSE,null);
        }
    }

    @Override
    public void userHasClickedOnFreeHtmlComponent(String htmlText) {
        FreeHtmlComponentFragment fragment = new FreeHtmlComponentFragment();
        fragment.htmlText = htmlText;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnFrontPageLayoutSettings() {
        addFragmentToStack(new FrontPageSelectionFragment());
    }

    @Override
    public void userHasClickedOnGallery(ContentBase contentBase, List<Image> imageList) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.content = contentBase;
        fragment.imageList = imageList;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnGenericModule(String url) {
        // Generic modules go through the same URL resolution as deep links.
        checkUrl(url);
    }

    @Override
    public void userHasClickedOnGoToKiosk() {
        // Programmatic switch, so the kiosk tab-bar tag is skipped once.
        tagTabSelection = false;
        bottomNavigationView.setSelectedItemId(R.id.kiosk);
    }

    @Override
    public void userHasClickedOnGoToLibra(String editionBaseUrl) {
        LibraMemoriaTabFragment fragment = new LibraMemoriaTabFragment();
        fragment.setEditionRelativeUrlBase(editionBaseUrl);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnGoToPortal(@NonNull String skinKey) {
        // The skin key is mapped to a keyword by the view model. With no view model or no keyword,
        // nothing opens.
        String keyword = viewModel != null ? viewModel.getKeywordFromSkinKey(skinKey) : null;
        if(!StringUtils.isEmpty(keyword)) {
            PortalWithToolbarFragment fragment = new PortalWithToolbarFragment();
            fragment.setMenu(new MenuListContent("","", null, null ,keyword));
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnHighlightedFormat(@NonNull FormatType format) {
        MultimediaTabFragment fragment = new MultimediaTabFragment();
        // The multimedia tabs open on the highlighted format.
        fragment.setStartFormat(format);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnHistorySettings() {
        HistorySettingsFragment fragment = new HistorySettingsFragment();
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnInAppPurchaseSettings() {
        InAppPurchaseRestorationFragment fragment = new InAppPurchaseRestorationFragment();
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnInternalContent(ContentLight content, HashMap<String, String> trackingProperties) {
        ContentDetailHolderFragment fragment = new ContentDetailHolderFragment();
        fragment.content = content;
        fragment.trackingProperties = trackingProperties;
        // Used for URL results and deep links, so the user path is marked EXTERNAL, and the
        // tracking properties come from the link.
        fragment.setUserPath(UserPath.EXTERNAL);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnInternalContentList(MenuListContent menu, HashMap<String, String> trackingProperties) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, Boolean.TRUE,trackingProperties);
        }
    }

    @Override
    public void userHasClickedOnInternalEntity(Entity entity, HashMap<String, String> trackingProperties) {
        if (entity != null && !StringUtils.isEmpty(entity.getLabel())) {
            // Entities without a label are ignored. The hasData flag picks which of the two list
            // screens is used, and both receive the entity and its tracking properties.
            ContentListByEntityFragment fragment = entity.getHasData() ? new ContentListByEntityWithDataFragment() : new ContentListByEntityWithoutDataFragment();
            fragment.setEntity(entity);
            fragment.setTrackingProperties(trackingProperties);
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnKeyword(Keyword keyword) {
        if (keyword != null) {
            MenuListContent menu = new MenuListContent("",keyword.getName(),null,null,keyword.getRelativeUrl());
            addContentListWithToolbarFragment(menu, Boolean.TRUE,null);
        }
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menu) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, Boolean.TRUE,null);
        }
    }

    @Override
    public void userHasClickedOnKeywordBlock(MenuListContent menu) {
        if (menu != null) {
            addContentListWithToolbarFragment(menu, Boolean.TRUE,null);
        }
    }

    @Override
    public void userHasClickedOnKioskLink() {
        if (bottomNavigationView != null) {
            // The bar is forced visible, because the kiosk may be reached from a screen that hid
            // it.
            bottomNavigationView.setSelectedItemId(KIOSK_MENU_ID);
            updateBottomNavigationViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void userHasClickedOnLikeAppButton() {
        RateDialog.newInstance().show(getSupportFragmentManager(), "rate");
        if (viewModel != null) {
            // The rate dialog opens and the positive answer to the initial rating question is
            // recorded.
            viewModel.handleUserActionOnInitialRating(true);
        }
    }

    @Override
    public void userHasClickedOnLink(String link) {
        checkUrl(link);
    }

    @Override
    public void userHasClickedOnLink(String link, String label) {
        // The label is passed to the view model with the URL, and checkUrl turns null into an
        // empty string.
        checkUrl(link, label);
    }

    @Override
    public void userHasClickedOnLink(@NonNull Link link) {
        // Both Link overloads show the loading view for links that need URL resolution.
        userHasClickedOnLink(link, true);
    }

    @Override
    public void userHasClickedOnLinkWithLoadingView(@NonNull Link link) {
        userHasClickedOnLink(link, true);
    }

    @Override
    public void userHasClickedOnMenu(@NonNull MenuBase menu) {
        // Dispatches on the menu subtype. Subtypes not listed below are ignored.
        if (menu instanceof MenuListContent || menu instanceof MenuLastContent) {
            addContentListWithToolbarFragment(menu, Boolean.TRUE,null);

            // The keyword comes from whichever of the two list types the menu is. A list
            // interstitial keyed by it is loaded only when ads are allowed and the keyword is not
            // null.
            String keyword = menu instanceof  MenuListContent ? ((MenuListContent) menu).getKeyword() : ((MenuLastContent) menu).getKeyword();
            if (viewModel.shouldAdsBeDisplayed() && keyword != null) {
                AdHelper.INSTANCE.loadInterstitialAd(this,AdHelper.INSTANCE.getTargetingForInterstitialAdOfList(keyword));
            }

        } else if (menu instanceof MenuListByBlock) {
            ThemedScreenWithToolbarFragment fragment = new ThemedScreenWithToolbarFragment();
            fragment.setMenu((MenuListByBlock) menu);
            addFragmentToStack(fragment);
        } else if (menu instanceof MenuPortal) {
            PortalWithToolbarFragment fragment = new PortalWithToolbarFragment();
            fragment.setMenu(menu);
            addFragmentToStack(fragment);
        }
        else if (menu instanceof MenuLocationList) {
            CityMenuFragment fragment = new CityMenuFragment();
            addFragmentToStack(fragment);
        }
        else if (menu instanceof MenuExternal) {
            // An external menu's URL is resolved with the menu title as its label.
            checkUrl(((MenuExternal) menu).getUrl(), menu.getTitle());
        }
    }

    @Override
    public void userHasClickedOnMenu(WebMenu menu) {
        // Web menus open in the customer area detail screen.
        CustomerAreaDetailFragment fragment = new CustomerAreaDetailFragment();
        fragment.menu = menu;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnModifyButton(String editionCode) {
        FavoriteEditionSelectionFragment fragment = new FavoriteEditionSelectionFragment();
        fragment.fromMenu = false;
        fragment.editionCode = editionCode;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnModifyLibrary() {
        addFragmentToStack(new LibraryModifcationFragment());
    }

    @Override
    public void userHasClickedOnNotificationSettings() {
        addFragmentToStack(new NotificationSettingsFragment());
    }

    @Override
    public void userHasClickedOnPortalListLink(String skinKey) {
        userHasClickedOnGoToPortal(skinKey);
    }

    @Override
    public void userHasClickedOnProfile() {
        // Without a customer area, the user modification screen opens instead. With one, the new
        // profile screen is the default whenever configuration is missing.
        if (ApplicationData.shouldCustomerAreaBeDisplayed()) {
            if(viewModel == null || viewModel.getGlobalConfigurationValue() == null || viewModel.getGlobalConfigurationValue().isNewCustomerAreaEnabled()) {
                addFragmentToStack(new UserProfileFragment());
            }else{
                addFragmentToStack(new CustomerAreaFragment());
            }
        } else {
            addFragmentToStack(new UserModificationFragment());
        }
    }

    @Override
    public void userHasClickedOnPsoDetailLink(@NonNull List<String> detailUrlList, int selectionIndex, boolean wasOpenedFromSearchScreen, @Nullable Map<String, String> trackingProperties) {
        // The pager receives the full URL list and opens at selectionIndex.
        PsoPaginatedDetailFragment fragment = new PsoPaginatedDetailFragment();
        fragment.setSelectedIndex(selectionIndex);
        fragment.setDetailUrlList(detailUrlList);
        fragment.setWasOpenedFromSearchScreen(wasOpenedFromSearchScreen);
        fragment.setTrackingProperties(trackingProperties);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnPsoFilter(@NonNull String researchUrl) {
        // The filter screen is popped first. A search screen beneath it takes the new query, and
        // otherwise a fresh search screen is pushed without tracking properties.
        popFragmentFromStack();
        if(controller.getCurrentFrag() instanceof  PsoSearchFragment ){
            ((PsoSearchFragment) controller.getCurrentFrag()).setPendingSearch(researchUrl);
        }else {
            userHasClickedOnPsoSearchLink(researchUrl, null);
        }
    }

    @Override
    public void userHasClickedOnPsoSearchLink(@NonNull String researchUrl, @Nullable Map<String, String> trackingProperties) {
        PsoSearchFragment fragment = new PsoSearchFragment();
        // The query is stored as pending, and the search screen runs it itself.
        fragment.setPendingSearch(researchUrl);
        fragment.setTrackingProperties(trackingProperties);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnReadLater() {
        addFragmentToStack(new ReadLaterFragment());
    }

    @Override
    public void userHasClickedOnReadLaterButton(ContentBase contentBase) {
        // Null content or a missing view model is ignored. The toast reports whether the content
        // is in storage as read after the add-or-remove call.
        if (viewModel != null && contentBase != null) {
            viewModel.addOrRemoveContentToList(contentBase);
            ViewUtils.showToastForClickOnReadLaterButton(getBaseContext(), BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(contentBase));
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(ContentLight contentLight) {
        if (viewModel != null && contentLight != null) {
            viewModel.addOrRemoveContentToList(contentLight);
            ViewUtils.showToastForClickOnReadLaterButton(getBaseContext(), BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(contentLight));
        }
    }

    @Override
    public void userHasClickedOnRelatedContent(ContentLight content) {
        // Related content without a URL is ignored. It opens with no list or user path.
        if (content != null && !StringUtils.isEmpty(content.getUrl())) {
            ContentDetailHolderFragment contentDetailHolderFragment = new ContentDetailHolderFragment();
            contentDetailHolderFragment.content = content;
            addFragmentToStack(contentDetailHolderFragment);
        }
    }

    @Override
    public void userHasClickedOnSearchButton() {
        // The dialog only reports the query. A search screen is pushed for each validated query,
        // and dismissal is ignored.
        SearchDialog dialogFragment = SearchDialog.newInstance(new SearchDialog.SearchDialogListener() {
            @Override
            public void userHasDismissedDialog(DialogFragmentBase source) {

            }

            @Override
            public void userHasValidateResearch(String research) {
                SearchFragment fragment = new SearchFragment();
                fragment.search = research;
                addFragmentToStack(fragment);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "search");
    }

    @Override
    public void userHasClickedOnSendButton(DialogFragmentBase source) {
        // Builds the label in a fixed order, ad, technical, design, content, then miscellaneous,
        // each followed by the separator. Example: technical and content checked gives
        // "Technique;Contenu;" with the trailing separator kept, and nothing checked gives an
        // empty string.
        if (source instanceof DontAppreciateDialog) {
            DontAppreciateDialog dialog = (DontAppreciateDialog) source;

            StringBuilder labelBuilder = new StringBuilder();

            if (dialog.isAdOptionSelected()) {
                labelBuilder.append(AD_OPTION_LABEL);
                labelBuilder.append(LABEL_SEPARATOR);
            }

            if (dialog.isTechnicalOptionSelected()) {
                labelBuilder.append(TECHNICAL_OPTION_LABEL);
                labelBuilder.append(LABEL_SEPARATOR);
            }

            if (dialog.isDesignOptionSelected()) {
                labelBuilder.append(DESIGN_OPTION_LABEL);
                labelBuilder.append(LABEL_SEPARATOR);
            }

            if (dialog.isContentOptionSelected()) {
                labelBuilder.append(CONTENT_OPTION_LABEL);
                labelBuilder.append(LABEL_SEPARATOR);
            }

            if (dialog.isMiscellaneousOptionSelected()) {
                labelBuilder.append(MISCELLANEOUS_OPTION_LABEL);
                labelBuilder.append(LABEL_SEPARATOR);
            }

            AnalyticsHelper.INSTANCE.tagClickOnSendDiscontentmentInformation(labelBuilder.toString());
        }
    }

    @Override
    public void userHasClickedOnSettings() {
        addFragmentToStack(new SettingsFragment());
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        addFragmentToStack(new InAppPurchaseFragment());
    }

    @Override
    public void userHasClickedOnSubscribeButton(String url) {
        InAppPurchaseFragment fragment = new InAppPurchaseFragment();
        // purchaseOrigin records which URL led to the purchase screen. The other overloads leave
        // it unset.
        fragment.purchaseOrigin = url;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnSubscription(String url) {
        InAppPurchaseFragment fragment = new InAppPurchaseFragment();
        fragment.purchaseOrigin = url;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnSuggestedContent(ContentLight clickedContent, UserPath userPath, List<ContentLight> contentLightList) {
        // Clicked content without a URL is ignored. The suggestion list and the user path go along
        // for paging and analytics.
        if (clickedContent != null && !StringUtils.isEmpty(clickedContent.getUrl())) {
            ContentDetailHolderFragment fragment = new ContentDetailHolderFragment();
            fragment.content = clickedContent;
            fragment.contentList = contentLightList;
            fragment.setUserPath(userPath);
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasClickedOnTerminate() {
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnTownWithMultipleTownShip(ElectionTown town) {
        ElectionSubTownFragment fragment = new ElectionSubTownFragment();
        fragment.electionTown = town;
        // Replaces the current screen instead of pushing, so back skips it. Unlike
        // addFragmentToStack, this call does not resync the bar or the secure flag.
        controller.replaceFragment(fragment);
    }

    @Override
    public void userHasClickedOnUnsubscribe() {
        // The new customer area is the default whenever configuration is missing. Both branches
        // open the unsubscribe form URL, titled with the unsubscribe label.
        if(viewModel == null || viewModel.getGlobalConfigurationValue() == null || viewModel.getGlobalConfigurationValue().isNewCustomerAreaEnabled()) {
            CustomerAreaMenu menu = new CustomerAreaMenu(getString(R.string.ident_action_unsubscribe),
                    ApplicationData.getUnsubscribeFormURL());
            UserProfileDetailFragment fragment = new UserProfileDetailFragment();
            fragment.setCustomerAreaMenu(menu);
            addFragmentToStack(fragment);
        }else{
            WebMenu menu = new WebMenu(getString(R.string.ident_action_unsubscribe),
                    ApplicationData.getUnsubscribeFormURL(),"", null);
            CustomerAreaDetailFragment fragment = new CustomerAreaDetailFragment();
            fragment.menu = menu;
            addFragmentToStack(fragment);
        }
    }

    // Not an interface method; deep links and URL results call it. After 500 ms the detail screen
    // is pushed without the horizontal animation and is marked as opened from an external link.
    public void userHasClickedOnUserProfileDetailLink(@NonNull CustomerAreaMenu menu) {
        addFragmentToStack(new UserProfileFragment());
        // The detail screen is pushed shortly after the profile screen so that it stacks on top of it
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            UserProfileDetailFragment fragment = new UserProfileDetailFragment();
            fragment.setCustomerAreaMenu(menu);
            fragment.setWasOpenedFromExternalLink(true);
            addFragmentToStack(fragment, false);
        }, 500);
    }

    @Override
    public void userHasClickedOnUserProfileMenu(@NonNull CustomerAreaMenu menu) {
        UserProfileDetailFragment fragment = new UserProfileDetailFragment();
        fragment.setCustomerAreaMenu(menu);
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClickedOnValidateHistorisationSettings() {
        popFragmentFromStack();
    }

    @Override
    public void userHasClickedOnVideo(ContentBase contentBase) {
        VideoFragment fragment = new VideoFragment();
        fragment.contentBase = contentBase;
        addFragmentToStack(fragment);
    }

    @Override
    public void userHasClosedMilibrisReader() {
        // Closing the external reader is another point where the rating campaign is checked.
        tryToDisplayRating();
    }

    @Override
    public void userHasDisconnected() {
        popFragmentFromStack();
    }

    @Override
    public void userHasDismissedDialog(DialogFragmentBase source) {

    }

    @Override
    public void userHasSuccessfullyAuthenticated() {
        // Pops the connection screen, then looks at the screen beneath. A purchase screen is also
        // popped. An account screen is told the user came from the connection screen before it is
        // popped too.
        popFragmentFromStack();

        Fragment fragment = controller.getCurrentFrag();
        if (fragment instanceof InAppPurchaseFragment) {
            popFragmentFromStack();
        }
        if (fragment instanceof InAppPurchaseAccountFragment) {
            ((InAppPurchaseAccountFragment) fragment).fromConnectionScreen = true;
            popFragmentFromStack();
        }
    }

    @Override
    public void userHasSuccessfullyPurchased(boolean hasBeenProcessedInApp) {
        // A purchase made in-app replaces the purchase screen, so back does not return to it.
        // Otherwise the account screen is pushed on top.
        InAppPurchaseAccountFragment fragment = new InAppPurchaseAccountFragment();
        if (hasBeenProcessedInApp)      {
            controller.replaceFragment(fragment);
            updateBottomNavigationViewVisibility(fragment);
        }
        else {
            addFragmentToStack(fragment);
        }
    }

    @Override
    public void userHasValidateModification() {
        popFragmentFromStack();
    }

    @Override
    public void userWantsToReadCgu(Boolean accountCreationMode, FragmentBase source) {
        CguFragment fragment = new CguFragment();
        // The source becomes the terms screen's listener only if it implements that interface.
        // Account-creation mode switches the terms screen to validation mode.
        if(source instanceof CguFragment.CguFragmentListener){
            fragment.setListener((CguFragment.CguFragmentListener)source);
        }
        if(accountCreationMode){
            fragment.activateValidationMode();
        }
        addFragmentToStack(fragment);
    }

    // A MenuListContent opens as a portal carrying only the menu, so its folder flag and tracking
    // properties are not used. Other menus open as a content list that honours both.
    private void addContentListWithToolbarFragment(MenuBase menu, Boolean shouldFolderBeDisplayed, HashMap<String, String> trackingProperties) {
        if(menu instanceof MenuListContent){
            PortalWithToolbarFragment fragment = new PortalWithToolbarFragment();
            fragment.setMenu(menu);
            addFragmentToStack(fragment);
        }
        else {
            ContentListWithToolbarFragment fragment = new ContentListWithToolbarFragment();
            fragment.menu = menu;
            fragment.trackingProperties = trackingProperties;
            fragment.withFolder = shouldFolderBeDisplayed;
            addFragmentToStack(fragment);
        }
    }

    // The default push uses the fragment's own transaction options for a horizontal animation.
    private void addFragmentToStack(FragmentBase fragment) {
        addFragmentToStack(fragment, true);
    }

    // The central push path. Each push is followed by a resync of the bar visibility and
    // FLAG_SECURE with the new fragment. Calls are ignored while the controller or the fragment is
    // null.
    private void addFragmentToStack(FragmentBase fragment, boolean shouldUseHorizontalAnimation) {
        if (controller != null && fragment != null) {
            if (shouldUseHorizontalAnimation) {
                controller.pushFragment(fragment, fragment.getTransactionOptions());
            } else {
                controller.pushFragment(fragment);
            }
            updateBottomNavigationViewVisibility(fragment);
            updateFlagSecureContentFragment(fragment);
        }
    }

    // Removes the tabs of disabled features and attaches badges. Badge views are found by child
    // position, so order matters: live news must still be at position 1 when its badge is
    // attached, and the kiosk sits at menu size minus 2, just before the trailing menu tab.
    // Example: with all five items the kiosk is at 5 - 2 = 3, and with my news removed it is at 4
    // - 2 = 2.
    @SuppressLint({"CutPasteId", "RestrictedApi"})
    private void handleBottomNavigationViewContent() {
        if (StringUtils.isEmpty(ApplicationData.getLiveNewsKeywordRelativeUrl())) {
            bottomNavigationView.getMenu().removeItem(LIVE_NEWS_MENU_ID);
        } else {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            BottomNavigationItemView liveNewsTabBarItemView = (BottomNavigationItemView) menuView.getChildAt(1);
            View badgeView = LayoutInflater.from(this).inflate(R.layout.bottom_navigation_bar_badge_layout, liveNewsTabBarItemView, true);
            liveBadgeTextView = badgeView.findViewById(R.id.menu_number_preview_textview);
            // A null or zero count hides the badge. Any other count is shown as plain text.
            viewModel.getTimelineLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer numberOfContent) {
                    if (numberOfContent == null || numberOfContent == 0) {
                        liveBadgeTextView.setVisibility(View.GONE);
                    } else {
                        liveBadgeTextView.setVisibility(View.VISIBLE);
                        liveBadgeTextView.setText(String.valueOf(numberOfContent));
                    }
                }
            });
        }
        if (!ApplicationData.isMyNewsScreenActivated()) {
            bottomNavigationView.getMenu().removeItem(MYNEWS_MENU_ID);
        }
        if (!ApplicationData.isKioskFeatureActivated()) {
            bottomNavigationView.getMenu().removeItem(KIOSK_MENU_ID);
        } else {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
            BottomNavigationItemView kioskTabBarItemView = (BottomNavigationItemView) menuView.getChildAt(bottomNavigationView.getMenu().size() -2);
            View badgeView = LayoutInflater.from(this).inflate(R.layout.bottom_navigation_bar_badge_layout, kioskTabBarItemView, true);
            kioskBadgeTextView = badgeView.findViewById(R.id.menu_number_preview_textview);
            viewModel.getKioskPreviewLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer numberOfPreview) {
                    if (numberOfPreview == null || numberOfPreview == 0) {
                        kioskBadgeTextView.setVisibility(View.GONE);
                    } else {
                        kioskBadgeTextView.setVisibility(View.VISIBLE);
                        kioskBadgeTextView.setText(String.valueOf(numberOfPreview));
                    }
                }
            });
        }
    }

    private boolean isDetailOrPdfFragmentBeingPopped() {
        // True when an article pager or PDF reader is on top, the screens whose closing triggers a
        // rating check.
        return controller.getCurrentFrag() instanceof PaginatedContentDetailFragment || controller.getCurrentFrag() instanceof PdfFormatReaderFragment;
    }

    private void checkUrl(String url) {
        checkUrl(url, null);
    }

    private void checkUrl(String url, String label) {
        checkUrl(url, label, null, true);
    }

    // A null label becomes an empty string. The loading view appears only when requested. Nothing
    // happens while there is no view model, and getUrlResult later hides the view again.
    private void checkUrl(String url, String label, Integer pageNumber, boolean shouldLoadingViewBeDisplayed) {
        if (viewModel != null) {
            viewModel.checkUrl(url, label == null ? "" : label, pageNumber);
            if (shouldLoadingViewBeDisplayed && loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Replace counterpart of addFragmentToStack, with the same animation options and resync.
    private void replaceFragment(FragmentBase fragment) {
        if (controller != null && fragment != null) {
            controller.replaceFragment(fragment, fragment.getTransactionOptions());
            updateBottomNavigationViewVisibility(fragment);
            updateFlagSecureContentFragment(fragment);
        }
    }

    // Layout fullscreen lets the content draw under the status bar. Light mode adds
    // LIGHT_STATUS_BAR for dark icons, while dark mode leaves it out.
    private void setStatusBarViewMode() {
        if (ContextExtensionsKt._isAppInDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (statusBarView != null) {
            setStatusBarBackgroundColor(true);
        }
    }

    private void tryToDisplayRating() {
        // The view model decides whether a rating campaign applies now.
        viewModel.checkCampaign();
    }

    // The flag always follows the top fragment: it is set when the fragment asks for secure
    // content and cleared otherwise, so leaving a secured screen lifts it.
    private void updateFlagSecureContentFragment(FragmentBase fragment) {
        if(fragment != null) {
            if (getWindow() != null) {
                if (fragment.shouldSecureContentFragment()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }
    }

    private void updateBottomNavigationViewVisibility(FragmentBase fragmentBase) {
        if (fragmentBase != null) {
            updateBottomNavigationViewVisibility(fragmentBase.shouldHideBottomNavigationBar() ? View.GONE : View.VISIBLE);
        }
    }

    private void updateBottomNavigationViewVisibility(int visibility) {
        // The bar is only written when its visibility actually changes.
        if (bottomNavigationView.getVisibility() != visibility) {
            bottomNavigationView.setVisibility(visibility);
        }
    }

    private boolean popFragmentFromStack() {
        return popFragmentFromStack(1);
    }

    // Counts below 1 are raised to 1. The status bar mode is reset first, and the departing
    // fragment's transaction options drive the exit animation. The method returns true only when
    // the pop did not throw, and then the new top fragment resyncs the bar and the secure flag.
    private boolean popFragmentFromStack(int numberOfFragmentsPopped) {
        if (numberOfFragmentsPopped < 1) {
            numberOfFragmentsPopped = 1;
        }
        boolean hasFragmentBeenPopped = false;
        if (controller != null) {
            try {
                setStatusBarViewMode();
                Fragment fragment = controller.getCurrentFrag();
                if (fragment instanceof FragmentBase) {
                    controller.popFragments(numberOfFragmentsPopped, ((FragmentBase) fragment).getTransactionOptions());
                } else {
                    controller.popFragments(numberOfFragmentsPopped);
                }
                hasFragmentBeenPopped = true;
                fragment = controller.getCurrentFrag();
                if (fragment instanceof FragmentBase) {
                    updateBottomNavigationViewVisibility((FragmentBase) fragment);
                    updateFlagSecureContentFragment((FragmentBase) fragment);
                }
            } catch (UnsupportedOperationException e) {
                Log.v("Irregular pop" + e);
            }
        }
        return hasFragmentBeenPopped;
    }

    private void userHasClickedOnDivertoUrl(String url){
        // Empty URLs are ignored. Otherwise the URL opens in a browser custom tab with default
        // settings.
        if(!StringUtils.isEmpty(url)) {
            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
            intent.launchUrl(this, Uri.parse(url));
        }
    }

    private void userHasClickedOnElectionResult(String url) {
        ElectionResultFragment fragment = new ElectionResultFragment();
        fragment.url = url;
        addFragmentToStack(fragment);
    }

    private void userHasClickedOnLink(@NonNull Link link, boolean shouldLoadingViewBeDisplayed) {
        // Deep-link targets are dispatched directly and portal targets are treated as skin keys.
        // Everything else goes through URL resolution with the link's label and target page.
        if (link.getType() == Link.LinkType.DEEP_LINK) {
            handleDeepLink(Uri.parse(link.getTarget()));
        } else if(link.getType() == Link.LinkType.PORTAL){
            userHasClickedOnGoToPortal(link.getTarget());
        }
        else {
            checkUrl(link.getTarget(), link.getLabel(), link.getTargetPage(), shouldLoadingViewBeDisplayed);
        }
    }
}
