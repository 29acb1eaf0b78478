/*
 * Backs the personalised news screen. It watches the user's custom screen layout from the screen
 * layout repository, turns it into an onboarding flag, and builds a paged, block-by-block content
 * source from it. When the stored layout arrives and has blocks, the view model may refresh stale
 * keywords and then forces a list refresh. An empty or missing layout instead asks the screen to
 * show onboarding. Whether the paged source shows ads depends on the user's capabilities, a global
 * configuration switch and the session's authorisation. A nested factory takes the repositories
 * and helpers from the application so the framework can build the view model.
 */
package com.e_i.presse.view.contentlist.byblock.mynews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.SkinRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.datasource.MyNewsLayoutDataSource;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListByBlockViewModelBase;

import java.util.Date;

class MyNewsFragmentViewModel extends PagedContentListByBlockViewModelBase {

    /**
     * Cache lifetime handed to the base class through getCacheDuration, in minutes according to
     * the name.
     */
    private static final int CACHE_IN_MINUTES = 15;

    /**
     * Age after which updateUserCustomPage asks for fresh keywords: with 7, a page last updated on
     * the 1st is refreshed once the current time passes the 8th at the same hour.
     */
    private static final int USER_CUSTOM_PAGE_UPDATE_DATE_IN_DAYS = 7;

    /**
     * Both flags are read once at construction, and a configuration that is not loaded yet counts
     * as switched on.
     */
    private final boolean isAdPartnerEnabledInConf;
    private final boolean isGAMSDKEnabledInConf;

    private AppExecutors appExecutors;
    private UserCapabilitiesHelper userCapabilitiesHelper;

    private final SkinRepository eventRepository;

    /**
     * Last layout emitted by the custom page stream, read by analytics tagging and
     * getSelectedLayout; it is null before the first emission or when the stream emits null.
     */
    private ScreenLayout selectedLayout;

    private final LiveData<ScreenLayout> selectedContentBlock;
    /**
     * Also hosts the keyword update source, so that request is observed only while something
     * observes this mediator.
     */
    private final MediatorLiveData<Boolean> shouldDisplayOnBoarding;

    private LiveData<Integer> readLaterContentNumberLiveData;

    public MyNewsFragmentViewModel(final ContentRepository contentRepository,
                                   final ScreenLayoutRepository screenLayoutRepository,
                                   final GlobalConfigurationRepository globalConfigurationRepository,
                                   final SkinRepository eventRepository,
                                   AppExecutors appExecutors,
                                   ReadLaterHelper readLaterHelper,
                                   UserCapabilitiesHelper userCapabilitiesHelper) {
        // Builds the same factory as createDataSource but reads the native ad switch from the
        // configuration on every call. It uses the constructor arguments because fields cannot be
        // touched before super returns.
        super(contentRepository, screenLayoutRepository, new Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>>() {
            @Override
            public ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> apply(Void input) {
                // Ads need all three conditions; a null session authorisation turns them off, and
                // a configuration that is not loaded leaves the switch on.
                boolean shouldShowAds = userCapabilitiesHelper.shouldAdsBeDisplayed() &&
                        (globalConfigurationRepository.getValue() == null || globalConfigurationRepository.getValue().getNativeGamAdsSwitchOn()) &&
                        SessionData.getUserAuthorisation() != null &&
                        SessionData.getUserAuthorisation().isGoogleAdsAuthorised();

                // Reads the stored custom page at call time, so each new factory reflects the
                // layout current when it is created.
                return new MyNewsLayoutDataSource.Factory(screenLayoutRepository.getUserCustomPageValue(),
                        contentRepository,
                        eventRepository,
                        SessionData.getAdSpacing(),
                        SessionData.isUserAuthenticated(),
                        false,
                        true,
                        shouldShowAds,
                        appExecutors);
            }
        }, appExecutors, readLaterHelper);

        this.eventRepository = eventRepository;
        this.isAdPartnerEnabledInConf = globalConfigurationRepository.getValue() == null ||
                globalConfigurationRepository.getValue().getPartnerAdsSwitchOn();

        this.isGAMSDKEnabledInConf = globalConfigurationRepository.getValue() == null ||
                globalConfigurationRepository.getValue().getNativeGamAdsSwitchOn();

        this.userCapabilitiesHelper = userCapabilitiesHelper;

        this.appExecutors = appExecutors;

        // Every emission of this stream updates selectedLayout and the onboarding flag in the
        // observer below.
        selectedContentBlock = screenLayoutRepository.getUserCustomPage();
        shouldDisplayOnBoarding = new MediatorLiveData<>();
        shouldDisplayOnBoarding.addSource(selectedContentBlock, new Observer<ScreenLayout>() {
            @Override
            public void onChanged(@Nullable ScreenLayout screenLayout) {

                // A null layout, or one with no blocks, means no topics have been chosen, so
                // onboarding is shown and neither a keyword update nor a refresh happens.
                boolean displayOnBoarding = screenLayout == null || screenLayout.getBlocks().isEmpty();

                MyNewsFragmentViewModel.this.selectedLayout = screenLayout;
                // postValue delivers the flag on the main thread after this callback returns, not
                // synchronously.
                MyNewsFragmentViewModel.this.shouldDisplayOnBoarding.postValue(displayOnBoarding);

                if (!displayOnBoarding) {
                    // If the repository emits again after the keyword update writes the page back,
                    // the next pass finds a fresh update date, so it only refreshes and does not
                    // loop.
                    updateUserCustomPage();
                    refresh(true);
                }
            }
        });

        readLaterContentNumberLiveData = readLaterHelper.getNumberOfReadLater();
    }

    /**
     * Compares blocks pairwise with equals, in order. Two nulls count as equal and a single null
     * as different. For example, blocks [a, b] against [a, c] return false at index 1.
     */
    private boolean isSameLayout(ScreenLayout oldLayout, ScreenLayout newLayout) {
        if (oldLayout != null && newLayout != null) {
            if (oldLayout.getBlocks().size() != newLayout.getBlocks().size())
                return false;
            for (int i=0;i<oldLayout.getBlocks().size();i++) {
                if (!oldLayout.getBlocks().get(i).equals(newLayout.getBlocks().get(i)))
                    return false;
            }
            return true;
        }
        else {
            return oldLayout == newLayout;
        }
    }

    // Refreshes the user's custom page keywords when they are older than the update period
    private void updateUserCustomPage() {
        // A null date means the keywords were never updated, which triggers an update at once.
        Date lastUpdate = screenLayoutRepository.getUserCustomPageUpdateDateValue();
        if (lastUpdate == null || new Date().after(DateExtensionKt._addDays(lastUpdate, USER_CUSTOM_PAGE_UPDATE_DATE_IN_DAYS))) {
            // Sends the currently stored layout for a keyword update and gets back a resource
            // stream that emits until it reaches a final state.
            final LiveData<ResourceBase<ScreenLayout>> updatedUserCustomPage = screenLayoutRepository.updateUserCustomPageKeywords(screenLayoutRepository.getUserCustomPageValue());

            // Attaching the request to the mediator lets it be observed without a lifecycle owner.
            shouldDisplayOnBoarding.addSource(updatedUserCustomPage, new Observer<ResourceBase<ScreenLayout>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ScreenLayout> screenLayoutResourceBase) {
                    // Loading or other non-final states are ignored. Only a final result ends the
                    // observation.
                    if (screenLayoutResourceBase != null && screenLayoutResourceBase.isFinal()) {

                        // The source is detached as soon as the request ends, so finished requests
                        // leave no observers behind when later updates are started.
                        shouldDisplayOnBoarding.removeSource(updatedUserCustomPage);

                        if (screenLayoutResourceBase.isSuccess() &&  screenLayoutResourceBase.getData() != null) {

                            final ScreenLayout layout = screenLayoutResourceBase.getData();

                            // The date is stored only on a successful result with data, so a
                            // failed update is tried again the next time a non-empty layout is
                            // emitted.
                            screenLayoutRepository.setUserCustomPageUpdateDate(new Date());
                            screenLayoutRepository.setUserCustomPage(layout, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCleared() {
        // Detaches the custom page observer added in the constructor before the base class clears
        // its own state.
        shouldDisplayOnBoarding.removeSource(selectedContentBlock);
        super.onCleared();
    }

    public LiveData<Integer> getReadLaterContentNumberLiveData() {
        return readLaterContentNumberLiveData;
    }

    @Override
    public String getScreenUrl() {
        return "/mes-actus";
    }

    @Nullable
    @Override
    public String getPageUrl() {
        return "/mes-actus";
    }

    @Override
    public void tagScreenViewInternal() {
        // Nothing is tagged until a layout has arrived, because the tag carries its block count.
        if (selectedLayout != null && selectedLayout.getBlocks() != null) {
            AnalyticsHelper.INSTANCE.tagMyNewsScreen(getPianoAnalyticProperties(), getDimensions(), selectedLayout.getBlocks().size());
        }
    }

    @Override
    public void tagContentOpening(ContentLight content) {
        // Null content is ignored. Only the content URL identifies the opening in the tag.
        if (content != null) {
            AnalyticsHelper.ContentList.INSTANCE.tagContentOpening(null, content.getUrl(), false, true);
        }
    }

    public ScreenLayout getSelectedLayout() {
        return selectedLayout;
    }

    @Override
    public ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> createDataSource() {
        // Unlike the function given to the base class, this uses the native ad switch cached at
        // construction.
        boolean shouldShowAds =  userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMSDKEnabledInConf && SessionData.getUserAuthorisation() != null &&
                SessionData.getUserAuthorisation().isGoogleAdsAuthorised();

        return new MyNewsLayoutDataSource.Factory(screenLayoutRepository.getUserCustomPageValue(),
                contentRepository,
                eventRepository,
                SessionData.getAdSpacing(),
                SessionData.isUserAuthenticated(),
                false,
                true,
                shouldShowAds,
                appExecutors);
    }

    @Override
    public Integer getCacheDuration() {
        return CACHE_IN_MINUTES;
    }

    @Override
    public int getPageSize() {
        return ApplicationData.getNumberOfContentsPerPage();
    }

    /**
     * Only stores the layout. The onboarding flag and the list refresh follow from the
     * constructor's observer when the repository's stream emits.
     */
    public void setSelectedScreenLayout(ScreenLayout screenLayout) {
        screenLayoutRepository.setUserCustomPage(screenLayout);
    }

    public LiveData<Boolean> shouldDisplayOnBoarding() {
        return shouldDisplayOnBoarding;
    }


    /**
     * The base factory supplies the shared repositories and helpers, and this subclass adds the
     * global configuration and skin repositories from the application.
     */
    public static class Factory extends PagedContentListByBlockViewModelBase.Factory {

        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final SkinRepository eventRepository;

        public Factory(@NonNull BaseApplication application) {
            super(application);
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
            this.eventRepository = application.getSkinRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores the requested class and returns this view model through an unchecked cast.
            return (T) new MyNewsFragmentViewModel(contentRepository, screenLayoutRepository, globalConfigurationRepository, eventRepository, appExecutors, readLaterHelper, userCapabilitiesHelper);
        }
    }
}
