/*
 * Sets up the process-wide application object. At startup it gives secondary processes their own
 * WebView data folder, opens the Room database and the private shared preferences, wraps them in
 * storages and repositories, then builds helpers on top of those repositories and records
 * first-launch flags in SessionData. The order of these steps is fixed: executors, database and
 * preferences come first, repositories next, then helpers, because each stage is built from
 * objects made in the stage before. Two forever-observers watch the current user and the purchase
 * order and reset capability and tag caches when either one changes. Other code reaches the shared
 * instances through getApplication and the getters, which return null until onCreate has filled
 * them. The class also configures crash reports and adds a cookie interceptor to HTTP clients.
 */
package com.e_i.presse;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.room.Room;

import com.batch.android.BatchActivityLifecycleHelper;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.LisaExtensionsKt;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.helpers.PollHelper;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.helpers.datededitiondownload.DatedEditionDownloadHelper;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.googlesignin.GoogleSignInHelper;
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper;
import com.e_i.presse.helpers.location.LocationHelper;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.helpers.usertagmanager.UserTagManagerHelper;
import com.e_i.presse.lifecycle.CustomLifecycleComponentsManager;
import com.e_i.presse.repository.AdConfigurationRepository;
import com.e_i.presse.repository.ApplicationVersionRepository;
import com.e_i.presse.repository.BatchChannelsRepository;
import com.e_i.presse.repository.CityRepository;
import com.e_i.presse.repository.CommentRepository;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.InAppPageInformationRepository;
import com.e_i.presse.repository.MenuRepository;
import com.e_i.presse.repository.NavigationHistoryRepository;
import com.e_i.presse.repository.NewsletterRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.RateRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.SkinRepository;
import com.e_i.presse.repository.TemplateRepository;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.TimelineRepository;
import com.e_i.presse.repository.TownRepository;
import com.e_i.presse.repository.UserActionsRepository;
import com.e_i.presse.repository.UserProfileLayoutRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.UserTagManagerRepository;
import com.e_i.presse.repository.WebMenuRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.ReadLaterContentRepository;
import com.e_i.presse.repository.portal.PortalRepository;
import com.e_i.presse.repository.pso.PsoRepository;
import com.e_i.presse.storage.PsoCategoryStorage;
import com.e_i.presse.storage.database.BaseDatabase;
import com.e_i.presse.storage.preferences.AnonymousAccountStorage;
import com.e_i.presse.storage.preferences.ApplicationVersionStorage;
import com.e_i.presse.storage.preferences.BatchChannelsStorage;
import com.e_i.presse.storage.preferences.DownloadedProductsStorage;
import com.e_i.presse.storage.preferences.ElectionPromotionStorage;
import com.e_i.presse.storage.preferences.ElectionSubscriptionStorage;
import com.e_i.presse.storage.preferences.FavoriteEditionStorage;
import com.e_i.presse.storage.preferences.HomeLayoutStorage;
import com.e_i.presse.storage.preferences.HorizontalMenuStorage;
import com.e_i.presse.storage.preferences.KioskConsultationStorage;
import com.e_i.presse.storage.preferences.MainMenuFolderStateStorage;
import com.e_i.presse.storage.preferences.MainMenuStorage;
import com.e_i.presse.storage.preferences.NavigationHistorySettingsStorage;
import com.e_i.presse.storage.preferences.NavigationHistoryStorage;
import com.e_i.presse.storage.preferences.NotificationModelsStorage;
import com.e_i.presse.storage.preferences.PurchaseOrderStorage;
import com.e_i.presse.storage.preferences.PurchaseScenarioStorage;
import com.e_i.presse.storage.preferences.QualificationModeStorage;
import com.e_i.presse.storage.preferences.RGPDOptOutStorage;
import com.e_i.presse.storage.preferences.RateCampaignStorage;
import com.e_i.presse.storage.preferences.ReadLaterContentStorage;
import com.e_i.presse.storage.preferences.SelectedFrontPageStorage;
import com.e_i.presse.storage.preferences.SelectedHomeLayoutStorage;
import com.e_i.presse.storage.preferences.TemplateStorage;
import com.e_i.presse.storage.preferences.ThemeStorage;
import com.e_i.presse.storage.preferences.TimelineStorage;
import com.e_i.presse.storage.preferences.UserActionsStorage;
import com.e_i.presse.storage.preferences.UserCapabilitiesStorage;
import com.e_i.presse.storage.preferences.UserCustomPageStorage;
import com.e_i.presse.storage.preferences.UserCustomPageUpdateDateStorage;
import com.e_i.presse.storage.preferences.UserEmailStorage;
import com.e_i.presse.storage.preferences.UserPasswordStorage;
import com.e_i.presse.storage.preferences.ZoomStorage;
import com.e_i.presse.utils.AdIdUtils;
import com.e_i.presse.utils.DeviceUtils;
import com.e_i.presse.view.detailcontent.webviews.TemplateHelper;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.e_i.presse.webservice.CustomCookieInterceptor;
import com.ei.EIApplication;
import com.ei.lifecycle.LifecycleComponentsManager;
import com.ei.preferences.EIPreferences;
import com.ei.session.EISessionManager;
import com.ei.utils.EiCookieManager;
import com.ei.utils.acra.LogcrashSenderFactory;
import com.milibris.foundation.Foundation;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

import okhttp3.OkHttpClient;

import org.acra.ReportField;
import org.acra.annotation.AcraCore;

/**
 * Crash reports collected by ACRA carry exactly the fields listed here, take build information
 * from BuildConfig, and are handed to the senders made by LogcrashSenderFactory; getLogcrashURL
 * and getLogcrashAppName supply that sender's target and name.
 */
@AcraCore(
        buildConfigClass = BuildConfig.class,
        reportContent =
                {
                        ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.AVAILABLE_MEM_SIZE,
                        ReportField.BRAND,
                        ReportField.BUILD,
                        ReportField.CUSTOM_DATA,
                        ReportField.DEVICE_ID,
                        ReportField.DISPLAY,
                        ReportField.DUMPSYS_MEMINFO,
                        ReportField.FILE_PATH,
                        ReportField.INSTALLATION_ID,
                        ReportField.IS_SILENT,
                        ReportField.PACKAGE_NAME,
                        ReportField.PHONE_MODEL,
                        ReportField.PRODUCT,
                        ReportField.REPORT_ID,
                        ReportField.STACK_TRACE,
                        ReportField.THREAD_DETAILS,
                        ReportField.TOTAL_MEM_SIZE,
                        ReportField.USER_APP_START_DATE,
                        ReportField.USER_CRASH_DATE,
                },
        reportSenderFactoryClasses = {LogcrashSenderFactory.class}
)

public class BaseApplication extends EIApplication {
    // Created first in onCreate and passed into almost every storage, repository and helper, so
    // all of them share the same executors.
    private AppExecutors appExecutors;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    private DatedEditionDownloadHelper downloadHelper;
    private BillingHelper billingHelper;
    private GoogleSignInHelper googleSignInHelper;
    private LocationHelper locationHelper;
    private SuggestionHelper suggestionHelper;
    private NavigationHelper navigationHelper;
    private ReadLaterHelper readLaterHelper;
    private NavigationHistoryHelper navigationHistoryHelper;
    private TemplateHelper templateHelper;
    // Last user value the user observer received, compared with each new emission so that caches
    // reset only on a real change; it starts null.
    private User previousUser;
    // Last purchase order the order observer received, used the same way as previousUser.
    private PurchaseOrder previousPurchase;
    private UserTagManagerHelper userTagManagerHelper;

    // Room database opened in onCreate; its DAOs back the city, content (survey votes) and rate
    // repositories.
    private BaseDatabase database;
    // Wrapper over the private shared preferences file; every storage built in
    // initializeRepositories reads and writes through this one instance.
    private Preferences preferences;

    // Repositories are assigned once in initializeRepositories and handed out by the getters;
    // several are also passed into helpers, so replacing one after startup would leave those
    // helpers holding the old instance.
    private CommentRepository commentRepository;
    private ContentRepository contentRepository;
    private CityRepository cityRepository;
    private SkinRepository skinRepository;
    private MenuRepository menuRepository;
    private NewspaperRepository newspaperRepository;
    private NotificationModelRepository notificationModelRepository;
    private BatchChannelsRepository batchChannelsRepository;
    private PurchaseOrderRepository orderRepository;
    private InAppPageInformationRepository inAppPageInformationRepository;
    private NewsletterRepository newsletterRepository;
    private TownRepository townRepository;
    private UserRepository userRepository;
    private ZoomRepository zoomRepository;
    private ThemeRepository themeRepository;
    private ScreenLayoutRepository screenLayoutRepository;
    private ApplicationVersionRepository versionRepository;
    private TemplateRepository templateRepository;
    private ReadLaterContentRepository readLaterContentRepository;
    private UserActionsRepository userActionsRepository;
    private NavigationHistoryRepository navigationHistoryRepository;
    private RateRepository rateRepository;
    private WebMenuRepository webMenuRepository;
    private TimelineRepository timelineRepository;
    private ElectionRepository electionRepository;
    private FavoriteEditionRepository favoriteEditionRepository;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private PsoRepository psoRepository;
    private AdConfigurationRepository adConfigurationRepository;
    private UserTagManagerRepository userTagManagerRepository;
    private PortalRepository portalRepository;
    private UserProfileLayoutRepository userProfileLayoutRepository;

    // Casts the instance kept by EIApplication, so it throws ClassCastException if the running
    // application object is not a BaseApplication.
    public static BaseApplication getApplication() {
        return (BaseApplication) EIApplication.getApplication();
    }

    // Finds the name of the current process by matching this process's pid in the running-process
    // list; returns null when no entry matches.
    private String getRunningProcessName() {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return null;
    }

    // Must run after initializeRepositories, because almost every helper here takes repository
    // fields as constructor arguments; called earlier, they would receive nulls.
    private void initializeHelpers() {
        // getExternalFilesDir returns null when shared storage is not available, so dated editions
        // then fall back to internal app storage.
        File downloadsDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDirectory == null)
            downloadsDirectory = getFilesDir();
        downloadHelper = new DatedEditionDownloadHelper(downloadsDirectory.getAbsolutePath(), appExecutors, Foundation.createContext(this));
        billingHelper = new BillingHelper(this, appExecutors, orderRepository, userRepository, inAppPageInformationRepository);
        templateHelper = new TemplateHelper(getBaseContext(), appExecutors);
        locationHelper = new LocationHelper(this);
        readLaterHelper = new ReadLaterHelper(readLaterContentRepository, userRepository);
        navigationHistoryHelper = new NavigationHistoryHelper(navigationHistoryRepository);
        userCapabilitiesHelper = new UserCapabilitiesHelper(userRepository);
        googleSignInHelper = new GoogleSignInHelper(userRepository);
        // The suggestion helper receives the navigation history helper built just above, so those
        // two lines must stay in this order.
        suggestionHelper = new SuggestionHelper(appExecutors, contentRepository, screenLayoutRepository, navigationHistoryHelper);
        navigationHelper = new NavigationHelper(appExecutors, contentRepository, portalRepository, getOkHttpClient(), getBaseContext());
        userTagManagerHelper = new UserTagManagerHelper(userTagManagerRepository);
        AdPartnerHelper.INSTANCE.initialize(this);
        AnalyticsHelper.INSTANCE.initializeXiti(this);
        OneSignalHelper.INSTANCE.initialize(this);
        // The callback hands over Batch's activity lifecycle helper so the application can
        // register it; it returns Unit.INSTANCE because the parameter is a Kotlin function type
        // that returns Unit.
        BatchHelper.INSTANCE.initialize(this, notificationModelRepository, batchChannelsRepository, (BatchActivityLifecycleHelper helper) -> {
            registerActivityLifecycleCallbacks(helper);
            return Unit.INSTANCE;
        });
        DidomiHelper.INSTANCE.initialize(this, userRepository);
        // The qualification mode helper is set up only when ApplicationData enables that mode;
        // otherwise it is never initialized in this method.
        if (ApplicationData.qualificationModeEnabled())
            QualificationModeHelper.INSTANCE.initialize(new QualificationModeStorage(preferences, appExecutors));
        ImageLoadingUtils.initialize(this, getOkHttpClient());
        LisaExtensionsKt._initialize(EiCookieManager.INSTANCE, ApplicationData.getJsonWebserviceBaseUrl());
        // The kiosk download helper reuses the newspaper repository and the download helper
        // created above rather than building its own.
        KioskDownloadHelper.INSTANCE.initialize(newspaperRepository, downloadHelper);
        PollHelper.INSTANCE.initialize(contentRepository);
    }

    // Every storage below wraps the same preferences and executors; they live only as locals, so
    // each one is reachable afterwards only through the repository that received it.
    private void initializeRepositories() {
        ApplicationVersionStorage applicationVersionStorage = new ApplicationVersionStorage(preferences, appExecutors);
        MainMenuStorage mainMenuStorage = new MainMenuStorage(preferences, appExecutors);
        HorizontalMenuStorage horizontalMenuStorage = new HorizontalMenuStorage(preferences, appExecutors);
        DownloadedProductsStorage downloadedProductsStorage = new DownloadedProductsStorage(preferences, appExecutors);
        NotificationModelsStorage notificationModelsStorage = new NotificationModelsStorage(preferences, appExecutors);
        BatchChannelsStorage batchChannelsStorage = new BatchChannelsStorage(preferences, appExecutors);
        UserPasswordStorage userPasswordStorage = new UserPasswordStorage(preferences, appExecutors);
        UserEmailStorage userEmailStorage = new UserEmailStorage(preferences, appExecutors);
        PurchaseOrderStorage purchaseOrderStorage = new PurchaseOrderStorage(preferences, appExecutors);
        ZoomStorage zoomStorage = new ZoomStorage(preferences, appExecutors);
        ThemeStorage themeStorage = new ThemeStorage(preferences, appExecutors);
        HomeLayoutStorage homeLayoutStorage = new HomeLayoutStorage(preferences, appExecutors);
        SelectedHomeLayoutStorage selectedHomeLayoutStorage = new SelectedHomeLayoutStorage(preferences, appExecutors);
        SelectedFrontPageStorage selectedFrontPageStorage = new SelectedFrontPageStorage(preferences, appExecutors);
        UserCustomPageStorage userCustomPageStorage = new UserCustomPageStorage(preferences, appExecutors);
        UserCustomPageUpdateDateStorage userCustomPageUpdateDateStorage = new UserCustomPageUpdateDateStorage(preferences, appExecutors);
        TemplateStorage templateStorage = new TemplateStorage(preferences, appExecutors);
        ReadLaterContentStorage readLaterContentStorage = new ReadLaterContentStorage(preferences, appExecutors);
        UserActionsStorage userActionsStorage = new UserActionsStorage(preferences, appExecutors);
        NavigationHistorySettingsStorage navigationHistorySettingsStorage = new NavigationHistorySettingsStorage(preferences, appExecutors);
        NavigationHistoryStorage navigationHistoryStorage = new NavigationHistoryStorage(preferences, appExecutors);
        RateCampaignStorage rateCampaignStorage = new RateCampaignStorage(preferences, appExecutors);
        UserCapabilitiesStorage userCapabilitiesStorage = new UserCapabilitiesStorage(preferences, appExecutors);
        TimelineStorage timelineStorage = new TimelineStorage(preferences, appExecutors);
        ElectionSubscriptionStorage electionSubscriptionStorage = new ElectionSubscriptionStorage(preferences, appExecutors);
        ElectionPromotionStorage electionPromotionStorage = new ElectionPromotionStorage(preferences, appExecutors);
        FavoriteEditionStorage favoriteEditionStorage = new FavoriteEditionStorage(preferences, appExecutors);
        PurchaseScenarioStorage purchaseScenarioStorage = new PurchaseScenarioStorage(preferences, appExecutors);
        AnonymousAccountStorage anonymousAccountStorage = new AnonymousAccountStorage(preferences, appExecutors);
        RGPDOptOutStorage rgpdOptOutStorage = new RGPDOptOutStorage(preferences, appExecutors);
        KioskConsultationStorage kioskConsultationStorage = new KioskConsultationStorage(preferences, appExecutors);
        PsoCategoryStorage psoCategoryStorage = new PsoCategoryStorage(preferences, appExecutors);
        MainMenuFolderStateStorage mainMenuFolderStateStorage = new MainMenuFolderStateStorage(preferences, appExecutors);

        // Creation order among repositories matters where one is passed to another: the newsletter
        // repository is built before the user repository, and the election repository before the
        // global configuration repository.
        versionRepository = new ApplicationVersionRepository(appExecutors, applicationVersionStorage);
        // The city, content and rate repositories are the only ones here given DAOs from the Room
        // database; the rest rely on preferences storages or on executors alone.
        cityRepository = new CityRepository(appExecutors, database.cityDao());
        commentRepository = new CommentRepository(appExecutors);
        contentRepository = new ContentRepository(appExecutors, database.surveyVoteDao());
        menuRepository = new MenuRepository(mainMenuStorage, horizontalMenuStorage, mainMenuFolderStateStorage, appExecutors);
        newspaperRepository = new NewspaperRepository(appExecutors, downloadedProductsStorage, kioskConsultationStorage);
        notificationModelRepository = new NotificationModelRepository(appExecutors, notificationModelsStorage);
        batchChannelsRepository = new BatchChannelsRepository(appExecutors, batchChannelsStorage);
        orderRepository = new PurchaseOrderRepository(appExecutors, purchaseOrderStorage, purchaseScenarioStorage);
        inAppPageInformationRepository = new InAppPageInformationRepository(appExecutors);
        newsletterRepository = new NewsletterRepository(appExecutors);
        townRepository = new TownRepository(appExecutors);
        userRepository = new UserRepository(appExecutors, newsletterRepository, userEmailStorage, userPasswordStorage, userCapabilitiesStorage, rgpdOptOutStorage, anonymousAccountStorage);
        zoomRepository = new ZoomRepository(appExecutors, zoomStorage);
        themeRepository = new ThemeRepository(appExecutors, themeStorage);
        screenLayoutRepository = new ScreenLayoutRepository(homeLayoutStorage, selectedHomeLayoutStorage, selectedFrontPageStorage, userCustomPageStorage, userCustomPageUpdateDateStorage, appExecutors);
        templateRepository = new TemplateRepository(templateStorage, appExecutors);
        readLaterContentRepository = new ReadLaterContentRepository(appExecutors, readLaterContentStorage);
        userActionsRepository = new UserActionsRepository(appExecutors, userActionsStorage);
        navigationHistoryRepository = new NavigationHistoryRepository(appExecutors, navigationHistorySettingsStorage, navigationHistoryStorage);
        rateRepository = new RateRepository(appExecutors, database.launchDateDao(), rateCampaignStorage);
        webMenuRepository = new WebMenuRepository(appExecutors);
        timelineRepository = new TimelineRepository(appExecutors, timelineStorage);
        electionRepository = new ElectionRepository(appExecutors, electionSubscriptionStorage, electionPromotionStorage);
        favoriteEditionRepository = new FavoriteEditionRepository(appExecutors, favoriteEditionStorage);
        globalConfigurationRepository = new GlobalConfigurationRepository(electionRepository, appExecutors);
        psoRepository = new PsoRepository(psoCategoryStorage, appExecutors);
        adConfigurationRepository = new AdConfigurationRepository(appExecutors);
        userTagManagerRepository = new UserTagManagerRepository(appExecutors);
        skinRepository = new SkinRepository(appExecutors);
        portalRepository = new PortalRepository(appExecutors);
        userProfileLayoutRepository = new UserProfileLayoutRepository(appExecutors);
    }

    // Derives the launch flags from the version stored on the previous run. Example: nothing
    // stored gives isFirstLaunch and isFirstLaunchOfUpdate both true; a stored "5.1" with current
    // "5.2" gives false and true; a stored value equal to the current one gives false and false.
    private void initializeSessionData() {
        String lastApplicationVersion = versionRepository.getApplicationVersionValue();
        boolean isFirstLaunch = StringUtils.isEmpty(lastApplicationVersion);
        // The short-circuit on isFirstLaunch means equals is never called on the stored value once
        // StringUtils.isEmpty has accepted it.
        boolean isFirstLaunchOfUpdate = isFirstLaunch || !lastApplicationVersion.equals(ApplicationData.getApplicationVersion());
        SessionData.setIsFirstLaunch(isFirstLaunch);
        SessionData.setIsFirstLaunchOfUpdate(isFirstLaunchOfUpdate);
        // Written only after both flags are computed; writing it first would make every launch
        // look like neither a first launch nor an update.
        versionRepository.setApplicationVersion(ApplicationData.getApplicationVersion());
        SessionData.setAdSpacing(new AdSpacing(this));
        SessionData.setIsUserAuthenticated(DeviceUtils.isUserAuthenticated());
    }

    // Since Android 9 a WebView data directory cannot be shared between processes, so each process
    // other than the main one gets a suffix named after its process.
    private void setWebViewPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getRunningProcessName();
            // on ne change pas la configuration de la webview pour le processus principal
            if (!getApplicationContext().getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    // Adds no behaviour; it only delegates to EIApplication.
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so that the WebView data directory suffix is set before
        // anything later in this method can create a WebView, which is the point after which the
        // suffix can no longer be changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setWebViewPath();
        }

        super.onCreate();

        // Executors, database and preferences must exist before initializeRepositories, which
        // passes all three into the storages and repositories.
        appExecutors = new AppExecutors();
        // The database file is named "appdatabase"; changing this name would open a new empty
        // database instead of the existing one.
        database = Room.databaseBuilder(getApplicationContext(), BaseDatabase.class, "appdatabase").build();
        // All preference storages live in the single private file "PREFERENCES", so their keys
        // share one namespace.
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        preferences = new Preferences(sharedPreferences);

        initializeRepositories();
        // Reads the saved theme right after the repositories exist and before any activity is
        // created, so the first screen already uses the stored night mode.
        AppCompatDelegate.setDefaultNightMode(getThemeRepository().getThemeValue());
        initializeHelpers();
        // Needs versionRepository, so it must follow initializeRepositories; the rate campaign
        // check below depends on the flags it sets.
        initializeSessionData();

        AdIdUtils.updateUserAdId(getBaseContext(), appExecutors);

        // On the first launch of a new version, the last rate campaign has its asking date
        // cleared; the campaign is saved only when it existed and had a date to clear.
        if (SessionData.isFirstLaunchOfUpdate()) {
            RateCampaign lastCampaign = rateRepository.loadLastCampaign();
            if (lastCampaign != null && lastCampaign.getAskingDate() != null) {
                lastCampaign.setAskingDate(null);
                rateRepository.saveCampaign(lastCampaign);
            }
        }

        adConfigurationRepository.getValue();

        // The observer is never removed, which matches the application's process-long lifetime. On
        // the first emission previousUser is null, so a logged-out start triggers nothing, while a
        // logged-in start invalidates the caches and synchronizes read-later contents.
        userRepository.getCurrentUser().observeForever(user -> {
            // Objects.equals handles nulls on both sides and relies on User's equals, so a user
            // object that compares equal to the previous one does not reset anything.
            if (!Objects.equals(user, previousUser)) {
                userCapabilitiesHelper.invalidate();
                userTagManagerHelper.invalidateCacheAndRefresh();
                if (user != null)
                    readLaterHelper.synchronizeReadLaterContents();
                else
                    readLaterHelper.emptyStorage();
            }
            // Updated on every emission, including unchanged ones, so the next comparison is
            // always against the latest value.
            previousUser = user;
        });

        // A purchase change resets capabilities and tags just like a user change, but leaves the
        // read-later contents alone.
        orderRepository.getPurchaseOrder().observeForever(order -> {
            if (!Objects.equals(order, previousPurchase)) {
                userCapabilitiesHelper.invalidate();
                userTagManagerHelper.invalidateCacheAndRefresh();
            }
            previousPurchase = order;
        });
    }

    public AdConfigurationRepository getAdConfigurationRepository() {
        return adConfigurationRepository;
    }

    @Override
    public void onPermissionDenied(FragmentManager fm, Permission permission) {}

    @Override
    public EIPreferences createPreferences() {
        return null;
    }

    @Override
    public void cleanCaches() {}

    // Shared with every repository and helper built in onCreate; null until onCreate has run.
    public AppExecutors getAppExecutors() {
        return appExecutors;
    }

    @Override
    public Locale getApplicationLocale() {
        return null;
    }

    // Reads the app_name string resource, so the result follows the current resource
    // configuration.
    public String getApplicationName() {
        return getResources().getString(R.string.app_name);
    }

    // onCreate has already written the current version into this repository, so after startup it
    // reports this run's version, not the previous one.
    public ApplicationVersionRepository getApplicationVersionRepository() {
        return versionRepository;
    }

    public BatchChannelsRepository getBatchChannelsRepository() {
        return batchChannelsRepository;
    }

    // Built with the order, user and in-app page repositories, so it sees the same purchase and
    // user state that the observers in onCreate react to.
    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public CityRepository getCityRepository() {
        return cityRepository;
    }

    public CommentRepository getCommentRepository() {
        return commentRepository;
    }

    // The same instance is shared by the suggestion, navigation and poll helpers.
    public ContentRepository getContentRepository() {
        return contentRepository;
    }

    // Its root is the external downloads folder, or the internal files folder when external
    // storage was not available at startup.
    public DatedEditionDownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    // This instance is also held by the global configuration repository, so both read the same
    // election state.
    public ElectionRepository getElectionRepository() {
        return electionRepository;
    }

    public FavoriteEditionRepository getFavoriteEditionRepository() {
        return favoriteEditionRepository;
    }

    @Override
    public String getFileDownloadedProviderPath() {
        return null;
    }

    public GlobalConfigurationRepository getGlobalConfigurationRepository() {
        return globalConfigurationRepository;
    }

    public GoogleSignInHelper getGoogleSignInHelper() {
        return googleSignInHelper;
    }

    // Returns a new CustomLifecycleComponentsManager on each call instead of caching one.
    @Nullable
    @Override
    public LifecycleComponentsManager getLifecycleComponentsManager() {
        return new CustomLifecycleComponentsManager();
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    // Reuses the app_name resource, so crash reports carry the same name the user sees.
    @Override
    public String getLogcrashAppName() {
        return getApplicationName();
    }

    // No separator is inserted, so the path is appended directly to the base URL; for example, a
    // base ending in /api/ yields /api/logcrash.
    @NonNull
    @Override
    public String getLogcrashURL() {
        return ApplicationData.getJsonWebserviceBaseUrl() + "logcrash";
    }

    @Override
    public String getLogcrashUsername() {
        return "";
    }

    public MenuRepository getMenuRepository() {
        return menuRepository;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    // Also passed to the suggestion helper, so history recorded here feeds suggestions.
    public NavigationHistoryHelper getNavigationHistoryHelper() {
        return navigationHistoryHelper;
    }

    // The kiosk download helper holds this same instance.
    public NewspaperRepository getNewsPaperRepository() {
        return newspaperRepository;
    }

    public NewsletterRepository getNewsletterRepository() {
        return newsletterRepository;
    }

    public NotificationModelRepository getNotificationModelRepository() {
        return notificationModelRepository;
    }

    // onCreate observes this repository's purchase order and resets capabilities and tags when it
    // changes.
    public PurchaseOrderRepository getOrderRepository() {
        return orderRepository;
    }

    public PortalRepository getPortalRepository() {
        return portalRepository;
    }

    public PsoRepository getPsoRepository() {
        return psoRepository;
    }

    public RateRepository getRateRepository() {
        return rateRepository;
    }

    // Kept in step with the signed-in user by the user observer in onCreate: synchronized on login
    // and emptied on logout.
    public ReadLaterHelper getReadLaterHelper() {
        return readLaterHelper;
    }

    public ScreenLayoutRepository getScreenLayoutRepository() {
        return screenLayoutRepository;
    }

    @Override
    public EISessionManager getSessionManager() {
        return null;
    }

    public SkinRepository getSkinRepository() {
        return skinRepository;
    }

    public SuggestionHelper getSuggestionHelper() {
        return suggestionHelper;
    }

    public TemplateHelper getTemplateHelper() {
        return templateHelper;
    }

    public TemplateRepository getTemplateRepository() {
        return templateRepository;
    }

    // Read during onCreate to set the default night mode, before any helper exists.
    public ThemeRepository getThemeRepository() {
        return themeRepository;
    }

    public TimelineRepository getTimelineRepository() {
        return timelineRepository;
    }

    public TownRepository getTownRepository() {
        return townRepository;
    }

    public UserActionsRepository getUserActionsRepository() {
        return userActionsRepository;
    }

    // Invalidated by both observers in onCreate whenever the user or the purchase order changes.
    public UserCapabilitiesHelper getUserCapabilitiesHelper() {
        return userCapabilitiesHelper;
    }

    public UserProfileLayoutRepository getUserProfileLayoutRepository() {
        return userProfileLayoutRepository;
    }

    // The single user repository shared by billing, Google sign-in, read-later, capabilities and
    // the helper that receives the user repository at startup; its current-user stream drives the
    // user observer.
    public UserRepository getUserRepository() {
        return userRepository;
    }

    // Its cache is invalidated and refreshed whenever the user or the purchase order changes.
    public UserTagManagerHelper getUserTagManagerHelper() {
        return userTagManagerHelper;
    }

    public WebMenuRepository getWebMenuRepository() {
        return webMenuRepository;
    }

    public ZoomRepository getZoomRepository() {
        return zoomRepository;
    }

    // Adds a CustomCookieInterceptor to a copy of the given client made with newBuilder before
    // handing it to EIApplication; a null client is passed on as null.
    @Override
    public OkHttpClient updateClientWithInterceptors(OkHttpClient httpClient) {
        return super.updateClientWithInterceptors(
                httpClient != null
                        ? httpClient.newBuilder()
                            .addInterceptor(new CustomCookieInterceptor())
                            .build()
                        : null);
    }
}
