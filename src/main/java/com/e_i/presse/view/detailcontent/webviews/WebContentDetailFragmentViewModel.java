/*
 * Abstract view model for a web-view content detail screen. It waits for templates, then global
 * configuration, then ad configuration, and feeds one HTML stream whose text is built by the
 * subclass through getHtmlFromTemplateList. It also passes on zoom changes from the zoom
 * repository, dropping the first value and repeats, and turns the current user into a connected
 * flag. It posts view counts after an increment request. Other methods answer display questions
 * (ads, comments, skin menu) from the content and configuration and send analytics tags. Every
 * LiveData source is attached in the constructor, and onCleared detaches the zoom and template
 * sources.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.Skin;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.AdConfigurationRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.SkinRepository;
import com.e_i.presse.repository.TemplateRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.WebMenuRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.view.utils.ContentUtils;

import java.util.List;

/**
 * Subclasses supply only the HTML build; the loading order, zoom, user and tagging logic here is
 * shared.
 */
public abstract class WebContentDetailFragmentViewModel extends ViewModel {

    protected final ContentRepository contentRepository;
    protected final UserRepository userRepository;
    protected final TemplateHelper templateHelper;
    protected final ZoomRepository zoomRepository;
    protected final GlobalConfigurationRepository globalConfigurationRepository;
    protected final SkinRepository skinRepository;
    protected final WebMenuRepository webMenuRepository;
    protected final AdConfigurationRepository adConfigurationRepository;
    protected final ReadLaterHelper readLaterHelper;
    protected final UserCapabilitiesHelper userCapabilitiesHelper;
    protected final SuggestionHelper suggestionHelper;
    protected final boolean isTablet;

    /**
     * Suggestion and suggestion tagging calls are skipped when this is null.
     */
    private UserPath userPath;
    private List<WebMenu> electionMenus;
    protected final ContentBase content;
    /**
     * Passed unchanged to the suggestion helper as the candidate list.
     */
    private List<ContentLight> contentListForSuggestion;

    /**
     * Receives a value only when the server returns a positive count higher than the content's
     * stored number of views.
     */
    private final MediatorLiveData<Integer> viewCountLiveData;
    /**
     * Emits only non-zero zoom values that differ from the previous one, and never the first value
     * seen.
     */
    private final MediatorLiveData<Float> zoomLiveData;
    private LiveData<ResourceBase<TemplateList>> templateLiveData;
    /**
     * Emits the built HTML on success, or null when templates fail to load or come back empty.
     */
    private final MediatorLiveData<String> htmlLiveData;
    private final MediatorLiveData<Boolean> isUserConnectedLiveData = new MediatorLiveData<>();
    protected boolean isInDarkMode = false;
    /**
     * Set from the CMP configuration before loadHtml runs, so subclasses can read it while
     * building HTML.
     */
    protected boolean isRecollectionActivated = false;

    /**
     * Kept as a field so onCleared can remove the exact instance that was added as a source.
     */
    private LiveData<Float> zoomFromRepoLiveData;
    /**
     * Last non-zero zoom received; null until the repository first emits a non-zero value.
     */
    private Float previousZoomLevelValue;
    /**
     * Limits the suggestion-shown tag to one call per view model.
     */
    private boolean suggestedContentDisplayTagged;

    public WebContentDetailFragmentViewModel(ContentRepository contentRepository, TemplateRepository templateRepository,
                                             ZoomRepository zoomRepository, UserRepository userRepository,
                                             GlobalConfigurationRepository globalConfigurationRepository, SkinRepository skinRepository,
                                             WebMenuRepository webMenuRepository, AdConfigurationRepository adConfigurationRepository,
                                             TemplateHelper templateHelper, ContentBase contentBase,
                                             List<ContentLight> contentListForSuggestion, ReadLaterHelper readLaterHelper,
                                             UserCapabilitiesHelper userCapabilitiesHelper, SuggestionHelper suggestionHelper, UserPath userPath,
                                             boolean isTablet) {
        this.contentRepository = contentRepository;
        this.userRepository = userRepository;
        this.templateHelper = templateHelper;
        this.zoomRepository = zoomRepository;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.skinRepository = skinRepository;
        this.webMenuRepository = webMenuRepository;
        this.adConfigurationRepository = adConfigurationRepository;
        this.readLaterHelper = readLaterHelper;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.suggestionHelper = suggestionHelper;
        this.userPath = userPath;
        this.isTablet = isTablet;

        this.content = contentBase;
        this.contentListForSuggestion = contentListForSuggestion;
        viewCountLiveData = new MediatorLiveData<>();
        zoomLiveData = new MediatorLiveData<>();
        this.templateLiveData = templateRepository.getLiveData();
        htmlLiveData = new MediatorLiveData<>();

        // Fetched once so the same LiveData instance is both added and later removed inside the
        // chain.
        LiveData<ResourceBase<GlobalConfiguration>> globalConfigurationLiveData = getGlobalConfiguration();

        // Templates, then global configuration, then ad configuration are awaited before building the HTML
        htmlLiveData.addSource(templateLiveData, templateResource -> {
            // Loading emissions are ignored; removing the source on the first final value makes
            // each step of the chain run once.
            if (templateResource != null && templateResource.isFinal()) {
                htmlLiveData.removeSource(templateLiveData);
                // An empty template list counts as a failure, like an unsuccessful resource.
                if (templateResource.isSuccess() && templateResource.getData() != null && !templateResource.getData().isEmpty()) {
                    htmlLiveData.addSource(globalConfigurationLiveData, globalConfigurationResource -> {
                        if (globalConfigurationResource != null && globalConfigurationResource.isFinal()) {
                            htmlLiveData.removeSource(globalConfigurationLiveData);

                            // Requested only after global configuration is final, so the ad
                            // configuration is ready when the HTML is built.
                            LiveData<ResourceBase<String>> adConfigurationLiveData = adConfigurationRepository.getLiveData();
                            htmlLiveData.addSource(adConfigurationLiveData, adConfigurationResource -> {
                                if (adConfigurationResource != null && adConfigurationResource.isFinal()) {
                                    htmlLiveData.removeSource(adConfigurationLiveData);
                                    // A failed ad configuration does not block the HTML, but a
                                    // missing content or failed global configuration means no HTML
                                    // value is posted at all.
                                    if (contentBase != null && globalConfigurationResource.isSuccess() && globalConfigurationResource.getData() != null) {
                                        GlobalConfiguration globalConfiguration = globalConfigurationResource.getData();

                                        // The CMP step is skipped when there is no CMP
                                        // configuration, leaving isRecollectionActivated false.
                                        if (globalConfiguration.getCmpConfiguration() != null) {
                                            isRecollectionActivated = globalConfiguration.getCmpConfiguration().isAlternateSolutionActive();
                                            // The purpose list is handed to the shared consent
                                            // helper, which backs adPurposesAuthorized.
                                            DidomiHelper.INSTANCE.setAdPurposeIdList(globalConfiguration.getCmpConfiguration().getPurposes());
                                        }
                                        loadHtml(templateResource.getData(), globalConfigurationResource.getData());
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Posting null lets observers tell a template failure apart from a load that
                    // is still pending.
                    htmlLiveData.postValue(null); //Error case
                }
            }
        });

        zoomFromRepoLiveData = zoomRepository.getZoom();

        zoomLiveData.addSource(zoomFromRepoLiveData, newZoomValue -> {

            if (newZoomValue != null) {
                // A zero zoom is ignored entirely and does not replace the stored previous value.
                if (newZoomValue.floatValue() != 0.0F) {

                    // The first non-zero value only seeds the comparison. For example, if the
                    // repository emits 1.0 and then 1.2, the 1.0 is stored but not posted, the 1.2
                    // is posted, and a later 1.2 is dropped.
                    if (previousZoomLevelValue == null) {
                        previousZoomLevelValue = newZoomValue;
                    }

                    if (!previousZoomLevelValue.equals(newZoomValue)) {
                        previousZoomLevelValue = newZoomValue;
                        zoomLiveData.postValue(newZoomValue);
                    }
                }

            }
        });

        // Any non-null user counts as connected; null maps to false, so observers always receive a
        // boolean.
        isUserConnectedLiveData.addSource(userRepository.getCurrentUser(), user -> {
            if (user != null) {
                isUserConnectedLiveData.postValue(true);
            } else {
                isUserConnectedLiveData.postValue(false);
            }
        });
    }

    /**
     * Implementations return a LiveData of HTML; null or empty emissions are ignored until a
     * non-empty string arrives.
     */
    public abstract LiveData<String> getHtmlFromTemplateList(TemplateList templateList,
                                                             GlobalConfiguration globalConfiguration);

    /**
     * Subscribes to the subclass's HTML and forwards the first non-empty string to the shared
     * htmlLiveData.
     */
    private void loadHtml(TemplateList templateList, GlobalConfiguration globalConfiguration) {
        LiveData<String> htmlLiveData = this.getHtmlFromTemplateList(templateList,
                globalConfiguration);
        this.htmlLiveData.addSource(htmlLiveData, html -> {
            if (!StringUtils.isEmpty(html)) {
                // The source is removed once HTML arrives, so later emissions from the subclass
                // are not forwarded.
                this.htmlLiveData.removeSource(htmlLiveData);
                this.htmlLiveData.postValue(html);
            }
        });
    }

    /**
     * Returns the ad configuration when global configuration is not loaded yet or its web-view ad
     * switch is on, and null when the switch is off.
     */
    public String getAdConfigurationValue() {
        if (globalConfigurationRepository.getValue() == null || globalConfigurationRepository.getValue().getWebViewGamAdsSwitchOn()) {
            return adConfigurationRepository.getValue();
        } else {
            return null;
        }
    }

    /**
     * Reflects consent state held by the consent helper, not by this view model.
     */
    public LiveData<Boolean> adPurposesAuthorized() {
        return DidomiHelper.INSTANCE.getAdPurposesAuthorizedLiveData();
    }

    public ContentBase getContent() {
        return content;
    }

    public List<WebMenu> getElectionMenus() {
        return electionMenus;
    }

    public LiveData<ResourceBase<GlobalConfiguration>> getGlobalConfiguration() {
        return globalConfigurationRepository.getLiveData();
    }

    public GlobalConfiguration getGlobalConfigurationValue() {
        return globalConfigurationRepository.getValue();
    }

    public LiveData<String> getHtmlLiveData() {
        return htmlLiveData;
    }

    /**
     * Returns the skin menu entry at the given position, or null when the content has no skin key,
     * the skin or its menu is missing, or the position is past the menu's end.
     */
    public Link getSkinMenu(int position) {

        if (!StringUtils.isEmpty(content.getSkinKey())) {
            Skin value = skinRepository.getSkinValueByKey(content.getSkinKey());
            if (value != null && value.getMenu() != null && position < value.getMenu().size()) {
                return value.getMenu().get(position);
            }
        }

        return null;
    }

    /**
     * Returns null when there is no user path or content, so callers must check before observing.
     */
    public LiveData<ContentLight> getSuggestedContent() {
        LiveData<ContentLight> resultLiveData = null;

        if (userPath != null && content != null)
            resultLiveData = suggestionHelper.getSuggestion(userPath, content, contentListForSuggestion);

        return resultLiveData;
    }

    public LiveData<Integer> getViewCount() {
        return viewCountLiveData;
    }

    public LiveData<Float> getZoom() {
        return zoomLiveData;
    }

    /**
     * Each call requests a new server increment and adds a new source; a source removes itself
     * once its result is final.
     */
    public void incrementContentViewCount() {
        if (content != null) {

            LiveData<ResourceBase<String>> viewCountLiveData = contentRepository
                    .incrementViewCountOfContent(content.getEncodedGsocKey());
            this.viewCountLiveData.addSource(viewCountLiveData, viewCountResourceLiveData -> {
                if (viewCountResourceLiveData != null && viewCountResourceLiveData.isFinal()) {
                    this.viewCountLiveData.removeSource(viewCountLiveData);
                    if (viewCountResourceLiveData.isSuccess() && !StringUtils.isEmpty(viewCountResourceLiveData.getData())) {
                        // Data that cannot be parsed leaves the count at 0, so nothing is posted.
                        int viewCount = 0;
                        try {
                            viewCount = Integer.parseInt(viewCountResourceLiveData.getData());
                        } catch (NumberFormatException ignored) {
                        }
                        // For example, with 120 stored views a response of "121" is posted and
                        // "118" is ignored, so a stale server value never lowers the displayed
                        // count.
                        if (viewCount > 0 && viewCount > content.getNumberOfViews()) {
                            this.viewCountLiveData.postValue(viewCount);
                        }
                    }
                }
            });
        }
    }

    public boolean isCommentsActivatedOnContent(){
        return content != null && content.getAreCommentsAllowed();
    }

    /**
     * Read-later storage checks are delegated to the helper, with separate overloads for full and
     * light content.
     */
    public boolean isContentBaseAlreadyAddedInStorage(ContentBase contentBase) {
        return readLaterHelper.contentAlreadyAddedInStorage(contentBase);
    }

    public boolean isContentLightAlreadyAddedInStorage(ContentLight contentLight) {
        return readLaterHelper.contentAlreadyAddedInStorage(contentLight);
    }

    public LiveData<Boolean> isUserConnectedLiveData() {
        return isUserConnectedLiveData;
    }

    /**
     * The html chain's inner sources remove themselves once final, so only the outermost template
     * source is detached here.
     */
    @Override
    public void onCleared() {
        zoomLiveData.removeSource(zoomFromRepoLiveData);
        htmlLiveData.removeSource(templateLiveData);
        super.onCleared();
    }

    /**
     * User authorisation is checked first: missing authorisation or no Google ads consent hides
     * ads. A loaded configuration with native ads switched off also hides them, while
     * configuration that is not loaded yet does not.
     */
    public boolean shouldGamAdsBeDisplayed() {
        if (SessionData.getUserAuthorisation() == null || !SessionData.getUserAuthorisation().isGoogleAdsAuthorised()
                || (getGlobalConfigurationValue() != null && !getGlobalConfigurationValue().getNativeGamAdsSwitchOn())) {
            return false;
        }
        // Content must allow ads, and brand content, events and expert statements, judged by the
        // main keyword, never show them.
        return content != null
                && content.getShouldAdsBeDisplayed()
                && !ContentUtils.isBrandContent(content.getMainKeyword())
                && !ContentUtils.isEvent(content.getMainKeyword())
                && !ContentUtils.isExpertsStatement(content.getMainKeyword());
    }

    /**
     * Passes through the user capabilities helper's promote-in-app state unchanged.
     */
    public LiveData<Boolean> shouldHideSubscriptionButton() {
        return userCapabilitiesHelper.getPromoteInAppButtonLiveData();
    }

    /**
     * The tag sent depends on both the button type and whether the content already has comments.
     */
    public void tagClickOnCommentButton(boolean isContentWithComment) {
        if (content != null) {
            if (isContentWithComment) {
                //If there is no comment, the button displays "Add comment"
                if (content.getNumberOfComments() > 0) {
                    AnalyticsHelper.INSTANCE.tagClickOnReadMoreCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
                } else {
                    AnalyticsHelper.INSTANCE.tagClickOnAddCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
                }
            } else {
                AnalyticsHelper.INSTANCE.tagClickOnCommentButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
            }
        }
    }

    public void tagClickOnShareBottom() {
        if (content != null) {
            AnalyticsHelper.INSTANCE.tagClickOnShareButtonInContentDetail(content.getRelativeUrl(), content.getPianoAnalyticProperties());
        }
    }

    /**
     * Does not depend on the content, so it is tagged even when content is null.
     */
    public void tagClickOnSubscriptionInToolBar(String buttonLabel, String section){
        AnalyticsHelper.INSTANCE.tagClickOnSubscribeButtonOnToolBar(buttonLabel, section);
    }

    /**
     * Tags the given content rather than the screen's own, which lets callers pass any content
     * shown on the screen.
     */
    public void tagContentAddedToReadLaterList(ContentBase contentBase, boolean isContentAddedToReadLater) {
        if (contentBase != null)
            AnalyticsHelper.INSTANCE.tagClickOnReadLaterInContentDetail(contentBase.getTitle(), contentBase.getRelativeUrl(), isContentAddedToReadLater, contentBase.getPianoAnalyticProperties());
    }

    /**
     * The related item's URL is tagged together with the current content's relative URL and
     * analytics properties.
     */
    public void tagRelatedContentAddedToReadLaterList(ContentLight contentLight, boolean isContentAddedToReadLater) {
        if (contentLight != null)
            AnalyticsHelper.INSTANCE.tagClickOnReadLaterInRelatedContent(contentLight.getTitle(), contentLight.getUrl(), isContentAddedToReadLater, getContent().getRelativeUrl(), content.getPianoAnalyticProperties());
    }

    /**
     * The suggestion must not be null; the tag is skipped only when there is no user path.
     */
    public void tagSuggestionOpening(@NonNull ContentLight suggestion) {
        if (userPath != null)
            AnalyticsHelper.Content.INSTANCE.tagSuggestionOpening(userPath, suggestion.getUrl());
    }

    /**
     * Only the first non-null suggestion shown is tagged; later calls do nothing even for a
     * different suggestion.
     */
    public void tagSuggestionShown(ContentLight suggestion) {
        if (userPath != null && suggestion != null && !suggestedContentDisplayTagged) {
            AnalyticsHelper.Content.INSTANCE.tagSuggestionShown(userPath, suggestion.getUrl());
            suggestedContentDisplayTagged = true;
        }
    }
}
