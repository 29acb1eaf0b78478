/*
 * Runs MainActivity, onboarding and the app's background jobs end to end, checking what a reader
 * would see and what the push, consent and analytics libraries end up holding. Each test launches
 * activities through the helpers it inherits from FromTheStart (build, launchOnboarded,
 * untilShown, untilStarted, click, top). It then polls with Backend.until, because screens,
 * repositories and library callbacks settle asynchronously. Several tests change process-wide
 * state: SessionData flags, repository values, static fields of the push SDKs and the cookie jar.
 * Those tests put it back in finally blocks or through logOut, so the next test starts signed out.
 * Private helpers walk the view tree recursively to find the article web view, the front page list
 * and the ad views that were given an ad unit.
 */
package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.businessmodel.navigation.Link;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.onboarding.OnBoardingActivity;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The shell and the background jobs from the start: bootstrap, tabs, links, onboarding, push SDKs, consent, analytics, ads, session. */
public class ShellTest extends FromTheStart {

    /**
     * CMS path of one article, used both as a Link target and inside content/detail deep links, so
     * both routes open the same content.
     */
    private static final String ARTICLE = "/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a";

    /**
     * Selecting an item on this view switches tabs the same way a tap does, so tests drive
     * navigation through it.
     */
    private static BottomNavigationView bar(MainActivity main) {
        return main.findViewById(R.id.bottom_navigation);
    }

    /**
     * Compares simple class names, so the expected screen is written without its package. The
     * second supplier lists every fragment in the failure message, which shows where navigation
     * actually stopped.
     */
    private static void untilTop(MainActivity main, String screen) {
        // The null check comes first because top(main) is null until a fragment is attached;
        // calling getClass on it earlier would throw.
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(screen),
                () -> String.valueOf(main.getSupportFragmentManager().getFragments()));
    }

    /**
     * Signs out in two steps: first wait for the logout result to become final, then wait for the
     * session flag itself, since later tests read that flag directly.
     */
    private static void logOut() {
        // isFinal skips intermediate results, so the wait ends only on the finished outcome.
        Backend.await(BaseApplication.getApplication().getUserRepository().logoutUser(), r -> r != null && r.isFinal());
        Backend.until(() -> !SessionData.isUserAuthenticated());
    }

    @Test
    public void theFirstStartOfAnUpdateIsFlaggedAndClearsTheRatingReminder() {
        // Recreates an upgrade: an older stored version, plus a rating campaign already scheduled,
        // then a fresh onCreate.
        BaseApplication app = BaseApplication.getApplication();
        // An older version than the running one makes the next onCreate see a version change. This
        // is what flags the first launch of an update.
        app.getApplicationVersionRepository().setApplicationVersion("4.9.0");
        RateCampaign campaign = new RateCampaign("note-2026-11", true);
        // The asking date is what the update must clear; it is set to now so it is non-null before
        // the restart.
        campaign.setAskingDate(new Date());
        app.getRateRepository().saveCampaign(campaign);
        // Waits for the campaign to be persisted before the process restarts; otherwise the
        // restart could run before there is anything to clear.
        Backend.until(() -> app.getRateRepository().loadLastCampaign() != null && app.getRateRepository().loadLastCampaign().getAskingDate() != null);
        Backend.reset();
        app.onCreate(); // the process starts again, after the update
        assertFalse(SessionData.isFirstLaunch());
        assertTrue(SessionData.isFirstLaunchOfUpdate());
        // The update resets the rating reminder by nulling the asking date, while the campaign
        // itself stays stored.
        Backend.until(() -> app.getRateRepository().loadLastCampaign().getAskingDate() == null);
        // After this start the stored version equals the running one. That is why the later
        // onCreate reports neither a first launch nor an update.
        assertEquals(ApplicationData.getApplicationVersion(), app.getApplicationVersionRepository().getApplicationVersionValue());
        // the update offers the onboarding again
        MainActivity main = build(MainActivity.class, launcher()).get();
        untilStarted(main, started -> OnBoardingActivity.class.getName().equals(started.getComponent().getClassName()));
        // a later start of the same version is neither
        Backend.reset();
        app.onCreate();
        assertFalse(SessionData.isFirstLaunch());
        assertFalse(SessionData.isFirstLaunchOfUpdate());
    }

    // auto-login
    @Test
    public void theStoredAccountIsLoggedInAtStartAndAWrongStoredPasswordIsForgotten() {
        BaseApplication app = BaseApplication.getApplication();
        app.getUserRepository().setUserEmail("lecteur@example.org");
        app.getUserRepository().setUserPassword("lecteur2026");
        ActivityController<MainActivity> first = launchOnboarded(launcher());
        try {
            Backend.until(() -> SessionData.isUserAuthenticated() && app.getUserRepository().getCurrentUserValue() != null);
            assertEquals("lecteur@example.org", app.getUserRepository().getCurrentUserValue().getProfile().getEmail());
        } finally {
            first.pause().stop().destroy();
            logOut();
        }
        // Keeps the stored email but replaces the password with one the backend rejects.
        app.getUserRepository().setUserPassword("ancien");
        launchOnboarded(launcher());
        // An empty stored password is the sign that the rejected password was forgotten, not
        // merely left unused.
        Backend.until(() -> "".equals(app.getUserRepository().getUserPasswordStorage()));
        assertFalse(SessionData.isUserAuthenticated());
        assertNull(app.getUserRepository().getCurrentUserValue());
    }

    // kiosk badge
    @Test
    public void theKioskBadgeCountsTodaysEditionsUntilTheKioskIsOpened() {
        MainActivity main = launchOnboarded(launcher()).get();
        String kiosk = main.getString(R.string.menu_item_kiosk);
        untilShown(main, texts -> "3".equals(afterLabel(texts, kiosk)));
        bar(main).setSelectedItemId(R.id.kiosk);
        // Once the kiosk has been opened, the text right after the kiosk label is the Menu tab
        // label. So no badge text is left between them.
        untilShown(main, texts -> main.getString(R.string.menu_item_menu).equals(afterLabel(texts, kiosk)));
    }

    // back
    @Test
    public void backPopsTheTabsScreenThenReturnsHomeFromATabRoot() {
        ActivityController<MainActivity> controller = launchOnboarded(launcher());
        MainActivity main = controller.get();
        bar(main).setSelectedItemId(R.id.menu);
        untilShown(main, texts -> texts.contains("Nos communes"));
        click(main, "Nos communes");
        untilTop(main, "CityMenuFragment");
        main.onBackPressed();
        untilTop(main, "BurgerMenuFragment");
        // Back on a tab root other than home does not finish the activity; it switches to the home
        // tab, which the bar's selection confirms.
        main.onBackPressed();
        untilTop(main, "MenuContentFragment");
        assertEquals(R.id.home, bar(main).getSelectedItemId());
        assertFalse(main.isFinishing());
        // Back on the home root finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // a link of each type
    @Test
    public void aLinkOfEachTypeOpensItsScreen() {
        // Each row holds a Link and the simple name of the screen it should open. CONTENT_LIST and
        // PORTAL both end on PortalWithToolbarFragment.
        Object[][] cases = {
                {new Link("Sport", null, Link.LinkType.CONTENT_LIST, "/sport", 1), "PortalWithToolbarFragment"},
                {new Link("Le pont", null, Link.LinkType.CONTENT_DETAIL, ARTICLE, null), "ContentDetailHolderFragment"},
                {new Link("Élan", null, Link.LinkType.PORTAL, "skin-elan", null), "PortalWithToolbarFragment"},
        };
        for (Object[] c : cases) {
            // Each case gets a new activity, which is destroyed at the end of the loop, so one
            // link's screen cannot stay on top for the next case.
            ActivityController<MainActivity> controller = launchOnboarded(launcher());
            MainActivity main = controller.get();
            untilShown(main, texts -> texts.contains("À la une"));
            main.userHasClickedOnLink((Link) c[0]);
            try {
                untilTop(main, (String) c[1]);
            } catch (AssertionError e) {
                throw new AssertionError(((Link) c[0]).getType() + " " + e.getMessage(), e);
            }
            controller.pause().stop().destroy();
        }
        // the deep link of the front page's call to subscribe, as the reader taps it
        ActivityController<MainActivity> home = launchOnboarded(launcher());
        RecyclerView list = frontPage(home.get());
        // A RecyclerView binds only the rows near the screen. The loop scrolls one row at a time
        // until the call to subscribe is bound, and never past the adapter's last item.
        for (int position = 0; position < list.getAdapter().getItemCount() && find(list, "Je m'abonne") == null; position++) {
            list.scrollToPosition(position);
            // The condition is already true, so this call waits for nothing of its own and only
            // gives the list a turn after each scroll.
            Backend.until(() -> true);
        }
        click(home.get(), "Je m'abonne");
        untilTop(home.get(), "InAppPurchaseFragment");
        home.pause().stop().destroy();
        MainActivity main = launchOnboarded(launcher()).get();
        // An external link must leave the app, so the check is on the intent handed to the system
        // rather than on a fragment.
        main.userHasClickedOnLink(new Link("Ailleurs", null, Link.LinkType.EXTERNAL, "https://www.example.org/ailleurs", null));
        // the browser's intent, after what the start itself may open (its interstitial)
        Intent opened = untilStarted(main, started -> Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("https://www.example.org/ailleurs", opened.getDataString());
    }

    /**
     * Follows the whole onboarding. A front page is picked, then replaced through the town search;
     * the notification channels are chosen; then home must show the edition that was picked last.
     */
    @Test
    public void onboardingTakesAFrontPageAndTheChannelsThenHomeShowsThatEdition() {
        BaseApplication app = BaseApplication.getApplication();
        // Granting the notification permission first means the notification step can be reached
        // without the permission prompt in the way.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> mainController = build(MainActivity.class, launcher());
        MainActivity main = mainController.get();
        // Only the intent MainActivity started is kept; the onboarding activity is then built from
        // it by hand.
        Intent next = untilStarted(main, started -> OnBoardingActivity.class.getName().equals(started.getComponent().getClassName()));
        // Pausing and stopping MainActivity mirrors it going to the background while onboarding is
        // in front.
        mainController.pause().stop();
        try {
            ActivityController<OnBoardingActivity> onBoardingController = build(OnBoardingActivity.class, next);
            OnBoardingActivity onBoarding = onBoardingController.get();
            // Consent is made ready and granted before the steps run, and the OneSignal tracking
            // authorisation is awaited, so the notification step works with consent already given.
            Backend.consentReady();
            DidomiHelper.INSTANCE.authorizeAll();
            Backend.until(() -> SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
            untilShown(onBoarding, texts -> texts.contains("Le Creusot"));
            View finish = onBoarding.findViewById(R.id.front_page_finish_button);
            // Finish stays disabled until a front page is selected.
            assertFalse(finish.isEnabled());
            click(onBoarding, "Le Creusot");
            Backend.until(finish::isEnabled);
            // the town search picks the front page nearest the town
            android.widget.EditText search = onBoarding.findViewById(R.id.search_input_edittext);
            search.requestFocus();
            search.setText("charnay");
            untilShown(onBoarding, texts -> texts.stream().anyMatch(t -> t.equalsIgnoreCase("Charnay-lès-Mâcon")));
            // Picks the exact displayed spelling out of the view texts, because the town appears
            // with different case than the query.
            click(onBoarding, texts(onBoarding.getWindow().getDecorView()).stream().filter(t -> t.equalsIgnoreCase("Charnay-lès-Mâcon")).findFirst().get());
            finish.performClick();
            // The notification step loads its channels first. Its switches are touched only after
            // the loading view is gone, otherwise they might not be bound yet.
            Backend.until(() -> {
                androidx.fragment.app.Fragment step = onBoarding.getSupportFragmentManager().findFragmentByTag("notification_selection");
                return step != null && step.getView() != null && step.requireView().findViewById(R.id.loading_view).getVisibility() == View.GONE;
            });
            android.widget.CompoundButton mainSwitch = onBoarding.findViewById(R.id.main_notification_switch);
            // Leaves the main switch checked whatever its starting state. If it was on, two clicks
            // turn it off and on again; if it was off, the single click below turns it on.
            if (mainSwitch.isChecked()) mainSwitch.performClick();
            mainSwitch.performClick();
            untilShown(onBoarding, texts -> texts.contains("Sport"));
            find(onBoarding.getWindow().getDecorView(), "Sport").performClick();
            onBoarding.findViewById(R.id.accept_button).performClick();
            assertTrue(onBoarding.isFinishing());
            List<String> subscribed = new ArrayList<>();
            // Collects the keys of the subscribed models in repository order, since assertEquals
            // on lists is order-sensitive.
            for (NotificationModel model : app.getNotificationModelRepository().getSubscribedNotificationModelsValue()) subscribed.add(model.getKey());
            assertEquals(Arrays.asList("alerte-info", "sport"), subscribed);
            onBoardingController.pause().stop().destroy();
            // MainActivity comes back to the front only after onboarding is destroyed, as when the
            // reader returns to it.
            mainController.restart().resume();
            untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith("Direct : intempéries, la Saône sous surveillance")));
            // MAC is the edition of the town search result, which replaced the earlier Le Creusot
            // pick. The last selection wins.
            assertEquals("MAC", app.getScreenLayoutRepository().getSelectedHomeValue().getEditionCode());
        } finally {
            // Clearing the onboarding flag even on failure keeps later tests that call build from
            // skipping onboarding.
            SessionData.setOnBoardingHasBeenDisplayed(false);
        }
    }

    // in-app message click
    @Test
    public void anInAppMessageClickOpensItsDeepLink() throws Exception {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        // The String constructor of OSInAppMessageAction is not public, so reflection with
        // setAccessible builds an action carrying a click URL.
        java.lang.reflect.Constructor<com.onesignal.OSInAppMessageAction> action =
                com.onesignal.OSInAppMessageAction.class.getDeclaredConstructor(String.class);
        action.setAccessible(true);
        OneSignalClickHandler.of().inAppMessageClicked(action.newInstance("presse://mes-articles-a-lire-plus-tard"));
        untilTop(main, "ReadLaterFragment");
    }

    /** The click handler the app gave the OneSignal stand-in. */
    private static final class OneSignalClickHandler {
        /**
         * Reads the static handler field through field, with a null target because the field is
         * static.
         */
        static com.onesignal.OneSignal.OSInAppMessageClickHandler of() throws ReflectiveOperationException {
            return field(com.onesignal.OneSignal.class, null, "inAppMessageClickHandler");
        }
    }

    // tags
    @Test
    public void theOneSignalTagsFollowTheSubscriptionsAtStart() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        app.getNotificationModelRepository().setSubscribedNotificationModels(Arrays.asList(
                new NotificationModel("sport", false, "Sport"), new NotificationModel("ancien-modele", false, "Ancien")));
        // Seeds the tags the app should reconcile against, including ancien-modele, which the
        // start must drop.
        com.onesignal.OneSignal.sendTags(new org.json.JSONObject().put("sport", "1").put("ancien-modele", "1").put("User_edition", "MAC"));
        launchOnboarded(launcher());
        org.json.JSONObject[] tags = new org.json.JSONObject[1];
        // Each outer round fetches the tags again, because the start updates them asynchronously.
        // The inner wait only holds until the getTags callback has stored a value.
        Backend.until(() -> {
            com.onesignal.OneSignal.getTags(t -> tags[0] = t);
            Backend.until(() -> tags[0] != null);
            return "1".equals(tags[0].optString("alerte-info")) && !tags[0].has("ancien-modele");
        }, () -> String.valueOf(tags[0]));
        assertEquals("1", tags[0].optString("sport"));
        assertEquals("MAC", tags[0].optString("User_edition"));
        // Resets the tags this test set to empty strings so the next test does not inherit them.
        com.onesignal.OneSignal.sendTags(new org.json.JSONObject().put("sport", "").put("alerte-info", "").put("User_edition", ""));
    }

    /**
     * The account reaches the Batch profile only once consent is given. At logout the profile is
     * marked unauthenticated and the subscription family is removed.
     */
    @Test
    public void batchProfileTakesTheAccountOnceConsentedAndDropsItAtLogout() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        app.getUserRepository().setUserEmail("abonne@example.org");
        app.getUserRepository().setUserPassword("abonne2026");
        launchOnboarded(launcher());
        Backend.until(() -> app.getUserRepository().getCurrentUserValue() != null);
        // Reads the static attributes map of Batch's Profile by reflection. The same map object is
        // checked before and after logout.
        Map<String, Object> attributes = field(Class.forName("com.batch.android.Batch$Profile"), null, "attributes");
        try {
            // Consent is given after the user is loaded, so the profile update has to follow
            // consent and not only login.
            DidomiHelper.INSTANCE.authorizeAll();
            Backend.until(() -> Boolean.TRUE.equals(attributes.get("authenticated")), attributes::toString);
            assertEquals("numerique", attributes.get("subscription_family"));
        } finally {
            logOut();
        }
        Backend.until(() -> Boolean.FALSE.equals(attributes.get("authenticated")), attributes::toString);
        assertFalse(attributes.containsKey("subscription_family"));
    }

    // preferences
    @Test
    public void thePrivacyPreferencesBecomeTheAuthorisation() {
        MainActivity main = launchOnboarded(launcher()).get();
        Backend.consentReady();
        main.userHasClickedOnConfidentialitySettings();
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        Backend.until(() -> {
            // Looks through every shown dialog and keeps the visible one whose texts contain the
            // dialog title.
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Paramètres de confidentialité")) found[0] = (android.app.AlertDialog) dialog;
            }
            return found[0] != null;
        });
        android.widget.ListView purposes = found[0].getListView();
        for (String purpose : new String[]{"cookies", "measure_content_performance"}) {
            for (int i = 0; i < purposes.getCount(); i++) {
                // Clicks the row whose item equals the purpose id; passing the position as the id
                // as well is enough for the list's click listener.
                if (purpose.equals(purposes.getItemAtPosition(i))) purposes.performItemClick(purposes.getChildAt(i), i, i);
            }
        }
        found[0].getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Cookies plus content measurement turn on Xiti, but the two assertions show they grant
        // nothing for ads or push tracking.
        Backend.until(() -> SessionData.getUserAuthorisation().isXitiAuthorised());
        assertFalse(SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        assertFalse(SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
    }

    /** The article screen's web page, once loaded. */
    private static String articlePage(MainActivity main) {
        String[] page = new String[1];
        Backend.until(() -> {
            android.webkit.WebView web = findWebView(main.getWindow().getDecorView());
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
            page[0] = loaded == null ? null : loaded.data;
            return page[0] != null;
        });
        return page[0];
    }

    private static android.webkit.WebView findWebView(View view) {
        // Hidden subtrees are skipped so a web view on a page that is not shown cannot be picked.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // consent script in the article page
    @Test
    public void theArticlePageCarriesTheReadersConsent() {
        Backend.consentReady();
        DidomiHelper.INSTANCE.authorize(Arrays.asList("cookies", "measure_content_performance"), Arrays.asList("atinterne-cWQKHeJZ", "chartbeat"));
        Backend.until(() -> SessionData.getUserAuthorisation().isXitiAuthorised());
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/detail?cmsUrl=" + ARTICLE))).get();
        String page = articlePage(main);
        // The vendor list is matched as one JSON fragment, so the vendors must appear in the order
        // they were authorised. The page text is the failure message.
        assertTrue(page, page.contains("Didomi.setUserStatus") && page.contains("\"enabled\":[\"atinterne-cWQKHeJZ\",\"chartbeat\"]"));
    }

    /** The consent notice of the SDK stand-in, once shown. */
    private static android.app.AlertDialog notice() {
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        Backend.until(() -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Vos choix de confidentialité")) found[0] = (android.app.AlertDialog) dialog;
            }
            return found[0] != null;
        });
        return found[0];
    }

    // the recollection view under an article
    @Test
    public void aReaderWhoRefusedTheAdsIsAskedAgainUnderTheArticleUntilHeAccepts() {
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/detail?cmsUrl=" + ARTICLE))).get();
        // The negative button refuses, leaving Google ads unauthorised; that is what makes the
        // article ask again.
        notice().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        untilShown(main, texts -> texts.contains("Votre consentement") && texts.contains("Déjà abonné ? Se connecter"));
        click(main, "Paramétrer mes cookies");
        notice().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        untilShown(main, texts -> !texts.contains("Votre consentement"));
    }

    @Test
    public void tabsAreTaggedInPianoAndThePrivacyModeFollowsConsent() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        Backend.consentReady();
        // Reads the private sentEvents list of the Piano instance by reflection. The list keeps
        // growing, so each check searches only from a remembered index.
        List<io.piano.analytics.Event> sent = field(io.piano.analytics.PianoAnalytics.class, io.piano.analytics.PianoAnalytics.getInstance(app), "sentEvents");
        // Events from before this point, such as those from the start, are left out of the search
        // below.
        int before = sent.size();
        bar(main).setSelectedItemId(R.id.kiosk);
        Backend.until(() -> event(sent, before, "click.navigation", "Journal") != null && event(sent, before, "page.display", null) != null);
        assertEquals("exempt", event(sent, before, "click.navigation", "Journal").getData().get("visitor_privacy_mode"));
        DidomiHelper.INSTANCE.authorizeAll();
        Backend.until(() -> SessionData.getUserAuthorisation().isXitiAuthorised());
        // A new start index after consent, so the Menu click found next cannot be an event sent
        // before consent.
        int consented = sent.size();
        bar(main).setSelectedItemId(R.id.menu);
        Backend.until(() -> event(sent, consented, "click.navigation", "Menu") != null);
        assertEquals("optin", event(sent, consented, "click.navigation", "Menu").getData().get("visitor_privacy_mode"));
    }

    /**
     * Returns the first event at index from or later with this name. A null clickText accepts any
     * click_text, and null is returned when nothing matches.
     */
    private static io.piano.analytics.Event event(List<io.piano.analytics.Event> sent, int from, String name, String clickText) {
        // Locks the Piano instance while scanning, so the loop does not read the list while events
        // are being appended.
        synchronized (io.piano.analytics.PianoAnalytics.getInstance(null)) {
            for (int i = from; i < sent.size(); i++) {
                io.piano.analytics.Event event = sent.get(i);
                if (event.getName().equals(name) && (clickText == null || clickText.equals(event.getData().get("click_text")))) return event;
            }
        }
        return null;
    }

    @Test
    public void theHomeRequestsAdsForAConsentingReaderAndNoneForTheSubscriber() {
        Backend.consentReady();
        DidomiHelper.INSTANCE.authorizeAll();
        Backend.until(() -> SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        ActivityController<MainActivity> controller = launchOnboarded(launcher());
        assertTrue(adSlotsOfHome(controller.get()) > 0);
        controller.pause().stop().destroy();
        // the subscriber, logged in before this start
        BaseApplication app = BaseApplication.getApplication();
        // Signs in as the subscriber and sets the resulting user as current before the next start,
        // as a login from an earlier session would.
        app.getUserRepository().setCurrentUser(Backend.await(app.getUserRepository().connectUser("abonne@example.org", "abonne2026", false, true),
                r -> r != null && r.isFinal()).getData().getUser());
        try {
            // The start after this point must already see the subscriber capabilities, otherwise
            // ads could still be requested.
            Backend.until(() -> app.getUserCapabilitiesHelper().handleAsSubscriber());
            assertEquals(0, adSlotsOfHome(launchOnboarded(launcher()).get()));
        } finally {
            logOut();
        }
    }

    /** Scrolls the front page to its end and counts the ad views that were asked for an ad. */
    private static int adSlotsOfHome(MainActivity main) {
        RecyclerView list = frontPage(main);
        int ads = 0;
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Backend.until(() -> true);
            ads = Math.max(ads, countAds(list));
        }
        return ads;
    }

    /** The list of Mâcon's front page, once shown. */
    private static RecyclerView frontPage(MainActivity main) {
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith("Direct : intempéries, la Saône sous surveillance")));
        RecyclerView list = findList(main.getWindow().getDecorView());
        assertNotNull(list);
        return list;
    }

    private static RecyclerView findList(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Takes the first visible list with more than three items. Shorter lists, such as a small
        // nested list, are passed over.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 3) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int countAds(View view) {
        // An ad view counts only if it has an ad unit id, meaning it was set up to request an ad.
        // Its children are not searched.
        if (view instanceof AdManagerAdView) return ((AdManagerAdView) view).getAdUnitId() != null ? 1 : 0;
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += countAds(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void theSessionCookieKeepsTheLoginAtStartUntilTheServerEndsIt() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        Backend.await(app.getUserRepository().connectUser("lecteur@example.org", "lecteur2026", false, true), r -> r != null && r.isFinal());
        assertTrue(SessionData.isUserAuthenticated());
        // no stored password: only the session cookie logs the reader in at start
        ActivityController<MainActivity> first = launchOnboarded(launcher());
        Backend.until(() -> app.getUserRepository().getCurrentUserValue() != null);
        first.pause().stop().destroy();
        okhttp3.HttpUrl api = okhttp3.HttpUrl.get(ApplicationData.getJsonWebserviceBaseUrl());
        String session = null;
        // Reads the IdSes session cookie from the app's own cookie jar for the JSON API base URL.
        for (okhttp3.Cookie cookie : com.ei.utils.EiCookieManager.INSTANCE.loadForRequest(api)) {
            if (cookie.name().equals("IdSes")) session = cookie.value();
        }
        assertNotNull(session);
        // the server ends the session (from elsewhere); the app's next answer carries an empty IdSes
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(api.resolve("user/logout"))
                .header("Cookie", "IdSes=" + session).build()).execute().close();
        com.e_i.presse.businessmodel.editorial.content.ContentLight content =
                Backend.await(app.getContentRepository().getPagedContentsByKeyword("/edition-macon", false, false, 1, 1), r -> r != null && r.isFinal()).getData().get(0);
        // One read-later item is added so the test can later see the sign-out clear it: the count
        // must drop from 1 to 0.
        app.getReadLaterHelper().addOrRemoveContent(content);
        Backend.until(() -> Integer.valueOf(1).equals(app.getReadLaterHelper().getNumberOfReadLater().getValue()));
        launchOnboarded(launcher());
        Backend.until(() -> !SessionData.isUserAuthenticated() && app.getUserRepository().getCurrentUserValue() == null
                && Integer.valueOf(0).equals(app.getReadLaterHelper().getNumberOfReadLater().getValue()));
        // DeviceUtils is checked as well as SessionData, as a second signed-in check.
        assertFalse(com.e_i.presse.utils.DeviceUtils.isUserAuthenticated());
    }
}
