/*
 * Builds the HTML of a rich content page through the template helper. Besides the content, it
 * passes the skin, the width fixed at creation, the zoom, the subscriber state, the ad
 * configuration, the tablet flag, the partner-ad decision and the dark mode flag. The skin lookup,
 * the partner-ad decision and the width getter are protected methods, so subclasses can reuse or
 * replace them. Consent calls go to the DidomiHelper singleton, and its consent script is exposed
 * as LiveData.
 */
package com.e_i.presse.view.detailcontent.webviews;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.Skin;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.suggestion.UserPath;

import java.util.List;

/**
 * View model of a rich content: the page is the rich content template filled with its components.
 * Consent given from the page's consent module goes to the consent manager, whose script then
 * updates the page.
 */
class RichContentDetailFragmentViewModel extends WebContentDetailFragmentViewModel {

    private final int width;

    /**
     * Package-private rather than private, so classes in this package can call it as well as the
     * factory.
     */
    RichContentDetailFragmentViewModel(BaseApplication application, ContentBase contentBase, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
        super(application.getContentRepository(), application.getTemplateRepository(), application.getZoomRepository(), application.getUserRepository(),
                application.getGlobalConfigurationRepository(), application.getSkinRepository(), application.getWebMenuRepository(), application.getAdConfigurationRepository(),
                application.getTemplateHelper(), contentBase, contentList, application.getReadLaterHelper(), application.getUserCapabilitiesHelper(),
                application.getSuggestionHelper(), path, isTablet);
        this.width = width;
    }

    @Override
    public LiveData<String> getHtmlFromTemplateList(TemplateList templateList, GlobalConfiguration globalConfiguration) {
        // The content is cast to RichContent. The skin and the partner-ad decision are worked out
        // again on each call, so a changed configuration shows in the next page built.
        return templateHelper.getRichContentHtml(templateList, (RichContent) content, getSkin(), width, zoomRepository.getZoomValue(), userCapabilitiesHelper.handleAsSubscriber(), getAdConfigurationValue(), isTablet, shouldDisplayPartnerAds(), isInDarkMode);
    }

    protected int getWidth() {
        return width;
    }

    protected Skin getSkin() {
        // An empty or null skin key gives no skin without asking the repository; otherwise the
        // repository's current value for the key is used.
        return !StringUtils.isEmpty(content.getSkinKey()) ? skinRepository.getSkinValueByKey(content.getSkinKey()) : null;
    }

    /**
     * A global configuration not loaded yet counts as the partner switch being on.
     */
    protected boolean shouldDisplayPartnerAds() {
        // All four must hold, checked in order and stopping at the first false: the content allows
        // partner ads, the global switch is on or unknown, the reader should see ads, and the ad
        // partner helper reports ready. Example: a compliant content with no configuration loaded
        // yet, ads allowed and the partner ready gives true; the same case with the switch off
        // gives false.
        return content.isPartnerAdsCompliant()
                && (globalConfigurationRepository.getValue() == null || globalConfigurationRepository.getValue().getPartnerAdsSwitchOn())
                && userCapabilitiesHelper.shouldAdsBeDisplayed()
                && AdPartnerHelper.INSTANCE.isReady();
    }

    /**
     * Each call delegates to the DidomiHelper singleton; this view model keeps no consent state of
     * its own.
     */
    public LiveData<String> getConsentJavaScriptLivaData() {
        return DidomiHelper.INSTANCE.getConsentJavaScriptLiveData();
    }

    public void giveConsentToAll() {
        DidomiHelper.INSTANCE.authorizeAll();
    }

    /**
     * Purposes and vendors are handed over as given; they are neither filtered nor stored here.
     */
    public void giveConsentTo(List<String> purposeIds, List<String> vendorIds) {
        DidomiHelper.INSTANCE.authorize(purposeIds, vendorIds);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final BaseApplication application;
        private final ContentBase content;
        private final List<ContentLight> contentList;
        private final int width;
        private final UserPath path;
        private final boolean isTablet;

        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content, List<ContentLight> contentList, int width, UserPath path, boolean isTablet) {
            this.application = application;
            this.content = content;
            this.contentList = contentList;
            this.width = width;
            this.path = path;
            this.isTablet = isTablet;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked: every modelClass gets a
            // RichContentDetailFragmentViewModel, returned as T through the unchecked cast.
            return (T) new RichContentDetailFragmentViewModel(application, content, contentList, width, path, isTablet);
        }
    }
}
