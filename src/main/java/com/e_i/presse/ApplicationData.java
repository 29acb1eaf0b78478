/*
 * Serves the app's settings as static getters. Each getter reads a string, integer or boolean
 * resource from the running application on every call and keeps no copy. Three base URLs (JSON
 * webservice, website, authenticated website) choose between a qualification and a production
 * resource through qualification(). That method reads the mode stored by QualificationModeHelper
 * each time, so a change of mode shows at the next call. All other getters read one fixed
 * resource. Any getter needs EIApplication.getApplication() to return the application, since its
 * Resources are fetched through it.
 */
package com.e_i.presse;

import android.content.res.Resources;

import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.ei.EIApplication;

/**
 * The app's settings (servers, features and keys of outside services), from res/values/settings.xml.
 */
public final class ApplicationData {

    /**
     * Private, so no instance can be made; every member is static.
     */
    private ApplicationData() {
    }

    /**
     * Fetched again from the application on each getter call, so values follow the resources in
     * force at that moment, for example after a configuration change.
     */
    private static Resources resources() {
        return EIApplication.getApplication().getResources();
    }

    /**
     * Resources.getString throws Resources.NotFoundException when the id has no value, and
     * getBoolean and getInteger behave the same way.
     */
    private static String string(int id) {
        return resources().getString(id);
    }

    private static boolean bool(int id) {
        return resources().getBoolean(id);
    }

    /** The qualification servers in place of the production ones, as the qualification mode stored says. */
    private static boolean qualification() { return Boolean.TRUE.equals(QualificationModeHelper.INSTANCE.getQualificationMode()); }

    /**
     * A stored mode of TRUE gives settings_qualification_json_webservice_base_url. FALSE, or no
     * stored mode (null, which Boolean.TRUE.equals rejects), gives
     * settings_json_webservice_base_url. The two getters below switch the same way.
     */
    public static String getJsonWebserviceBaseUrl() { return string(qualification() ? R.string.settings_qualification_json_webservice_base_url : R.string.settings_json_webservice_base_url); }
    public static String getWebsiteBaseUrl() { return string(qualification() ? R.string.settings_qualification_website_base_url : R.string.settings_website_base_url); }
    public static String getAuthenticatedWebsiteBaseUrl() { return string(qualification() ? R.string.settings_qualification_authenticated_website_base_url : R.string.settings_authenticated_website_base_url); }
    /**
     * From here on each getter reads one resource, whatever the qualification mode.
     */
    public static String getNewsletterSettingsURL() { return string(R.string.settings_newsletter_settings_url); }
    public static String getUnsubscribeFormURL() { return string(R.string.settings_unsubscribe_form_url); }
    public static String getLiveNewsKeywordRelativeUrl() { return string(R.string.settings_live_news_keyword_relative_url); }
    public static String getFormatVideoKeywordRelativeUrl() { return string(R.string.settings_format_video_keyword_relative_url); }
    public static String getFormatImageKeywordRelativeUrl() { return string(R.string.settings_format_image_keyword_relative_url); }
    public static String getFormatPodcastKeywordRelativeUrl() { return string(R.string.settings_format_podcast_keyword_relative_url); }
    public static String getFormatDesinfoxKeywordRelativeUrl() { return string(R.string.settings_format_desinfox_keyword_relative_url); }
    public static String getFormatLongFormatKeywordRelativeUrl() { return string(R.string.settings_format_long_format_keyword_relative_url); }
    public static String getApplicationId() { return string(R.string.settings_application_id); }
    public static String getApplicationVersion() { return string(R.string.settings_application_version); }
    public static String getOneSignalApplicationKey() { return string(R.string.settings_one_signal_application_key); }
    public static String getBatchApiKey() { return string(R.string.settings_batch_api_key); }
    public static String getDidomiApiKey() { return string(R.string.settings_didomi_api_key); }
    public static String getAppsFlyerKey() { return string(R.string.settings_apps_flyer_key); }
    public static String getAdPartnerAppKey() { return string(R.string.settings_ad_partner_app_key); }
    public static String getXitiCollectDomain() { return string(R.string.settings_xiti_collect_domain); }
    public static String getXitiSiteIdKey() { return string(R.string.settings_xiti_site_id_key); }
    public static String getWeboramaId() { return string(R.string.settings_weborama_id); }
    public static String getWeboramaAppName() { return string(R.string.settings_weborama_app_name); }
    public static String getPooolId() { return string(R.string.settings_poool_id); }
    public static String getDigitekaAppMDTK() { return string(R.string.settings_digiteka_app_mdtk); }
    public static String getDfpEnvironment() { return string(R.string.settings_dfp_environment); }
    public static String getGoogleDfpDefaultKeyword() { return string(R.string.settings_google_dfp_default_keyword); }
    public static String getGoogleDfpDefaultSection() { return string(R.string.settings_google_dfp_default_section); }
    /**
     * The three integer settings come from R.integer resources and are returned as read, with no
     * range check here.
     */
    public static int getNumberOfContentsPerPage() { return resources().getInteger(R.integer.settings_number_of_contents_per_page); }
    public static int getNumberOfContentsInBlocks() { return resources().getInteger(R.integer.settings_number_of_contents_in_blocks); }
    public static int getMinimumNumberOfViews() { return resources().getInteger(R.integer.settings_minimum_number_of_views); }
    /**
     * Feature switches read from bool resources; none of them depends on the stored qualification
     * mode.
     */
    public static boolean isPurchaseFeatureActivated() { return bool(R.bool.settings_purchase_feature_activated); }
    public static boolean isMyNewsScreenActivated() { return bool(R.bool.settings_my_news_screen_activated); }
    public static boolean isKioskFeatureActivated() { return bool(R.bool.settings_kiosk_feature_activated); }
    public static boolean isCommentFeatureActivated() { return bool(R.bool.settings_comment_feature_activated); }
    public static boolean isAdPartnerEnabled() { return bool(R.bool.settings_ad_partner_enabled); }
    /**
     * Reads only the resource flag. The URL getters above never consult it and follow the stored
     * mode instead.
     */
    public static boolean qualificationModeEnabled() { return bool(R.bool.settings_qualification_mode_enabled); }
    public static boolean shouldExternalSignInBeDisplayed() { return bool(R.bool.settings_external_sign_in_displayed); }
    public static boolean shouldLibraBeDisplayed() { return bool(R.bool.settings_libra_displayed); }
    public static boolean shouldOnBoardingBeDisplayed() { return bool(R.bool.settings_on_boarding_displayed); }
    public static boolean shouldCustomerAreaBeDisplayed() { return bool(R.bool.settings_customer_area_displayed); }
    public static boolean shouldDigitekaSmartPlayerBeDisplayed() { return bool(R.bool.settings_digiteka_smart_player_displayed); }
    public static boolean shouldDisplayGroupOptinNewslettersText() { return bool(R.bool.settings_group_optin_newsletters_text_displayed); }
    public static boolean shouldKioskFavoriteBeDisplayed() { return bool(R.bool.settings_kiosk_favorite_displayed); }
}
