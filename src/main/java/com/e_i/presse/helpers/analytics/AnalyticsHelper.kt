/*
 * Acts as the app's single entry point for analytics: screen views, clicks, consent and user state
 * arrive here and are forwarded to PianoAnalyticsHelper, ChartbeatHelper and
 * WeboramaAnalyticsHelper. Screen methods usually pair a Piano tag with a Chartbeat call, and
 * Chartbeat either tracks the screen or receives doNotTrackScreen. Event methods forward only when
 * their required strings are non-null and pass notEmpty(); otherwise the event is dropped without
 * any error. Nested objects group events by area (menu, kiosk, home, external pages, content,
 * content lists), and many methods are no-ops that ignore their arguments. The object writes no
 * state of its own, so each call depends only on its arguments and on the helper it reaches.
 */
package com.e_i.presse.helpers.analytics

import android.content.Context

import com.e_i.presse.businessmodel.ConnectionType
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.helpers.suggestion.UserPath

import java.util.Date
import java.util.HashMap

/**
 * Holds no mutable state. Every method either forwards to a helper or does nothing, and only
 * addTrackingPropertiesInTheUrl returns a value.
 */
object AnalyticsHelper {

    private const val PSO_DIMENSION_VALUE = "Pour Sortir"
    private const val MAIN_THEME_DIMENSION = "15"

    /**
     * With a null context nothing is initialized and no error is raised. A non-null context is
     * passed unchanged to PianoAnalyticsHelper.initialize.
     */
    fun initializeXiti(applicationContext: Context?) {
        applicationContext?.let {
            PianoAnalyticsHelper.initialize(applicationContext)
        }
    }

    /**
     * The arguments are swapped on the way through. This method takes the opt-out flag first, but
     * PianoAnalyticsHelper.setXitiMode receives the authorisation flag first, which is the same
     * order setUserConsent uses. For example, setXitiMode(true, false) forwards (false, true).
     */
    fun setXitiMode(userIsOptOut: Boolean, isXitiAuthorised: Boolean) {
        PianoAnalyticsHelper.setXitiMode(isXitiAuthorised, userIsOptOut)
    }

    /**
     * Sends one consent decision to three helpers in a fixed order: Piano mode, then Chartbeat
     * consent, then Weborama consent. Only the Chartbeat step depends on the context.
     */
    fun setUserConsent(
        applicationContext: Context?,
        isXitiAuthorized: Boolean,
        isChartbeatAuthorized: Boolean,
        isWeboramaAuthorized: Boolean,
        isUserOptOut: Boolean,
    ) {
        PianoAnalyticsHelper.setXitiMode(isXitiAuthorized, isUserOptOut)
        // When the context is null, only the Chartbeat step is skipped. The Piano step above and
        // the Weborama step below still run with their flags.
        applicationContext?.let {
            ChartbeatHelper.setUserConsent(applicationContext, isChartbeatAuthorized)
        }
        WeboramaAnalyticsHelper.setUserConsent(isWeboramaAuthorized)
    }

    /**
     * The same edition name goes to both Piano and Weborama, including null.
     */
    fun setUserEdition(editionName: String?) {
        PianoAnalyticsHelper.setUserEdition(editionName)
        WeboramaAnalyticsHelper.setEditionName(editionName)
    }

    /**
     * Only Weborama receives the ad id. Piano and Chartbeat are not called.
     */
    fun setUserAdId(adId: String?) {
        WeboramaAnalyticsHelper.setUserAdId(adId)
    }

    /**
     * The id is forwarded without any check, so null reaches Piano as is.
     */
    fun setXitiXtId(xtId: String?) {
        PianoAnalyticsHelper.setUserXtId(xtId)
    }

    fun setColorMode(darkMode: Boolean) {
        PianoAnalyticsHelper.setColorMode(darkMode)
    }

    /**
     * Account creation, connection and password events reach Piano only. None of these methods
     * calls Chartbeat.
     */
    fun userHasSuccessfullyCreatedAnAccount() {
        PianoAnalyticsHelper.userHasSuccessfullyCreatedAnAccount()
    }

    fun tagClickCreationUserAccount() {
        PianoAnalyticsHelper.tagClickCreationUserAccount()
    }

    fun tagFacebookConnection() {
        PianoAnalyticsHelper.tagFacebookConnection()
    }

    fun tagGoogleConnection() {
        PianoAnalyticsHelper.tagGoogleConnection()
    }

    fun tagRegularConnection() {
        PianoAnalyticsHelper.tagRegularConnection()
    }

    fun tagPasswordForgotten() {
        PianoAnalyticsHelper.tagPasswordForgotten()
    }

    fun tagUserChangeThemeSetting(theme: Int) {
        PianoAnalyticsHelper.tagUserChangeThemeSetting(theme)
    }

    /**
     * Connected, disconnected and subscribed states reach Chartbeat only. Piano learns about
     * connections through the tag*Connection methods above.
     */
    fun setUserConnected() {
        ChartbeatHelper.trackUserConnected()
    }

    fun setUserDisconnected() {
        ChartbeatHelper.trackUserDisconnected()
    }

    fun setUserSubscribed() {
        ChartbeatHelper.trackUserSubscribed()
    }

    /**
     * Interaction and app-exit signals are sent to Chartbeat alone.
     */
    fun tagUserInteraction() {
        ChartbeatHelper.tagUserInteraction()
    }

    fun tagUserLeftApp() {
        ChartbeatHelper.trackUserLeftApp()
    }

    // SCREEN

    fun tagApplicationVersionUpdateScreen() {
        // Piano gets nothing for this screen, but Chartbeat still receives an explicit
        // doNotTrackScreen call. Many screens below use the same pattern.
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagCguScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagCitiesScreen() {
        // The cities screen is tagged in Piano as the city search screen.
        PianoAnalyticsHelper.tagCitySearchScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagCommentScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagConnectionScreen(trackingProperties: Map<String, String>?) {
        // trackingProperties is forwarded as is, and null is allowed.
        PianoAnalyticsHelper.tagConnectionScreen(trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    /**
     * A null content skips both helpers. Otherwise Piano and Chartbeat receive the same content
     * object. trackingProperties defaults to null, which lets tagContentGalleryScreen pass only
     * the content.
     */
    fun tagContentDetailScreen(content: ContentBase?, trackingProperties: HashMap<String, String>? = null) {
        content?.let {
            PianoAnalyticsHelper.tagContentDetailScreen(content, trackingProperties)
            ChartbeatHelper.trackContentDetailScreen(content)
        }
    }

    /**
     * A gallery screen is tagged exactly like a content detail screen, with no tracking
     * properties.
     */
    fun tagContentGalleryScreen(content: ContentBase?) {
        tagContentDetailScreen(content)
    }

    /**
     * The keyword URL is the only gate. A null URL, or one that fails notEmpty(), skips both
     * helpers even when properties and dimensions are set. page and trackingProperties are passed
     * by name to the same Piano content-list tag that tagMainListScreen and tagTimelineScreen use.
     */
    fun tagContentListScreen(
        keywordRelativeUrl: String?,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        page: Int,
        trackingProperties: Map<String, String>? = null,
    ) {
        // Inside let, the original keywordRelativeUrl (smart-cast to non-null) is forwarded, not
        // the value returned by notEmpty().
        keywordRelativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagContentListScreen(keywordRelativeUrl, pianoAnalyticProperties, dimensions, page = page, customProperties = trackingProperties)
            ChartbeatHelper.trackContentListScreen(keywordRelativeUrl, dimensions)
        }
    }

    fun tagContentOnFullscreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagCustomerAreaDetailScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagCustomerAreaScreen() {
        // The customer area is tagged in Piano as the profile screen. tagProfileScreen below sends
        // nothing to Piano.
        PianoAnalyticsHelper.tagProfileScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagElectionResultScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagElectionSettingsScreen(electionKey: String?) {
        // The election key is sent under Piano's notification-settings tag. Chartbeat is not
        // tracked.
        PianoAnalyticsHelper.tagElectionNotificationSettingsScreen(electionKey!!)
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagFavoriteEditionSelectionScreenView() {
        // Selecting a favorite edition is tagged in Piano as the kiosk edition settings screen.
        PianoAnalyticsHelper.tagKioskEditionSettingsScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagFrontPageLayoutSettingsScreen(trackingProperties: Map<String, String>?) {
        PianoAnalyticsHelper.tagFrontPageSettingsScreen(trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagHistorySettingsScreen() {
        PianoAnalyticsHelper.tagHistorySettingsScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagInAppPurchaseAccountScreen() {
        PianoAnalyticsHelper.tagInAppPurchaseAccountScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagInAppPurchaseHelpScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagInAppPurchaseScreen(trackingProperties: Map<String, String>?) {
        PianoAnalyticsHelper.tagInAppPurchaseScreen(trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagInAppSettingsScreen() {
        PianoAnalyticsHelper.tagInAppSettingsScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagKioskScreen(trackingProperties: HashMap<String, String>?) {
        PianoAnalyticsHelper.tagKioskScreen(trackingProperties)
        // The kiosk is one of the few screens that Chartbeat tracks instead of skipping.
        ChartbeatHelper.trackKioskScreen()
    }

    /**
     * Two nested gates apply. The URL gates both helpers, and contentType then gates only
     * Chartbeat. For example, a valid URL with a null contentType tags Piano but not Chartbeat.
     */
    fun tagLastContentListScreen(
        contentType: ContentTypeFilter?,
        keywordRelativeUrl: String?,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        trackingProperties: Map<String, String>?,
    ) {
        keywordRelativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagLastContentListScreen(keywordRelativeUrl, pianoAnalyticProperties, dimensions, trackingProperties)
            contentType?.let {
                ChartbeatHelper.trackLastContentScreen(contentType, keywordRelativeUrl, dimensions)
            }
        }
    }

    fun tagLibraryScreen() {
        PianoAnalyticsHelper.tagLibraryScreen()
        ChartbeatHelper.trackLibraryScreen()
    }

    /**
     * Reuses Piano's content-list tag with frontPageName in the fourth position. Chartbeat
     * receives the home screen call, which takes dimensions and the name but not the URL.
     */
    fun tagMainListScreen(
        frontPageUrl: String?,
        pianoAnalyticProperties: PianoAnalyticProperties?,
        dimensions: AnalyticsDimensions?,
        frontPageName: String?,
    ) {
        frontPageUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagContentListScreen(frontPageUrl, pianoAnalyticProperties, dimensions, frontPageName)
            ChartbeatHelper.trackHomeScreen(dimensions, frontPageName)
        }
    }

    fun tagMenuScreen() {
        PianoAnalyticsHelper.tagMenuScreen()
        ChartbeatHelper.trackMenuScreen()
    }

    fun tagNotificationSettingsScreen(trackingProperties: Map<String, String>?) {
        PianoAnalyticsHelper.tagNotificationSettingsScreen(trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagOnBoardingScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    /**
     * Piano is tagged only when the Milibris web URL is non-null and passes notEmpty(). Chartbeat
     * is tracked for any non-null edition. For example, an edition whose formatMilibris is null
     * reaches Chartbeat only.
     */
    fun tagMilibrisFormatScreen(edition: DatedEdition?) {
        edition?.let {
            if (edition.formatMilibris?.webUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMilibrisScreen(edition.formatMilibris!!.webUrl!!)
            }
            ChartbeatHelper.trackMilibrisScreen(edition)
        }
    }

    /**
     * Piano receives the edition code and publication date, not a URL. Chartbeat receives the same
     * trackMilibrisScreen call that tagMilibrisFormatScreen makes.
     */
    fun tagPdfFormatScreen(edition: DatedEdition?) {
        edition?.let {
            PianoAnalyticsHelper.tagPdfReaderScreen(edition.edition.code, edition.publicationDate)
            ChartbeatHelper.trackMilibrisScreen(edition)
        }
    }

    fun tagProfileScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagRateScreen() {
        PianoAnalyticsHelper.tagRatingScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagRgpdSettingsScreen() {
        // The RGPD settings screen is tagged in Piano under the Didomi settings tag.
        PianoAnalyticsHelper.tagDidomiSettingsScreen()
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagSettingsScreen(trackingProperties: Map<String, String>?) {
        PianoAnalyticsHelper.tagSettingsScreen(trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    /**
     * There is no guard here. Null properties and dimensions are forwarded to both helpers.
     */
    fun tagSearchListScreen(pianoAnalyticProperties: PianoAnalyticProperties?, dimensions: AnalyticsDimensions?) {
        PianoAnalyticsHelper.tagSearchScreen(pianoAnalyticProperties, dimensions)
        ChartbeatHelper.trackSearchListScreen(dimensions)
    }

    /**
     * The URL gates only the Piano tag. doNotTrackScreen runs even when the URL is null or empty.
     */
    fun tagUserProfileScreen(url: String?, pianoAnalyticProperties: PianoAnalyticProperties?) {
        url?.notEmpty()?.let {
            PianoAnalyticsHelper.tagUserProfileScreen(url, pianoAnalyticProperties)
        }
        ChartbeatHelper.doNotTrackScreen()
    }

    fun tagUserProfileDetailScreen() {
        ChartbeatHelper.doNotTrackScreen()
    }

    /**
     * numberOfBlocks goes to Piano only, and Chartbeat receives just the dimensions. The count is
     * not checked, so zero is forwarded.
     */
    fun tagMyNewsScreen(pianoAnalyticProperties: PianoAnalyticProperties?, dimensions: AnalyticsDimensions?, numberOfBlocks: Int) {
        PianoAnalyticsHelper.tagMyNewsScreen(pianoAnalyticProperties, dimensions, numberOfBlocks)
        ChartbeatHelper.trackMyNewsScreen(dimensions)
    }

    /**
     * numberOfContent is forwarded unchecked, so an empty read-later list still produces a Piano
     * tag with 0.
     */
    fun tagReadLaterContentListScreen(numberOfContent: Int, trackingProperties: Map<String, String>?) {
        PianoAnalyticsHelper.tagReadLaterScreen(numberOfContent, trackingProperties)
        ChartbeatHelper.doNotTrackScreen()
    }

    /**
     * Uses the same Piano content-list tag as tagContentListScreen, but without a page or custom
     * properties.
     */
    fun tagTimelineScreen(relativeUrl: String?, pianoAnalyticProperties: PianoAnalyticProperties?, dimensions: AnalyticsDimensions?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagContentListScreen(relativeUrl, pianoAnalyticProperties, dimensions)
            ChartbeatHelper.trackTimelineScreen(relativeUrl, dimensions)
        }
    }

    /**
     * Unlike tagUserProfileScreen, the message display and click methods never call Chartbeat. A
     * URL that fails the check drops the event.
     */
    fun tagUserProfileMessageDisplay(url: String?, pianoAnalyticProperties: PianoAnalyticProperties?) {
        url?.notEmpty()?.let {
            PianoAnalyticsHelper.tagUserProfileMessageDisplay(url, pianoAnalyticProperties)
        }
    }

    fun tagUserProfileMessageClick(url: String?, pianoAnalyticProperties: PianoAnalyticProperties?) {
        url?.notEmpty()?.let {
            PianoAnalyticsHelper.tagUserProfileMessageClick(url, pianoAnalyticProperties)
        }
    }

    // SCREEN END

    // EVENT / ACTION

    fun tagClickGenericModule(moduleTitle: String?, buttonLabel: String?, buttonUrl: String?, moduleIndex: Int) {
        // moduleTitle is not checked and may be null. Both the label and the URL must pass
        // notEmpty(). moduleIndex is forwarded unchanged, unlike the one-based position in Kiosk.
        if (buttonLabel?.notEmpty() != null && buttonUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickGenericModule(moduleTitle, buttonLabel, buttonUrl, moduleIndex)
        }
    }

    /**
     * The comment, share and read-more clicks below all use the same gate: only the relative URL
     * is checked, and pianoProperties may be null.
     */
    fun tagClickOnAddCommentButton(relativeUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnAddCommentButton(relativeUrl, pianoProperties)
        }
    }

    fun tagClickOnAddCommentButtonInContentDetail(relativeUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnAddCommentButtonInContentDetail(relativeUrl, pianoProperties)
        }
    }

    /**
     * Both arguments are ignored, so callers can keep calling this method without any event
     * reaching a helper.
     */
    fun tagClickOnAddTown(townName: String?, electionKey: String?) {
        // Do nothing
    }

    /**
     * The change-offer clicks take no arguments and are forwarded without any check.
     */
    fun tagClickOnChangeOfferInKiosk() {
        PianoAnalyticsHelper.tagClickOnChangeOfferInKiosk()
    }

    fun tagClickOnChangeOfferInPaywall() {
        PianoAnalyticsHelper.tagClickOnChangeOfferInPaywall()
    }

    fun tagClickOnClosePopUp(electionKey: String?, popUpCampaignKey: String?) {
        // Do nothing
    }

    /**
     * Forwards to Piano's general tagClickOnCommentButton, not a variant specific to content
     * detail.
     */
    fun tagClickOnCommentButtonInContentDetail(relativeUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnCommentButton(relativeUrl, pianoProperties)
        }
    }

    fun tagClickOnConnectionInComments() {
        // Do nothing
    }

    fun tagClickOnConnectionInInAppPurchase() {
        // Do nothing
    }

    fun tagClickOnConnectionInKiosk() {
        // Do nothing
    }

    /**
     * Of the six tagClickOnConnectionIn* methods, only this paywall one forwards an event.
     */
    fun tagClickOnConnectionInPaywall() {
        PianoAnalyticsHelper.tagPaywallClickConnection()
    }

    fun tagClickOnConnectionInReadLaterList() {
        // Do nothing
    }

    fun tagClickOnConnectionInRestorePurchase() {
        // Do nothing
    }

    fun tagClickOnDontRateAppButton() {
        // Do nothing
    }

    fun tagClickOnDontReallyLikeAppButton() {
        // Do nothing
    }

    fun tagClickOnEditionWithEssentialSubscription() {
        // Do nothing
    }

    /**
     * Mapped to Piano's subscribe-button tag for a kiosk edition. Both the label and the source
     * URL must pass notEmpty().
     */
    fun tagClickOnEditionWithoutSubscription(kioskEditionLabel: String?, sourceUrl: String?) {
        if (kioskEditionLabel?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnSubscribeButtonOnKioskEdition(kioskEditionLabel, sourceUrl)
        }
    }

    fun tagClickOnElectionSettings(origin: ElectionOrigin?, label: String?, electionKey: String?) {
        // Do nothing
    }

    fun tagClickOnGoToReadLaterContentList(fromMenu: Boolean) {
        // Do nothing
    }

    fun tagClickOnIgnoreButtonInInAppScreen() {
        // Do nothing
    }

    fun tagClickOnKeyword(keyword: Keyword?) {
        // Do nothing
    }

    fun tagClickOnLikeAppButton() {
        // Do nothing
    }

    fun tagClickOnMoreInfoForEssentialInPaywall() {
        // Do nothing
    }

    fun tagClickOnMoreInfoInPaywall() {
        // A "more info" click on the paywall is sent as a paywall product click.
        PianoAnalyticsHelper.tagPaywallClickProduct()
    }

    fun tagClickOnNotification(notificationTitle: String?, notificationId: String?) {
        // Both the title and the id are required. If either fails, the notification opening is not
        // tagged.
        if (notificationTitle?.notEmpty() != null && notificationId?.notEmpty() != null) {
            PianoAnalyticsHelper.tagNotificationOpening(notificationTitle, notificationId)
        }
    }

    fun tagClickOnRateAppButton() {
        // Do nothing
    }

    /**
     * Only the title and the relative URL gate the call. addAction and pianoProperties (possibly
     * null) are forwarded as is.
     */
    fun tagClickOnReadLaterInContentDetail(contentTitle: String?, relativeUrl: String?, addAction: Boolean, pianoProperties: PianoAnalyticProperties?) {
        if (contentTitle?.notEmpty() != null && relativeUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnReadLaterButtonInContentDetail(contentTitle, relativeUrl, addAction, pianoProperties)
        }
    }

    /**
     * The content list, folder and related-content variants also require a source URL, so any of
     * the three strings failing drops the event.
     */
    fun tagClickOnReadLaterInContentList(contentTitle: String?, relativeUrl: String?, addAction: Boolean, sourceUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        if (contentTitle?.notEmpty() != null && relativeUrl?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnReadLaterButtonInContentList(contentTitle, relativeUrl, addAction, sourceUrl, pianoProperties)
        }
    }

    fun tagClickOnReadLaterInFolder(contentTitle: String?, relativeUrl: String?, addAction: Boolean, sourceUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        if (contentTitle?.notEmpty() != null && relativeUrl?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnReadLaterButtonInFolder(contentTitle, relativeUrl, addAction, sourceUrl, pianoProperties)
        }
    }

    /**
     * The notification variant checks only the title and the URL, and it carries neither addAction
     * nor properties.
     */
    fun tagClickOnReadLaterInNotification(contentTitle: String?, relativeUrl: String?) {
        if (contentTitle?.notEmpty() != null && relativeUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnReadLaterButtonInNotification(contentTitle, relativeUrl)
        }
    }

    fun tagClickOnReadLaterInRelatedContent(contentTitle: String?, relativeUrl: String?, addAction: Boolean, sourceUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        if (contentTitle?.notEmpty() != null && relativeUrl?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnReadLaterInRelatedContent(contentTitle, relativeUrl, addAction, sourceUrl, pianoProperties)
        }
    }

    fun tagClickOnReadMoreCommentButtonInContentDetail(relativeUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnReadMoreCommentButtonInContentDetail(relativeUrl, pianoProperties)
        }
    }

    fun tagClickOnRemindMeLater() {
        // Do nothing
    }

    fun tagClickOnRemoveTown(townName: String?, electionKey: String?) {
        // Do nothing
    }

    fun tagClickOnSendDiscontentmentInformation(label: String?) {
        // Do nothing
    }

    fun tagClickOnShareButtonInContentDetail(relativeUrl: String?, pianoProperties: PianoAnalyticProperties?) {
        relativeUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnShareButton(relativeUrl, pianoProperties)
        }
    }

    /**
     * isPooolPaywall is forwarded unchanged. Only the source URL gates the call.
     */
    fun tagClickOnSubscribeButtonOnPaywall(sourceUrl: String?, isPooolPaywall: Boolean) {
        sourceUrl?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnSubscribeButtonOnPaywall(sourceUrl, isPooolPaywall)
        }
    }

    fun tagClickOnSubscribeButtonOnToolBar(buttonLabel: String?, sourceUrl: String?) {
        if (buttonLabel?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
            PianoAnalyticsHelper.tagClickOnSubscribeButtonOnToolBar(buttonLabel, sourceUrl)
        }
    }

    fun tagClickOnUnfoldKeyword() {
        // Do nothing
    }

    /**
     * The event is sent only when the button label passes notEmpty().
     */
    fun tagClickOncreateAccountButtonInInAppScreen(buttonLabel: String?) {
        buttonLabel?.notEmpty()?.let {
            PianoAnalyticsHelper.tagClickOnCreateAccountButtonInInAppScreen(buttonLabel)
        }
    }

    // EVENT / ACTION END

    // CUSTOM VAR

    fun tagHistoryActivationStatus(activation: Boolean) {
        // Do nothing
    }

    /**
     * Both history methods ignore their arguments and send nothing.
     */
    fun tagHistoryDuration(duration: HistorySettings.Duration?) {
        // Do nothing
    }

    // CUSTOM VAR END

    // ANALYTICS DATA

    fun tagCancelPopUp(electionKey: String?, popUpCampaignKey: String?) {
        // Do nothing
    }

    /**
     * The device-limit dialog and device reset events ignore their connection type and send
     * nothing.
     */
    fun tagDisplayOfDeviceLimitDialog(connectionType: ConnectionType?) {
        // Do nothing
    }

    fun tagInAppMessageClicked(messageId: String?, ctaName: String?) {
        // A click requires both the message id and the CTA name, while tagInAppMessageDisplayed
        // below needs only the id.
        if (messageId?.notEmpty() != null && ctaName?.notEmpty() != null) {
            PianoAnalyticsHelper.tagInAppMessageClicked(messageId, ctaName)
        }
    }

    fun tagInAppMessageDisplayed(messageId: String?) {
        messageId?.notEmpty()?.let {
            PianoAnalyticsHelper.tagInAppMessageDisplayed(messageId)
        }
    }

    /**
     * The UC1 to UC4 display and validate methods take no arguments. Each one maps to the Piano
     * method with the matching suffix.
     */
    fun tagInAppMessageDialogPurchaseRestorationDisplayUC1() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC1()
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC2() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC2()
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC3() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC3()
    }

    fun tagInAppMessageDialogPurchaseRestorationDisplayUC4() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationDisplayUC4()
    }

    fun tagInAppMessageDialogPurchaseRestorationUC1ValidateClick() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC1ValidateClick()
    }

    fun tagInAppMessageDialogPurchaseRestorationUC2ValidateClick() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC2ValidateClick()
    }

    fun tagInAppMessageDialogPurchaseRestorationUC3ValidateClick() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC3ValidateClick()
    }

    fun tagInAppMessageDialogPurchaseRestorationUC4ValidateClick() {
        PianoAnalyticsHelper.tagInAppMessageDialogPurchaseRestorationUC4ValidateClick()
    }

    fun tagInAppProductDisplay(tagInformations: List<Product.TagInformation>) {
        // The list is forwarded unchecked, including an empty list.
        PianoAnalyticsHelper.tagInAppProductDisplay(tagInformations)
    }

    /**
     * A null product or a null tagInformation drops the checkout event. Otherwise the product's
     * tagInformation is sent.
     */
    fun tagUserHasBeginCheckout(product: Product?) {
        product?.tagInformation?.let {
            PianoAnalyticsHelper.tagInAppProductCheckout(product.tagInformation)
        }
    }

    fun tagUserHasLaunchedDigitekaPlayerInDetailContent(url: String?) {
        // Do nothing
    }

    fun tagUserHasLaunchedDigitekaPlayerOnHomePage() {
        // Do nothing
    }

    /**
     * Uses the same tagInformation gate as tagUserHasBeginCheckout, and also sends the transaction
     * id with the purchase.
     */
    fun tagUserHasPurchaseProduct(product: Product?, transactionId: String?) {
        product?.tagInformation?.let {
            PianoAnalyticsHelper.tagInAppProductPurchase(transactionId!!, product.tagInformation)
        }
    }

    fun tagUserHasResetDevices(connectionType: ConnectionType?) {
        // Do nothing
    }

    // ANALYTICS DATA END

    // MENU

    object Menu {
        /**
         * Piano is tagged with the properties, and Chartbeat is skipped, as on the outer object's
         * settings screens.
         */
        fun tagDisplaySettingScreen(trackingProperties: Map<String, String>?) {
            PianoAnalyticsHelper.tagDisplaySettingsScreen(trackingProperties)
            ChartbeatHelper.doNotTrackScreen()
        }

        fun tagMenuConnection() {
            PianoAnalyticsHelper.tagMenuConnection()
        }

        /**
         * Every menu item method that takes a name, url, blockName and folderName uses this gate.
         * Name and url must pass notEmpty(), while blockName and folderName are forwarded even
         * when null.
         */
        fun tagMenuEdition(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuEdition(name, url, blockName, folderName)
            }
        }

        fun tagMenuEditionDeselection(code: String?) {
            // Selecting or deselecting an edition is tagged only when its code passes notEmpty().
            code?.notEmpty()?.let {
                PianoAnalyticsHelper.tagMenuEditionDeselection(code)
            }
        }

        fun tagMenuEditionSelection(code: String?) {
            code?.notEmpty()?.let {
                PianoAnalyticsHelper.tagMenuEditionSelection(code)
            }
        }

        fun tagMenuExternal(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuExternal(name, url, blockName, folderName)
            }
        }

        fun tagMenuFolderFold(blockName: String?, folderName: String?) {
            // Fold and unfold are gated on folderName only. blockName may be null.
            folderName?.notEmpty()?.let {
                PianoAnalyticsHelper.tagMenuFolderFold(blockName, folderName)
            }
        }

        fun tagMenuFolderUnfold(blockName: String?, folderName: String?) {
            folderName?.notEmpty()?.let {
                PianoAnalyticsHelper.tagMenuFolderUnfold(blockName, folderName)
            }
        }

        fun tagMenuHighlighted(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuHighlighted(name, url, blockName, folderName)
            }
        }

        fun tagMenuLastContent(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuLastContent(name, url, blockName, folderName)
            }
        }

        fun tagMenuLegalInformations() {
            PianoAnalyticsHelper.tagMenuLegalInformations()
        }

        fun tagMenuListByBlock(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuListByBlock(name, url, blockName, folderName)
            }
        }

        fun tagMenuListContent(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuListContent(name, url, blockName, folderName)
            }
        }

        fun tagMenuLogOut() {
            PianoAnalyticsHelper.tagMenuLogOut()
        }

        fun tagMenuPortal(name: String?, url: String?, blockName: String?, folderName: String?) {
            if (name?.notEmpty() != null && url?.notEmpty() != null) {
                PianoAnalyticsHelper.tagMenuPortal(name, url, blockName, folderName)
            }
        }

        fun tagMenuProfile() {
            PianoAnalyticsHelper.tagMenuProfile()
        }

        fun tagMenuSearch() {
            PianoAnalyticsHelper.tagMenuSearch()
        }

        fun tagMenuSettings() {
            PianoAnalyticsHelper.tagMenuSettings()
        }

        fun tagMenuSubscribe(buttonLabel: String?) {
            buttonLabel?.notEmpty()?.let {
                // A subscribe click in the menu maps to Piano's subscribe-on-menu tag, gated on
                // the label.
                PianoAnalyticsHelper.tagClickOnSubscribeButtonOnMenu(buttonLabel)
            }
        }
    }

    // MENU END

    // KIOSK

    object Kiosk {
        fun tagKioskPromoScroll(screenUrl: String?, pianoProperties: PianoAnalyticProperties?) {
            // Gated on the screen URL. A null pianoProperties is still forwarded.
            screenUrl?.notEmpty()?.let {
                PianoAnalyticsHelper.tagKioskPromoScroll(screenUrl, pianoProperties)
            }
        }

        /**
         * position is sent one-based, so index 0 is reported as 1 in both branches.
         */
        fun tagKioskPromoProductClick(
            datedEdition: DatedEdition,
            screenUrl: String,
            position: Int,
            isSubscriber: Boolean,
            pianoProperties: PianoAnalyticProperties?,
        ) {
            // The Milibris web URL is used even when a PDF URL exists. Without it the PDF URL is
            // used, and with neither URL nothing is tagged.
            if (datedEdition.formatMilibris?.webUrl != null) {
                // Only null is ruled out here, so an empty Milibris URL is still sent. The PDF
                // branch, by contrast, also requires notEmpty().
                PianoAnalyticsHelper.tagKioskPromoProductClick(datedEdition.edition.label, datedEdition.formatMilibris!!.webUrl!!, screenUrl, position + 1, isSubscriber, pianoProperties)
            } else if (datedEdition.formatPdf?.webUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagKioskPromoProductClick(datedEdition.edition.label, datedEdition.formatPdf!!.webUrl!!, screenUrl, position + 1, isSubscriber, pianoProperties)
            }
        }

        fun tagKioskPromoDisplay(screenUrl: String?, isSubscriber: Boolean, pianoProperties: PianoAnalyticProperties?) {
            // isSubscriber is forwarded unchanged, and only the screen URL is checked.
            screenUrl?.notEmpty()?.let {
                PianoAnalyticsHelper.tagKioskPromoDisplay(screenUrl, isSubscriber, pianoProperties)
            }
        }

        fun tagKioskPromoMoreClick(buttonText: String?, screenUrl: String?, isSubscriber: Boolean, pianoProperties: PianoAnalyticProperties?) {
            // Both the button text and the screen URL must pass notEmpty().
            if (buttonText?.notEmpty() != null && screenUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagKioskPromoMoreClick(buttonText, screenUrl, isSubscriber, pianoProperties)
            }
        }

        /**
         * Opening from the catalog or from the library ignores the edition and date and sends
         * nothing.
         */
        fun tagOpenFromCatalog(edition: String?, date: Date?) {
            // Do nothing
        }

        fun tagOpenFromLibrary(edition: String?, date: Date?) {
            // Do nothing
        }

        fun tagSubscribeButtonClickOnKioskPage(buttonLabel: String?, sourceUrl: String?) {
            // Both the label and the source URL must pass for the kiosk subscribe click to be
            // sent.
            if (buttonLabel?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagClickOnSubscribeButtonOnKiosk(buttonLabel, sourceUrl)
            }
        }

        fun tagMilibrisReaderPageDisplay(
            url: String?,
            rubric: String?,
            title: String?,
            edition: String?,
            totalPageNumber: Int,
            pageNumber: Int,
            orientation: String?,
            date: Date?,
        ) {
            // url, edition and orientation must pass notEmpty(), and date must be non-null. rubric
            // and title may be null. The page numbers are forwarded without being checked against
            // each other.
            if (url?.notEmpty() != null && edition?.notEmpty() != null && orientation?.notEmpty() != null && date != null) {
                PianoAnalyticsHelper.tagMilibrisReaderPageDisplay(url, rubric, title, edition, totalPageNumber, pageNumber, orientation, date)
            }
        }
    }

    // KIOSK END

    // HOME
    object Home {
        /**
         * The app bar buttons send nothing.
         */
        fun tagAppBarConnectButton() {
            // Do nothing
        }

        fun tagAppBarCustomerAreaButton() {
            // Do nothing
        }

        /**
         * All three parameters are non-null types, so there is no guard. The swipe and the click
         * go to separate Piano tags with the same three values.
         */
        fun tagSwipeToMenu(destinationMenuTitle: String, destinationMenuUrl: String, sourceUrl: String) {
            PianoAnalyticsHelper.tagHorizontalMenuSwipe(destinationMenuTitle, destinationMenuUrl, sourceUrl)
        }

        fun tagHorizontalMenuClick(destinationMenuTitle: String, destinationMenuUrl: String, sourceUrl: String) {
            PianoAnalyticsHelper.tagHorizontalMenuClick(destinationMenuTitle, destinationMenuUrl, sourceUrl)
        }

        /**
         * The tab bar methods forward without any check. Only the headline tab carries a value,
         * its front page URL.
         */
        fun tagTabBarHeadline(frontPageRelativeUrl: String) {
            PianoAnalyticsHelper.tagTabBarHeadline(frontPageRelativeUrl)
        }

        fun tagTabBarKiosk() {
            PianoAnalyticsHelper.tagTabBarKiosk()
        }

        fun tagTabBarMenu() {
            PianoAnalyticsHelper.tagTabBarMenu()
        }

        fun tagTabBarMyNews() {
            PianoAnalyticsHelper.tagTabBarMyNews()
        }

        fun tagTabBarTimeLine() {
            PianoAnalyticsHelper.tagTabBarTimeline()
        }

        fun tagSubscribeButtonClickOnHomeScreen(buttonLabel: String?, sourceUrl: String?) {
            // Both the label and the source URL must pass for the home screen subscribe click to
            // be sent.
            if (buttonLabel?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagClickOnSubscribeButtonOnHomeScreen(buttonLabel, sourceUrl)
            }
        }
    }
    // HOME END

    // EXTERNAL

    object External {
        /**
         * The search URL gates only the Piano tag. doNotTrackScreen runs even for a null or empty
         * URL, as it does in tagPsoDetail.
         */
        fun tagPsoSearch(searchUrl: String?, trackingProperties: Map<String, String>?) {
            searchUrl?.notEmpty()?.let {
                PianoAnalyticsHelper.tagPsoSearch(searchUrl, trackingProperties)
            }
            ChartbeatHelper.doNotTrackScreen()
        }

        fun tagPsoDetail(detailUrl: String?, trackingProperties: Map<String, String>?) {
            detailUrl?.notEmpty()?.let {
                PianoAnalyticsHelper.tagPsoDetail(detailUrl, trackingProperties)
            }
            ChartbeatHelper.doNotTrackScreen()
        }

        fun tagLibraObituariesScreen() {
            // The Libra list screens are tagged in Piano, and Chartbeat is told not to track them.
            PianoAnalyticsHelper.tagLibraObituariesScreen()
            ChartbeatHelper.doNotTrackScreen()
        }

        fun tagLibraFuneralsScreen() {
            PianoAnalyticsHelper.tagLibraFuneralsScreen()
            ChartbeatHelper.doNotTrackScreen()
        }

        /**
         * The Libra navigation methods below ignore their arguments and send nothing.
         */
        fun tagOpenLibraObituariesFromList(keywordRelativeUrl: String?) {
            // Do nothing
        }

        fun tagOpenLibraObituariesFromThemedScreen(themedScreenRelativeUrl: String?) {
            // Do nothing
        }

        fun tagOpenLibraObituariesFromHomepage(homepageRelativeUrl: String?) {
            // Do nothing
        }

        fun tagOpenLibraDetailFromFunerals(detailUrl: String?) {
            // Do nothing
        }

        fun tagOpenLibraDetailFromObituaries(detailUrl: String?) {
            // Do nothing
        }

        fun tagOpenLibraObituariesFromFunerals() {
            // Do nothing
        }

        fun tagOpenLibraFuneralsFromObituaries() {
            // Do nothing
        }
    }

    // EXTERNAL END

    // CONTENT

    object Content {
        fun tagPaywallDisplay() {
            // The paywall and recollection displays take no arguments and forward directly.
            PianoAnalyticsHelper.tagPaywallDisplay()
        }

        fun tagRecollectionDisplay() {
            PianoAnalyticsHelper.tagRecollectionDisplay()
        }

        fun tagRecollectionCMPButton(folded: Boolean) {
            // Each recollection button forwards its folded flag unchanged to the matching Piano
            // tag.
            PianoAnalyticsHelper.tagRecollectionCMPButton(folded)
        }

        fun tagRecollectionConnectionButton(folded: Boolean) {
            PianoAnalyticsHelper.tagRecollectionConnectionButton(folded)
        }

        fun tagRecollectionSubscribeButton(folded: Boolean) {
            PianoAnalyticsHelper.tagRecollectionSubscribeButton(folded)
        }

        fun tagRecollectionFoldButton(folded: Boolean) {
            PianoAnalyticsHelper.tagRecollectionFoldButton(folded)
        }

        fun tagPooolPaywallDisplay(scenario: String, widget: String) {
            // The scenario and widget strings are non-null types and are forwarded without checks,
            // even when empty.
            PianoAnalyticsHelper.tagPooolPaywallDisplay(scenario, widget)
        }

        fun tagPooolPaywallClick(scenario: String, widget: String, button: String) {
            PianoAnalyticsHelper.tagPooolPaywallClick(scenario, widget, button)
        }

        /**
         * The suggestion and swipe events ignore their arguments and send nothing.
         */
        fun tagSuggestionShown(userPath: UserPath?, url: String?) {
            // Do nothing
        }

        fun tagSuggestionOpening(userPath: UserPath?, url: String?) {
            // Do nothing
        }

        fun tagSwipeToArticle(destinationUrl: String?) {
            // Do nothing
        }
    }

    // CONTENT END

    // CONTENT LIST

    object ContentList {
        /**
         * Both tagScrollLevel overloads are no-ops. The overload is chosen by the static type of
         * the first argument, so a bare null literal would be ambiguous between the two.
         */
        fun tagScrollLevel(page: ScreenLayout?, pageIndex: Int) {
            // Do nothing
        }

        fun tagScrollLevel(keyword: String?, pageIndex: Int) {
            // Do nothing
        }

        /**
         * The arguments are ignored, and no content opening is tagged from here.
         */
        fun tagContentOpening(menu: String?, url: String?, isHeadlineMenu: Boolean, isMyNews: Boolean) {
            // Do nothing
        }

        fun tagContentOpeningInPortal(contentTitle: String?, url: String?, sourceUrl: String?, contentIndex: Int, trackingDetails: String?) {
            // Unlike tagMoreLink, trackingDetails must pass notEmpty() in this guard, so an empty or
            // null value drops the event.
            if (contentTitle?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null && trackingDetails?.notEmpty() != null) {
                // contentIndex is forwarded unchanged, not shifted.
                PianoAnalyticsHelper.tagContentOpeningInPortal(contentTitle, url, sourceUrl, contentIndex, trackingDetails)
            }
        }

        fun tagHeaderContentOpening(url: String?, title: String?, sourceUrl: String?) {
            // The header, folder and pinned-content methods in this object require their title or
            // label, their url and their sourceUrl to pass notEmpty().
            if (url?.notEmpty() != null && title?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagHeaderContentOpening(url, title, sourceUrl)
            }
        }

        fun tagFolderReadMore(url: String?, sourceUrl: String?) {
            // A folder "read more" needs only the url and the source URL.
            if (url?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagFolderReadMore(url, sourceUrl)
            }
        }

        fun tagFolderHeaderContentOpening(url: String?, title: String?, sourceUrl: String?) {
            if (url?.notEmpty() != null && title?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagFolderHeaderContentOpening(url, title, sourceUrl)
            }
        }

        fun tagFolderContentOpening(contentIndex: Int, url: String?, title: String?, sourceUrl: String?) {
            // contentIndex is not checked or shifted, and only the three strings gate the call.
            if (url?.notEmpty() != null && title?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagFolderContentOpening(contentIndex, url, title, sourceUrl)
            }
        }

        fun tagMoreLink(label: String?, url: String?, sourceUrl: String?, trackingDetails: String?) {
            if (label?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null && trackingDetails != null) {
                // trackingDetails only needs to be non-null here. An empty value is still sent,
                // while a null value skips the event.
                PianoAnalyticsHelper.tagMoreLink(label, url, sourceUrl, trackingDetails)
            }
        }

        fun tagDisplayOfPinnedContent(title: String?, url: String?, sourceUrl: String?, pianoAnalyticProperties: PianoAnalyticProperties?) {
            // Display and click of pinned content share the same gate. pianoAnalyticProperties may
            // be null.
            if (title?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagDisplayOfPinnedContent(title, url, sourceUrl, pianoAnalyticProperties)
            }
        }

        fun tagClickOnPinnedContent(title: String?, url: String?, sourceUrl: String?, pianoAnalyticProperties: PianoAnalyticProperties?) {
            if (title?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagClickOnPinnedContent(title, url, sourceUrl, pianoAnalyticProperties)
            }
        }

        fun tagClickOnLinkInMenu(label: String?, url: String?, sourceUrl: String?) {
            // A link click in the menu is gated on label, url and sourceUrl.
            if (label?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagClickOnLinkInMenu(label, url, sourceUrl)
            }
        }

        fun tagListLinkClick(title: String?, url: String?, sourceUrl: String?, detail: String?) {
            // detail is not checked, so a null or empty detail is still sent. This differs from
            // the trackingDetails gates in tagContentOpeningInPortal and tagMoreLink.
            if (title?.notEmpty() != null && url?.notEmpty() != null && sourceUrl?.notEmpty() != null) {
                PianoAnalyticsHelper.tagListLinkClick(title, url, sourceUrl, detail)
            }
        }

        /**
         * Piano is always tagged, with the page set to null. The title gates only Chartbeat. For
         * example, a null title tags Piano but not Chartbeat.
         */
        fun tagPortalScreen(title: String?, url: String, pianoAnalyticProperties: PianoAnalyticProperties?) {
            PianoAnalyticsHelper.tagPortalScreen(url, pianoAnalyticProperties, null)
            title?.notEmpty()?.let {
                ChartbeatHelper.trackPortalScreen(title, url, pianoAnalyticProperties)
            }
        }

        fun tagPaginatedPortalScreen(portalUrl: String, pianoAnalyticProperties: PianoAnalyticProperties?, page: Int) {
            // Adds the page number to the same Piano portal tag. Chartbeat is not called.
            PianoAnalyticsHelper.tagPortalScreen(portalUrl, pianoAnalyticProperties, page)
        }

        fun tagSearch(searchedText: String, currentPageNumber: Int) {
            // The searched text is forwarded without a check, so an empty search is still tagged.
            PianoAnalyticsHelper.tagSearch(searchedText, currentPageNumber)
        }

        fun tagSearchResultClick(searchedText: String, currentPageNumber: Int, resultPosition: Int) {
            // resultPosition is forwarded as given, with no shift.
            PianoAnalyticsHelper.tagSearchResultClick(searchedText, currentPageNumber, resultPosition)
        }

        fun tagThemedScreenView(themedScreenUrl: String?, pianoAnalyticProperties: PianoAnalyticProperties?, dimensions: AnalyticsDimensions?) {
            // Only Piano is tagged, and only when the themed screen URL passes notEmpty().
            themedScreenUrl?.notEmpty()?.let {
                PianoAnalyticsHelper.tagThemedScreen(themedScreenUrl, pianoAnalyticProperties, dimensions)
            }
        }
    }

    // CONTENT LIST END

    // MULTIMEDIA

    object Multimedia {
        /**
         * The multimedia and timeline content openings ignore their arguments and send nothing.
         */
        fun tagContentOpening(url: String?, contentType: ContentType?) {
            // Do nothing
        }
    }

    // MULTIMEDIA END

    // TIMELINE
    object Timeline {
        fun tagContentOpening(url: String?) {
            // Do nothing
        }
    }
    // TIMELINE END

    fun addTrackingPropertiesInTheUrl(url: String, trackingProperties: Map<String, String>): String {
        // Returns whatever PianoAnalyticsHelper builds. This object adds no logic to the URL or
        // the properties.
        return PianoAnalyticsHelper.addTrackingPropertiesInTheUrl(url, trackingProperties)
    }
}
