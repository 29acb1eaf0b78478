/*
 * Builds the HTML for a restricted content page and decides whether a Poool paywall and partner
 * ads appear on it. It reuses all the loading logic of WebContentDetailFragmentViewModel and adds
 * only the available width and two flags. getHtmlFromTemplateList recomputes isPooolPaywall on
 * every build, then passes the flags, skin, zoom, width, user capabilities and ad configuration to
 * templateHelper.getRestrictedContentHtml. The constructor is private, so instances come only from
 * the nested Factory. The Factory takes the shared repositories and helpers from BaseApplication
 * and the per-screen values from the caller.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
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

import java.util.List;

class RestrictedDetailFragmentViewModel extends WebContentDetailFragmentViewModel {

    /**
     * False until the first HTML build, then overwritten by each call to getHtmlFromTemplateList;
     * public so callers can read the result of the latest build.
     */
    public boolean isPooolPaywall;
    /**
     * Set to true in the constructor and never changed in this class.
     */
    public boolean canTagPaywall;
    /**
     * Kept here because the parent constructor does not take a width; it is passed unchanged to
     * the template helper on every build.
     */
    private int width;

    private RestrictedDetailFragmentViewModel(ContentRepository contentRepository, TemplateRepository templateRepository, ZoomRepository zoomRepository, UserRepository userRepository, GlobalConfigurationRepository globalConfigurationRepository, SkinRepository skinRepository, WebMenuRepository webMenuRepository, TemplateHelper templateHelper, AdConfigurationRepository adConfigurationRepository, ContentBase contentBase, List<ContentLight> contentList, ReadLaterHelper readLaterHelper, int width, UserCapabilitiesHelper userCapabilitiesHelper, SuggestionHelper suggestionHelper, UserPath path, boolean isTablet) {
        // The parent takes adConfigurationRepository before templateHelper, the reverse of this
        // constructor's order, so the two are swapped on purpose in this call.
        super(contentRepository, templateRepository, zoomRepository, userRepository, globalConfigurationRepository, skinRepository, webMenuRepository, adConfigurationRepository, templateHelper, contentBase, contentList, readLaterHelper, userCapabilitiesHelper, suggestionHelper, path, isTablet);

        this.width = width;
        canTagPaywall = true;
        isPooolPaywall = false;
    }

    @Override
    public LiveData<String> getHtmlFromTemplateList(TemplateList templateList, GlobalConfiguration globalConfiguration) {
        // All four conditions must hold: the user lacks essential access, the configuration
        // enables Poool, an authorisation exists and it allows Poool. The null check runs before
        // isPooolAuthorized, so a missing authorisation gives false instead of throwing.
        isPooolPaywall = !userCapabilitiesHelper.handleHasEssential() && globalConfiguration.isPooolEnabled() && SessionData.getUserAuthorisation()!=null && SessionData.getUserAuthorisation().isPooolAuthorized();
        // Reads the repository's current value, not the globalConfiguration argument. If no
        // configuration is loaded yet, the partner switch counts as on. Ads still need
        // shouldAdsBeDisplayed and a ready AdPartnerHelper, so one false check hides partner ads.
        boolean displayPartnerAds = (globalConfigurationRepository.getValue()==null || globalConfigurationRepository.getValue().getPartnerAdsSwitchOn()) && userCapabilitiesHelper.shouldAdsBeDisplayed() && AdPartnerHelper.INSTANCE.isReady();


        // A skin is looked up only when the content has a non-empty skin key; otherwise null is
        // passed. The returned LiveData comes straight from the template helper.
        return templateHelper.getRestrictedContentHtml(templateList, content, (!StringUtils.isEmpty(content.getSkinKey())) ? skinRepository.getSkinValueByKey(content.getSkinKey()) : null, zoomRepository.getZoomValue(), width, userCapabilitiesHelper.handleHasEssential(), userCapabilitiesHelper.handleAsSubscriber(), getAdConfigurationValue(), isTablet, isPooolPaywall, displayPartnerAds, isInDarkMode);
    }

    /**
     * Our factory class. This allows to pass some parameters to the constructor.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        /**
         * All values are captured once, when the Factory is built, and handed to every view model
         * that create makes.
         */
        private final ContentRepository contentRepository;
        private final TemplateRepository templateRepository;
        private final ZoomRepository zoomRepository;
        private final UserRepository userRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final SkinRepository skinRepository;
        private final WebMenuRepository webMenuRepository;
        private final AdConfigurationRepository adConfigurationRepository;
        private final TemplateHelper templateHelper;
        private final ReadLaterHelper readLaterHelper;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final SuggestionHelper suggestionHelper;
        private final UserPath path;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final int width;
        private final boolean isTablet;

        /**
         * Repositories and helpers come from the application; content, list, width, user path and
         * tablet flag describe the screen being opened.
         */
        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
            contentRepository = application.getContentRepository();
            templateRepository = application.getTemplateRepository();
            zoomRepository = application.getZoomRepository();
            userRepository = application.getUserRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            skinRepository = application.getSkinRepository();
            webMenuRepository = application.getWebMenuRepository();
            adConfigurationRepository = application.getAdConfigurationRepository();
            templateHelper = application.getTemplateHelper();
            readLaterHelper = application.getReadLaterHelper();
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            suggestionHelper = application.getSuggestionHelper();
            this.path = path;
            this.content = content;
            this.contentList = contentList;
            this.width = width;
            this.isTablet = isTablet;
        }

        /**
         * Ignores modelClass and always builds a RestrictedDetailFragmentViewModel; because the
         * cast is unchecked, asking for another class would not fail here.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RestrictedDetailFragmentViewModel(
                    contentRepository,
                    templateRepository,
                    zoomRepository,
                    userRepository,
                    globalConfigurationRepository,
                    skinRepository,
                    webMenuRepository,
                    templateHelper,
                    adConfigurationRepository,
                    content,
                    contentList,
                    readLaterHelper,
                    width,
                    userCapabilitiesHelper,
                    suggestionHelper,
                    path,
                    isTablet
            );
        }
    }
}
