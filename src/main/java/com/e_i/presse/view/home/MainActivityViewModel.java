/*
 * Runs the home screen's startup work and exposes the results as LiveData for the activity to
 * observe. At construction it starts several requests: the app version check, global
 * configuration, skins, session restore, push channel registration, rating campaign eligibility,
 * the unread timeline count, the kiosk badge and in-app products. Most are added as sources of
 * MediatorLiveData fields, and each source detaches itself once its ResourceBase turns final.
 * Session, notification and product requests use observeForever instead. Later public calls such
 * as checkCampaign and handleElectionCampaign read fields filled by those earlier results. Factory
 * pulls every dependency from the application object.
 */
package com.e_i.presse.view.home;

import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.businessmodel.editorial.Skin;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.businessmodel.newspaper.KioskProducts;
import com.e_i.presse.businessmodel.purchase.InAppPageInformation;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.helpers.UserProfileHelper;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.ApplicationVersionRepository;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.MenuRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.RateRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.SkinRepository;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.TimelineRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.object.ContentListDto;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.utils.DeviceUtils;
import com.e_i.presse.webservice.user.connection.ConnectionDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A MediatorLiveData only observes its sources while it has an active observer, so the chained
 * requests wired through addSource run once the activity subscribes to the matching getter, not at
 * construction alone.
 */
@SuppressWarnings("FieldCanBeLocal")
class MainActivityViewModel extends ViewModel {
    /**
     * Page size asked for when counting fresh live news items for the timeline badge.
     */
    private static final int NUMBER_OF_CONTENTS = 50;
    /**
     * Passed to _addDays as a day offset from now, so the negative value points one week into the
     * past; checkCampaign uses it to decide when a postponed rating prompt is due again.
     */
    private static final int NUMBER_OF_DAYS_FOR_ONE_WEEK = -7;
    /**
     * Day offset for two weeks back; it is both the window for counting launches and the cut-off
     * handed to saveLaunchDate.
     */
    private static final int NUMBER_OF_DAYS_FOR_TWO_WEEKS = -14;
    private ContentRepository contentRepository;
    private ReadLaterHelper readLaterHelper;
    private UserRepository userRepository;
    private NotificationModelRepository notificationModelRepository;
    private RateRepository rateRepository;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    private TimelineRepository timelineRepository;
    private ElectionRepository electionRepository;
    private PurchaseOrderRepository purchaseOrderRepository;
    private FavoriteEditionRepository favoriteEditionRepository;
    private NewspaperRepository newspaperRepository;
    private ScreenLayoutRepository screenLayoutRepository;
    private NavigationHelper navigationHelper;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private MenuRepository menuRepository;
    private ThemeRepository themeRepository;
    private SkinRepository skinRepository;
    private BillingHelper billingHelper;

    /**
     * Fed by the global configuration and skins sources, and temporarily by each checkUrl call;
     * only the configuration source ever posts a value.
     */
    private MediatorLiveData<GlobalConfiguration> globalConfigurationLiveData;
    private MediatorLiveData<Event<ApplicationVersionState>> versionStateLiveData;
    /**
     * Holds the count of live items newer than the last timeline display, or null after a failed
     * fetch.
     */
    private MediatorLiveData<Integer> timelineLiveData;
    /**
     * Holds the kiosk badge count; it is posted only when handleKioskFeatures runs with
     * shouldDisplayBadge true.
     */
    private MediatorLiveData<Integer> kioskLiveData;
    private MediatorLiveData<Event<Boolean>> shouldDisplayElectionDialog;
    private MediatorLiveData<Event<Boolean>> shouldDisplayAppreciateDialog;
    private MediatorLiveData<Event<DeepLinkResult>> urlChecker;
    private MutableLiveData<Event<Boolean>> shouldDisplayOnBoardingLiveData;
    private MediatorLiveData<InAppPageInformation> inAppPageInformation;

    /**
     * Kept so a new handleNotificationModelUpdate call and onCleared can detach the forever
     * observer of the previous request.
     */
    private LiveData<ResourceBase<List<NotificationModel>>> notificationModels;
    private Observer<ResourceBase<List<NotificationModel>>> notificationObserver;
    /**
     * Latest connection request and its observer; a failed automatic connection replaces both when
     * it falls back to stored credentials, and onCleared detaches only the pair held here.
     */
    private LiveData<ResourceBase<ConnectionDto>> connectionLiveData;

    private LiveData<Integer> themeLiveData;

    private Observer<ResourceBase<ConnectionDto>> connectionObserver;
    /**
     * Null until handleRatingCampaign loads a campaign; checkCampaign reads it to decide whether
     * to prompt.
     */
    private RateCampaign rateCampaign;
    /**
     * Set only through setElectionConfigurations; handleElectionCampaign treats null as "no
     * dialog" and storeDisplayingOfElectionDialog requires it non-null.
     */
    private ElectionConfiguration electionConfiguration;

    public MainActivityViewModel(ApplicationVersionRepository applicationVersionRepository, boolean shouldDisplayOnBoarding,
                                 ContentRepository contentRepository, UserRepository userRepository, NotificationModelRepository modelRepository,
                                 RateRepository rateRepository, ReadLaterHelper readLaterHelper, UserCapabilitiesHelper userCapabilitiesHelper,
                                 TimelineRepository timelineRepository, ElectionRepository electionRepository, PurchaseOrderRepository purchaseOrderRepository,
                                 NewspaperRepository newspaperRepository, FavoriteEditionRepository favoriteEditionRepository,
                                 ScreenLayoutRepository screenLayoutRepository, NavigationHelper navigationHelper, GlobalConfigurationRepository globalConfigurationRepository,
                                 MenuRepository menuRepository, ThemeRepository themeRepository, SkinRepository skinRepository, BillingHelper billingHelper) {
        this.contentRepository = contentRepository;
        this.readLaterHelper = readLaterHelper;
        this.userRepository = userRepository;
        this.notificationModelRepository = modelRepository;
        this.rateRepository = rateRepository;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.timelineRepository = timelineRepository;
        this.electionRepository = electionRepository;
        this.purchaseOrderRepository = purchaseOrderRepository;
        this.newspaperRepository = newspaperRepository;
        this.favoriteEditionRepository = favoriteEditionRepository;
        this.screenLayoutRepository = screenLayoutRepository;
        this.navigationHelper = navigationHelper;
        this.billingHelper = billingHelper;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.menuRepository = menuRepository;
        this.themeRepository = themeRepository;
        this.skinRepository = skinRepository;
        // The theme LiveData comes straight from the repository, so getThemeLiveData exposes it
        // with no mediator in between.
        this.themeLiveData = themeRepository.getTheme();
        this.shouldDisplayAppreciateDialog = new MediatorLiveData<>();
        this.timelineLiveData = new MediatorLiveData<>();
        this.kioskLiveData = new MediatorLiveData<>();
        this.shouldDisplayOnBoardingLiveData = new MutableLiveData<>();
        // The onboarding event is true when the caller forces it, or when the app flag allows
        // onboarding, this is the first launch after an update and no notification model is
        // subscribed yet. postValue delivers it on the main thread later, not synchronously.
        this.shouldDisplayOnBoardingLiveData.postValue(new Event<>(shouldDisplayOnBoarding || (ApplicationData.shouldOnBoardingBeDisplayed() && SessionData.isFirstLaunchOfUpdate() && modelRepository.getSubscribedNotificationModelsValue().isEmpty())));
        this.shouldDisplayElectionDialog = new MediatorLiveData<>();
        this.globalConfigurationLiveData = new MediatorLiveData<>();
        inAppPageInformation = new MediatorLiveData<>();
        versionStateLiveData = new MediatorLiveData<>();

        // The check is keyed on the app version and the Android release string, so the repository
        // can answer per OS level.
        LiveData<ResourceBase<ApplicationVersionState>> liveData = applicationVersionRepository.getApplicationVersionState(ApplicationData.getApplicationVersion(), Build.VERSION.RELEASE);
        versionStateLiveData.addSource(liveData, new Observer<ResourceBase<ApplicationVersionState>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ApplicationVersionState> applicationVersionStateResourceBase) {
                if (applicationVersionStateResourceBase != null) {
                    // Intermediate states such as loading are ignored; only a final state detaches
                    // the source. A failure posts nothing, so observers only ever see successful
                    // version states.
                    if (applicationVersionStateResourceBase.isFinal()) {
                        versionStateLiveData.removeSource(liveData);
                        if (applicationVersionStateResourceBase.isSuccess()) {
                            versionStateLiveData.postValue(new Event<>(applicationVersionStateResourceBase.getData()));
                        }
                    }
                }
            }
        });

        // The launch date is stored before handleRatingCampaign counts launches, so the current
        // launch is included in that count.
        storeLaunchDate();
        handleGlobalConfiguration();
        handleSkins();
        // The remaining handlers are independent requests; their order matters only in that each
        // writes to mediators already created above.
        handleAutomaticConnection();
        handleNotificationModelUpdate();
        handleRatingCampaign();
        handleTimelineNumberOfContent();
        handleKioskFeatures(true);
        handleInAppProductInformation();

        // urlChecker is created after the handlers because none of them touch it; it only has to
        // exist before checkUrl or getUrlResult is called.
        this.urlChecker = new MediatorLiveData<>();
    }

    /**
     * Toggles the content in the read-later list; a null item is ignored silently rather than
     * passed to the helper.
     */
    public void addOrRemoveContentToList(ContentLight contentLight) {
        if (contentLight != null) {
            readLaterHelper.addOrRemoveContent(contentLight);
        }
    }

    public void addOrRemoveContentToList(ContentBase contentBase) {
        if (contentBase != null) {
            readLaterHelper.addOrRemoveContent(contentBase);
        }
    }

    /**
     * Falls back to the email and password kept in storage. If either is missing, a session the
     * device still considers connected is logged out; otherwise a manual-style login (isAuto
     * false) starts, whose failure clears the session instead of retrying.
     */
    private void autoConnectWithLocalIdentifiers() {
        String userName = userRepository.getUserEmailStorage();
        String secret = userRepository.getUserPasswordStorage();
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(secret)) {
            if (DeviceUtils.isUserConnected()) {
                userRepository.logoutUser();
            }
        } else {
            connectionLiveData = userRepository.connectUser(userName, secret, false, false);
            connectionObserver = getConnectionObserver(connectionLiveData, false);
            connectionLiveData.observeForever(connectionObserver);
        }
    }

    private static Uri buildUriFromUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("//")) {
                return Uri.parse("http:" + url);
            } else if (url.startsWith("/")) {
                return Uri.parse(url);
            } else {
                Uri uri = Uri.parse(url);
                if (uri.isRelative()) {
                    return Uri.parse("http://" + url);
                } else {
                    return uri;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Picks the threshold for "new" timeline items. With no stored date, or one not after today's
     * midnight, it returns midnight; for example, a last display yesterday at 18:00 yields today
     * 00:00, while one today at 09:00 is kept as 09:00.
     */
    private Date getComparisonDate() {
        Date lastDisplayDate = timelineRepository.getTimelineDisplayDate();
        Date today = DateExtensionKt._getMidnightDate(new Date());
        return lastDisplayDate == null || !lastDisplayDate.after(today) ? today : lastDisplayDate;
    }

    @NonNull
    private Observer<ResourceBase<ConnectionDto>> getConnectionObserver(final LiveData<ResourceBase<ConnectionDto>> liveData, boolean isAuto) {
        return new Observer<ResourceBase<ConnectionDto>>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable ResourceBase<ConnectionDto> connectionDtoResourceBase) {
                if (connectionDtoResourceBase != null) {
                    if (connectionDtoResourceBase.isFinal()) {
                        liveData.removeObserver(this);
                        if (connectionDtoResourceBase.isSuccess()) {
                            ConnectionDto dto = connectionDtoResourceBase.getData();
                            // A user who has not validated the terms is logged out even though the
                            // call succeeded. Anonymous users only register segmentation data and
                            // never become the current user.
                            if (dto != null && dto.getHasValidatedCgu()) {
                                if (!dto.isAnonymous()) {
                                    userRepository.setCurrentUser(dto.getUser());
                                } else {
                                    userRepository.registerUserSegmentationInformation(dto.getUser());
                                }
                                userRepository.setUserAnonymous(dto.isAnonymous());
                            } else {
                                userRepository.logoutUser();
                            }
                        } else if (connectionDtoResourceBase.isError() || connectionDtoResourceBase.isNoData() || connectionDtoResourceBase.isNetworkError()) {
                            // The retry cannot loop: autoConnectWithLocalIdentifiers always
                            // creates its observer with isAuto false.
                            if (isAuto) {
                                autoConnectWithLocalIdentifiers();
                            } else {
                                if (connectionDtoResourceBase.isError()) {
                                    // The cast relies on every resource reporting isError being a
                                    // ResourceError instance; any other type would throw
                                    // ClassCastException here.
                                    ResourceError error = (ResourceError) connectionDtoResourceBase;
                                    // Every return code other than the three listed in
                                    // shouldDeleteUserPassword clears the stored password before
                                    // logout, so the next launch will not retry the same
                                    // credentials.
                                    if (shouldDeleteUserPassword(error.returnCode)) {
                                        userRepository.setUserPassword("");
                                    }
                                }
                                userRepository.logoutUser();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * A device still flagged as connected refreshes its existing session first; otherwise the
     * stored credentials are tried directly.
     */
    private void handleAutomaticConnection() {
        if (DeviceUtils.isUserConnected()) {
            connectionLiveData = userRepository.autoConnect();
            connectionObserver = getConnectionObserver(connectionLiveData, true);
            connectionLiveData.observeForever(connectionObserver);
        } else {
            autoConnectWithLocalIdentifiers();
        }
    }

    private void handleGlobalConfiguration() {
        LiveData<ResourceBase<GlobalConfiguration>> resource = globalConfigurationRepository.getLiveData();
        // On success this posts the configuration, stores the customer-area URL and marks the
        // launch interstitial prerequisite true. Any final failure registers null for it instead,
        // so the ad helper is told in both outcomes.
        globalConfigurationLiveData.addSource(resource, configurationResource -> {
            if (configurationResource != null && configurationResource.isFinal()) {
                globalConfigurationLiveData.removeSource(resource);
                GlobalConfiguration configuration = configurationResource.getData();
                if (configurationResource.isSuccess() && configuration != null) {
                    globalConfigurationLiveData.postValue(configurationResource.getData());
                    UserProfileHelper.INSTANCE.setCustomerAreaHomeUrl(configuration.getCustomerAreaHomepageUrl());
                    AdHelper.INSTANCE.registerLaunchInterstitielPrerequisites(true, null);
                } else if (configurationResource.isNoData() || configurationResource.isNetworkError() || configurationResource.isError()) {
                    AdHelper.INSTANCE.registerLaunchInterstitielPrerequisites(null, null);
                }
            }
        });
    }

    /**
     * Safe to call again: an observer left from an earlier call is detached before the new request
     * starts.
     */
    private void handleNotificationModelUpdate() {
        if (notificationObserver != null && notificationModels != null) {
            notificationModels.removeObserver(notificationObserver);
        }

        notificationModels = notificationModelRepository.getNotificationModels();
        notificationObserver = new Observer<ResourceBase<List<NotificationModel>>>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable ResourceBase<List<NotificationModel>> model) {
                // Only a final, successful, non-empty model list triggers registration; failures
                // or an empty list leave the existing push registrations untouched.
                if (model != null && model.isFinal()) {
                    notificationModels.removeObserver(this);
                    if (model.isSuccess() && model.getData() != null && !model.getData().isEmpty()) {
                        // From here the local list shadows the field of the same name, so
                        // removeObserver above must run before this point uses the name.
                        List<NotificationModel> notificationModels = model.getData();
                        List<NotificationModel> subscribedNotificationModelsList = new ArrayList<>();
                        List<NotificationModel> subscribedModels;
                        NotificationModel preselectedModel = null;
                        // Only the first model flagged primary is taken as the preselected one.
                        for (NotificationModel notificationModel : notificationModels) {
                            if (notificationModel.isPrimary()) {
                                preselectedModel = notificationModel;
                                break;
                            }
                        }
                        boolean newsSubscription = false;
                        // Without a primary model, or for a user with no earlier subscriptions,
                        // the list stays empty and news pushes count as not subscribed. Example:
                        // fetched [A primary, B, C] with stored subscriptions [B, D] gives [B, A],
                        // since D is dropped as no longer offered and A is added. Both checks rely
                        // on NotificationModel equality.
                        if (preselectedModel != null) {
                            // If user has already subscribed to pushes
                            subscribedModels = notificationModelRepository.getSubscribedNotificationModelsValue();
                            if (subscribedModels != null && !subscribedModels.isEmpty()) {
                                for (NotificationModel subscribedModel : subscribedModels) {
                                    if (notificationModels.contains(subscribedModel)) {
                                        subscribedNotificationModelsList.add(subscribedModel);
                                    }
                                }
                                if (!subscribedNotificationModelsList.contains(preselectedModel)) {
                                    subscribedNotificationModelsList.add(preselectedModel);
                                }
                                newsSubscription = true;
                            }
                        }
                        List<ElectionSubscription> electionSubscriptions = electionRepository.getSubscriptionListValue();
                        boolean electionsSubscription = false;
                        // A null election list skips channel registration entirely, while an empty
                        // one still registers (with nothing) and counts as no election
                        // subscription.
                        if (electionSubscriptions != null) {
                            electionsSubscription = !electionSubscriptions.isEmpty();
                            BatchHelper.INSTANCE.registerElectionChannels(electionSubscriptions, true);
                        }
                        OneSignalHelper.INSTANCE.handleUserSubscription(subscribedNotificationModelsList);
                        BatchHelper.INSTANCE.registerRedacChannels(subscribedNotificationModelsList, true);
                        // Push authorization is granted when the user follows either news models
                        // or elections.
                        BatchHelper.INSTANCE.registerPushNotificationAuthorization(newsSubscription || electionsSubscription);
                    }
                }
            }
        };
        notificationModels.observeForever(notificationObserver);
    }

    /**
     * Attaching the skins request to the configuration mediator makes it load whenever the
     * configuration is observed. The source posts nothing and detaches on the first final state.
     */
    private void handleSkins() {
        LiveData<ResourceBase<List<Skin>>> skinsLiveData = skinRepository.getLiveData();
        globalConfigurationLiveData.addSource(skinsLiveData, resource -> {
            if (resource != null && resource.isFinal()) {
                globalConfigurationLiveData.removeSource(skinsLiveData);
            }
        });
    }

    private void handleRatingCampaign() {
        // Counts launches since two weeks ago. The rating campaign is fetched only when that count
        // reaches 4; for example, 3 launches in the window stop here, 4 or more continue.
        final LiveData<Integer> counterLiveData = rateRepository.getNumberOfLaunch(DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_TWO_WEEKS));
        shouldAppreciateDialogBeDisplayed().addSource(counterLiveData, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null) {
                    shouldDisplayAppreciateDialog.removeSource(counterLiveData);
                    if (integer >= 4) {
                        RateCampaign lastRateCampaign = rateRepository.loadLastCampaign();
                        // Passes the last stored campaign id, or an empty id when none was saved,
                        // so the repository can compare it with the current one.
                        LiveData<ResourceBase<RateCampaign>> resourceLiveData = rateRepository.getRatingCampaign(lastRateCampaign != null ? lastRateCampaign.getCampaignId() : "");
                        shouldDisplayAppreciateDialog.addSource(resourceLiveData, new Observer<ResourceBase<RateCampaign>>() {
                            @Override
                            public void onChanged(@Nullable ResourceBase<RateCampaign> rateCampaignResourceBase) {
                                if (rateCampaignResourceBase != null) {
                                    if (rateCampaignResourceBase.isFinal()) {
                                        shouldDisplayAppreciateDialog.removeSource(resourceLiveData);
                                        RateCampaign campaign = rateCampaignResourceBase.getData();
                                        // A loaded campaign is only stored in the field; no event
                                        // is posted here, and the dialog decision waits for
                                        // checkCampaign.
                                        if (rateCampaignResourceBase.isSuccess() && campaign != null) {
                                            rateCampaign = campaign;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void handleTimelineNumberOfContent() {
        // Fetches up to NUMBER_OF_CONTENTS live news items and counts those newer than
        // getComparisonDate.
        LiveData<ResourceBase<ContentListDto>> liveData = contentRepository.getContents(ApplicationData.getLiveNewsKeywordRelativeUrl(), NUMBER_OF_CONTENTS);
        timelineLiveData.addSource(liveData, new Observer<ResourceBase<ContentListDto>>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable ResourceBase<ContentListDto> contentListDtoResource) {
                if (contentListDtoResource != null) {
                    if (contentListDtoResource.isFinal()) {
                        timelineLiveData.removeSource(liveData);
                        ContentListDto contentDto = contentListDtoResource.getData();
                        if (contentListDtoResource.isSuccess() && contentDto != null) {
                            List<ContentLight> contentList = contentDto.getContents();
                            // An empty list posts nothing and keeps the old display date, so the
                            // badge keeps its previous value.
                            if (contentList != null && !contentList.isEmpty()) {
                                int number = 0;
                                Date lastDisplayDate = getComparisonDate();
                                for (ContentLight contentLight : contentList) {
                                    // Publication date is preferred over the generic date; each
                                    // item is expected to carry at least one of them, since
                                    // refDate is dereferenced without a null check.
                                    Date refDate = contentLight.getPublicationDate() != null ? contentLight.getPublicationDate() : contentLight.getDate();
                                    if (refDate.after(lastDisplayDate)) {
                                        number++;
                                    }
                                }
                                // Saving "now" after counting means the next launch only counts
                                // items published after this run. Example: threshold 00:00 with
                                // items at 08:00, 10:00 and 12:00 today and the rest yesterday
                                // posts 3.
                                timelineRepository.setTimelineDisplayDate(new Date());
                                timelineLiveData.postValue(number);
                            }
                        } else {
                            // Null tells observers the count could not be computed, unlike 0,
                            // which means nothing new.
                            timelineLiveData.postValue(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Public so the screen can refresh the kiosk. Missing favorite or home edition codes are sent
     * as empty strings rather than null. With shouldDisplayBadge false the request still runs, but
     * nothing is posted.
     */
    public void handleKioskFeatures(boolean shouldDisplayBadge) {
        Edition favoriteEdition = favoriteEditionRepository.getFavoriteEditionValue();
        HomeLayout homeLayout = screenLayoutRepository.getSelectedHomeValue();
        String favoriteEditionCode = favoriteEdition != null && !StringUtils.isEmpty(favoriteEdition.getCode()) ? favoriteEdition.getCode() : "";
        String homeEditionCode = homeLayout != null && !StringUtils.isEmpty(homeLayout.getEditionCode()) ? homeLayout.getEditionCode() : "";
        LiveData<ResourceBase<KioskProducts>> liveData = newspaperRepository.getDatedEditions(favoriteEditionCode, homeEditionCode);
        kioskLiveData.addSource(liveData, resource -> {
            if (resource != null && resource.isFinal()) {
                kioskLiveData.removeSource(liveData);
                int count = 0;
                if (resource.isSuccess() && resource.getData() != null) {
                    KioskProducts products = resource.getData();
                    if (shouldDisplayBadge) {
                        List<DatedEdition> todayEditions = null;
                        // Only the first entry of the universe map is inspected, so which edition
                        // list counts depends on that map's iteration order.
                        if (!products.getUniverseMap().isEmpty()) {
                            Map<?, List<DatedEdition>> datedEditionMap = products.getUniverseMap();
                            Map.Entry<?, List<DatedEdition>> entry = datedEditionMap.entrySet().iterator().next();
                            todayEditions = entry.getValue();
                        }
                        if (todayEditions != null && !todayEditions.isEmpty()) {
                            Date lastLaunch = newspaperRepository.getKioskLastConsultation();
                            Date currentDate = new Date();
                            for (DatedEdition edition : todayEditions) {
                                // An edition counts when it is published today and its version is
                                // newer than the last kiosk visit; with no recorded visit, every
                                // edition published today counts. Example: three today's editions,
                                // one versioned before the last visit, give 2.
                                if (DateExtensionKt._isSameDay(edition.getPublicationDate(), currentDate) && (lastLaunch == null || edition.getVersionDate().after(lastLaunch))) {
                                    count++;
                                }
                            }
                        }
                    }
                }
                if (shouldDisplayBadge) {
                    kioskLiveData.postValue(count);
                }
            }
        });
    }

    /**
     * Returns true for any code except the three listed, which are the only failures that keep the
     * stored password.
     */
    private boolean shouldDeleteUserPassword(int returnCode) {
        return returnCode != 522 && returnCode != 525 && returnCode != 526;
    }

    private void storeLaunchDate() {
        // Passes the two-week cut-off along with the new launch date, so the repository can handle
        // launches older than the counting window.
        rateRepository.saveLaunchDate(new LaunchDateEntity(new Date()), DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_TWO_WEEKS));
    }

    /**
     * Prompts when a freshly loaded campaign is new, differs from the saved one, or was saved but
     * not yet shown, and then saves it as shown. Otherwise it re-prompts when a saved "remind
     * later" date is over a week old; for example, a date set ten days ago triggers the dialog.
     */
    public void checkCampaign() {
        RateCampaign previousCampaign = rateRepository.loadLastCampaign();
        Date oneWeekOldRateCampaign = DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_ONE_WEEK);
        if (rateCampaign != null && (previousCampaign == null || !previousCampaign.equals(rateCampaign) || !previousCampaign.getHasBeenDisplayed())) {
            shouldDisplayAppreciateDialog.postValue(new Event<>(true));
            rateRepository.saveCampaign(new RateCampaign(rateCampaign.getCampaignId(), true));
        } else if (previousCampaign != null && previousCampaign.getAskingDate() != null) {
            if (previousCampaign.getAskingDate().before(oneWeekOldRateCampaign)) {
                shouldDisplayAppreciateDialog.postValue(new Event<>(true));
            }
        }
    }

    /**
     * Resolves the link only after the global configuration is final and successful, since
     * analysis needs its election configuration. A failed configuration posts no result. Each call
     * adds its own temporary sources, which are removed after their first usable value.
     */
    public void checkUrl(final String url, final String contentTitle, final Integer embeddedId) {
        LiveData<ResourceBase<GlobalConfiguration>> resource = globalConfigurationRepository.getLiveData();
        globalConfigurationLiveData.addSource(resource, configurationResource -> {
            if (configurationResource != null && configurationResource.isFinal()) {
                globalConfigurationLiveData.removeSource(resource);
                if (configurationResource.isSuccess() && configurationResource.getData() != null) {
                    final GlobalConfiguration configuration = configurationResource.getData();
                    LiveData<DeepLinkResult> result = navigationHelper.analyzeLink(url, contentTitle, embeddedId, configuration.getElectionConfiguration());
                    urlChecker.addSource(result, result1 -> {
                        if (result1 != null) {
                            urlChecker.removeSource(result);
                            urlChecker.postValue(new Event<>(result1));
                        }
                    });
                }
            }
        });
    }

    public ElectionConfiguration getElectionConfiguration() {
        return electionConfiguration;
    }

    public LiveData<GlobalConfiguration> getGlobalConfiguration() {
        return globalConfigurationLiveData;
    }

    /**
     * Reads the repository synchronously, so it can hold a value before the mediator has posted
     * one, or null before any load.
     */
    public GlobalConfiguration getGlobalConfigurationValue() {
        return globalConfigurationRepository.getValue();
    }

    public LiveData<InAppPageInformation> getInAppPageInformation() {
        return inAppPageInformation;
    }

    /**
     * Returns null for an unknown key or a skin without a keyword URL.
     */
    public String getKeywordFromSkinKey(String key) {
        Skin skin = skinRepository.getSkinValueByKey(key);
        return skin != null ? skin.getKeywordUrl() : null;
    }

    public LiveData<Integer> getKioskPreviewLiveData() {
        return kioskLiveData;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    public String getPurchaseScenarioStatus() {
        return purchaseOrderRepository.getPurchaseScenario();
    }

    public HomeLayout getSelectedHome() {
        return screenLayoutRepository.getSelectedHomeValue();
    }

    public LiveData<Integer> getThemeLiveData() {
        return themeLiveData;
    }

    public LiveData<Integer> getTimelineLiveData() {
        return timelineLiveData;
    }

    public HashMap<String, String> getTrackingProperties(Uri uri) {
        return navigationHelper.getTrackingProperties(uri);
    }

    public LiveData<Event<DeepLinkResult>> getUrlResult() {
        return urlChecker;
    }

    public LiveData<Event<ApplicationVersionState>> getVersionState() {
        return versionStateLiveData;
    }

    /**
     * Always posts an event, true or false. The dialog is wanted only when an election
     * configuration was set, the stored popup key differs from the new one, this is not the app's
     * first launch and the user has no election subscription.
     */
    public void handleElectionCampaign(String newPopupCampaignKey) {
        String campaignKeyPopUp = electionRepository.getPopupCampaignKeyValue();
        boolean isSubscribed = electionRepository.getSubscriptionListValue() != null && !electionRepository.getSubscriptionListValue().isEmpty();
        boolean shouldDisplayElectionDialog = electionConfiguration != null && (campaignKeyPopUp == null || !campaignKeyPopUp.equals(newPopupCampaignKey)) && !SessionData.isFirstLaunch() && !isSubscribed;
        this.shouldDisplayElectionDialog.postValue(new Event<>(shouldDisplayElectionDialog));
    }

    /**
     * The observer detaches itself on the first final state, so it does not need removal in
     * onCleared.
     */
    public void handleInAppProductInformation() {
        final LiveData<ResourceBase<InAppPageInformation>> liveData = billingHelper.getAvailableProducts();
        liveData.observeForever(new Observer<ResourceBase<InAppPageInformation>>() {
            @Override
            public void onChanged(ResourceBase<InAppPageInformation> inAppPageInformationResource) {
                if (inAppPageInformationResource != null && inAppPageInformationResource.isFinal()) {
                    liveData.removeObserver(this);
                }
            }
        });
    }

    /**
     * Clears a pending "remind later" date so checkCampaign stops re-prompting from it; campaigns
     * without an asking date are left unchanged.
     */
    public void handleUserActionOnInitialRating(boolean haveLike) {
        RateCampaign rateCampaign = rateRepository.loadLastCampaign();
        if (rateCampaign != null && rateCampaign.getAskingDate() != null) {
            rateCampaign.setAskingDate(null);
            rateRepository.saveCampaign(rateCampaign);
        }
    }

    @Override
    public void onCleared() {
        // Both forever observers would otherwise keep this model reachable after the activity is
        // gone.
        if (connectionLiveData != null) {
            connectionLiveData.removeObserver(connectionObserver);
        }
        if (notificationModels != null) {
            notificationModels.removeObserver(notificationObserver);
        }
        super.onCleared();
    }

    /**
     * Acts as a toggle on the saved campaign: the first press records now as the asking date and
     * is tagged as remind later, while a press when a date is already set clears it and is tagged
     * as do not rate. Nothing happens without a saved campaign.
     */
    public void remindLater() {
        RateCampaign rateCampaign = rateRepository.loadLastCampaign();
        if (rateCampaign != null) {
            if (rateCampaign.getAskingDate() == null) {
                rateCampaign.setAskingDate(new Date());
                rateRepository.saveCampaign(rateCampaign);
                AnalyticsHelper.INSTANCE.tagClickOnRemindMeLater();
            } else {
                rateCampaign.setAskingDate(null);
                rateRepository.saveCampaign(rateCampaign);
                AnalyticsHelper.INSTANCE.tagClickOnDontRateAppButton();
            }
        }
    }

    public void setElectionConfigurations(ElectionConfiguration configuration) {
        this.electionConfiguration = configuration;
    }

    /**
     * A missing configuration counts as ads switched on, so the outcome then rests on the user's
     * capabilities alone; both conditions must hold.
     */
    public boolean shouldAdsBeDisplayed() {
        return (globalConfigurationRepository.getValue() == null || globalConfigurationRepository.getValue().getNativeGamAdsSwitchOn())
                && userCapabilitiesHelper.shouldAdsBeDisplayed();
    }

    /**
     * Returned as MediatorLiveData, not LiveData, because handleRatingCampaign adds its sources
     * through this getter.
     */
    public MediatorLiveData<Event<Boolean>> shouldAppreciateDialogBeDisplayed() {
        return shouldDisplayAppreciateDialog;
    }

    public LiveData<Event<Boolean>> shouldElectionDialogBeDisplayed() {
        return shouldDisplayElectionDialog;
    }

    public LiveData<Event<Boolean>> shouldOnBoardingBeDisplayed() {
        return shouldDisplayOnBoardingLiveData;
    }

    /**
     * Requires setElectionConfigurations to have run with a non-null value, since the popup key is
     * read from that configuration.
     */
    public void storeDisplayingOfElectionDialog() {
        electionRepository.storeDisplayingOfElectionPopUp(electionConfiguration.getPopupCampaignKey());
    }

    /**
     * Kinds of target a Result can carry, with NONE for no match.
     */
    public enum Type {
        CONTENT, LIST, EXTERNAL, ELECTION, NONE
    }

    /**
     * Holds a content together with its {@link Type}.
     *
     * @param <T>
     */
    public class Result<T> {

        private Type type;
        private T content;

        public Result(Type type, T content) {
            this.type = type;
            this.content = content;
        }

        public T getContent() {
            return content;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * {@link ViewModelProvider.NewInstanceFactory} for {@link MainActivityViewModel}.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ApplicationVersionRepository repository;
        private final boolean shouldOnBoardingBeDisplayed;
        private final ContentRepository contentRepository;
        private final ReadLaterHelper readLaterHelper;
        private final UserRepository userRepository;
        private final NotificationModelRepository notificationModelRepository;
        private final RateRepository rateRepository;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final TimelineRepository timelineRepository;
        private final ElectionRepository electionRepository;
        private final PurchaseOrderRepository purchaseOrderRepository;
        private final NewspaperRepository newspaperRepository;
        private final ScreenLayoutRepository screenLayoutRepository;
        private final FavoriteEditionRepository favoriteEditionRepository;
        private final NavigationHelper navigationHelper;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final MenuRepository menuRepository;
        private final ThemeRepository themeRepository;
        private final SkinRepository skinRepository;
        private final BillingHelper billingHelper;

        /**
         * Creates a {@code Factory} taking its dependencies from the given application.
         */
        public Factory(@NonNull BaseApplication application, boolean shouldDisplayOnBoarding) {
            // Dependencies are captured once here, so every model this factory creates shares the
            // application's single repository and helper instances.
            repository = application.getApplicationVersionRepository();
            shouldOnBoardingBeDisplayed = shouldDisplayOnBoarding;
            contentRepository = application.getContentRepository();
            readLaterHelper = application.getReadLaterHelper();
            userRepository = application.getUserRepository();
            notificationModelRepository = application.getNotificationModelRepository();
            rateRepository = application.getRateRepository();
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            timelineRepository = application.getTimelineRepository();
            electionRepository = application.getElectionRepository();
            purchaseOrderRepository = application.getOrderRepository();
            newspaperRepository = application.getNewsPaperRepository();
            screenLayoutRepository = application.getScreenLayoutRepository();
            favoriteEditionRepository = application.getFavoriteEditionRepository();
            navigationHelper = application.getNavigationHelper();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            menuRepository = application.getMenuRepository();
            themeRepository = application.getThemeRepository();
            skinRepository = application.getSkinRepository();
            billingHelper = application.getBillingHelper();
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a MainActivityViewModel whatever modelClass is requested, hence the unchecked
            // cast. The arguments follow the constructor's order, in which
            // favoriteEditionRepository comes before screenLayoutRepository.
            return (T) new MainActivityViewModel(repository, shouldOnBoardingBeDisplayed, contentRepository, userRepository,
                    notificationModelRepository, rateRepository, readLaterHelper, userCapabilitiesHelper, timelineRepository, electionRepository,
                    purchaseOrderRepository, newspaperRepository, favoriteEditionRepository, screenLayoutRepository, navigationHelper, globalConfigurationRepository,
                    menuRepository, themeRepository, skinRepository, billingHelper);
        }

    }
}
