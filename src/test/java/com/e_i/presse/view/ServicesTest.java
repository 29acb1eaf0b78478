/*
 * Robolectric tests that drive MainActivity through the local services: election alerts and
 * results, leisure-event search and details, the obituary web view, the settings screens, the
 * rating prompts and the qualification mode switch. Each test launches the onboarded activity and
 * acts on its views by clicking, typing or selecting bottom-bar items. It then waits on a
 * condition through Backend.until before asserting on screen texts, the fragment on top,
 * repository values, notification tags or started intents. Several tests seed the application's
 * repositories before launching so the screens start from a known state. The private helpers at
 * the end share the waiting: which fragment is on top, which tagged dialog is showing, scrolling
 * lists until a text appears, and plain wall-clock idling.
 */
package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.view.home.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Local services from the start: elections, leisure events, obituaries, settings, rating, qualification mode. */
public class ServicesTest extends FromTheStart {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The 24L keeps the product in long,
     * so multiples such as 14 * DAY are computed without int overflow.
     */
    private static final long DAY = 24L * 3600 * 1000;

    // ------------------------------------------------------------------ elections

    @Test
    public void theElectionPopupLeadsToFollowingATownsPartAndAWholeTown() {
        MainActivity main = launchOnboarded(launcher()).get();
        // Waits for the dialog fragment tagged "election" to be showing, then checks that it names
        // the campaign.
        DialogFragment popup = dialog(main, "election");
        assertTrue(texts(popup.requireView()).contains("Municipales 2026"));
        popup.requireView().findViewById(R.id.settings_button).performClick();
        untilTop(main, "ElectionNotificationFragment");
        untilShown(main, texts -> texts.contains("Alertes résultats des municipales"));
        // Consent is given before adding any town, so the add button goes straight to the search
        // instead of first asking for notification consent, as the next test shows it does
        // otherwise.
        consentToAll();

        // Mâcon has several parts, so tapping it leads to the sub-town list rather than following
        // it at once.
        follow(main, "Mâ", "Mâcon (71000)");
        untilTop(main, "ElectionSubTownFragment");
        untilShown(main, texts -> texts.contains("Mâcon - canton 1") && texts.contains("Mâcon - canton 2"));
        // Only the tapped part is followed; canton 1 must stay unfollowed, which the tag checks
        // below confirm.
        find(top(main).requireView(), "Mâcon - canton 2").performClick();
        // the sub-towns replaced the search: back leads to the followed towns
        top(main).requireView().findViewById(R.id.back_button).performClick();
        untilTop(main, "ElectionNotificationFragment");
        untilShown(main, texts -> texts.contains("Mâcon - canton 2"));

        // a town of one part is followed at once
        follow(main, "Charn", "Charnay-lès-Mâcon (71850)");
        untilTop(main, "ElectionNotificationFragment");
        untilShown(main, texts -> texts.contains("Mâcon - canton 2") && texts.contains("Charnay-lès-Mâcon (71850)"));
        // Keys are collected in the repository's order, so the expected list also checks that the
        // part comes before the town added after it.
        List<String> keys = new ArrayList<>();
        for (ElectionSubscription subscription : BaseApplication.getApplication().getElectionRepository().getSubscriptionListValue()) {
            assertEquals("municipales-2026", subscription.getElectionKey());
            keys.add(subscription.getKey());
        }
        assertEquals(List.of("71270-2", "71105"), keys);
        // Each followed town or part has a notification tag set to "1"; the part that was shown
        // but not tapped has no tag at all.
        org.json.JSONObject tags = tags();
        assertEquals("1", tags.optString("macon-2"));
        assertEquals("1", tags.optString("charnay-les-macon"));
        assertFalse(tags.has("macon-1"));
    }

    @Test
    public void theFollowedTownsAskForNotificationConsentBeforeAddingAndARemovedTownsAlertsStop() {
        BaseApplication app = BaseApplication.getApplication();
        // Two followed towns are seeded together with matching tags, so the removal below can be
        // checked in both the repository and the tags.
        app.getElectionRepository().saveCityList(List.of(
                new ElectionSubscription("71153", "Le Creusot (71200)", "municipales-2026", List.of("le-creusot")),
                new ElectionSubscription("71310", "Montchanin (71210)", "municipales-2026", List.of("montchanin"))));
        com.onesignal.OneSignal.sendTags(new org.json.JSONObject(java.util.Map.of("le-creusot", "1", "montchanin", "1")));
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        // Settings are opened only once the global configuration has loaded.
        Backend.until(() -> app.getGlobalConfigurationRepository().getValue() != null);
        openSettings(main);
        click(main, "Alertes élections");
        untilTop(main, "ElectionNotificationFragment");
        untilShown(main, texts -> texts.contains("Le Creusot (71200)") && texts.contains("Montchanin (71210)"));
        Fragment towns = top(main);

        // no consent to notifications yet: adding asks for it first
        Backend.consentReady();
        assertFalse(com.e_i.presse.SessionData.getUserAuthorisation().isBatchAuthorised());
        towns.requireView().findViewById(R.id.add_city_button).performClick();
        // The consent question is looked up in the towns fragment's child fragment manager under
        // the tag "rgpd", not in the activity's.
        Backend.until(() -> towns.getChildFragmentManager().findFragmentByTag("rgpd") != null);
        Dialog ask = ((DialogFragment) towns.getChildFragmentManager().findFragmentByTag("rgpd")).getDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting grants batch authorisation and leaves the followed towns on top; only a second
        // tap on add opens the search.
        Backend.until(() -> com.e_i.presse.SessionData.getUserAuthorisation().isBatchAuthorised());
        assertEquals("ElectionNotificationFragment", top(main).getClass().getSimpleName());
        towns.requireView().findViewById(R.id.add_city_button).performClick();
        untilTop(main, "ElectionTownSearchFragment");
        main.onBackPressed();
        untilTop(main, "ElectionNotificationFragment");

        // removing a town
        View row = find(top(main).requireView(), "Le Creusot (71200)");
        while (row.findViewById(R.id.delete_button) == null) row = (View) row.getParent();
        row.findViewById(R.id.delete_button).performClick();
        untilShown(main, texts -> !texts.contains("Le Creusot (71200)") && texts.contains("Montchanin (71210)"));
        // After deletion, one subscription is left and its tag is still "1", while the removed
        // town's tag is gone.
        assertEquals(1, app.getElectionRepository().getSubscriptionListValue().size());
        org.json.JSONObject tags = tags();
        assertFalse(tags.has("le-creusot"));
        assertEquals("1", tags.optString("montchanin"));
    }

    /** The tags the device has at the notification service. */
    private static org.json.JSONObject tags() {
        // A one-element array gives the callback a slot it can write to; getTags answers through
        // the callback, so the result is awaited until the slot is filled.
        org.json.JSONObject[] tags = new org.json.JSONObject[1];
        com.onesignal.OneSignal.getTags(t -> tags[0] = t);
        Backend.until(() -> tags[0] != null);
        return tags[0];
    }

    /** From the followed towns: add, type the name, tap the town found. */
    private static void follow(MainActivity main, String typed, String found) {
        // Expects the followed-towns screen on top; typing the name fills the search results that
        // the found label is then tapped in.
        top(main).requireView().findViewById(R.id.add_city_button).performClick();
        untilTop(main, "ElectionTownSearchFragment");
        ((EditText) top(main).requireView().findViewById(R.id.search_edittext)).setText(typed);
        untilShown(main, texts -> texts.contains(found));
        click(main, found);
    }

    @Test
    public void theResultsPageShowsTheSitesResultsAndAnotherSitesLinksOpenOutside() {
        String results = ApplicationData.getWebsiteBaseUrl() + "/elections/resultats";
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://elections?url=" + results))).get();
        untilTop(main, "ElectionResultFragment");
        Backend.until(() -> loaded(main, R.id.webview) != null);
        WebView page = top(main).requireView().findViewById(R.id.webview);
        // The loaded URL must be the results page followed by "?target=app"; the assertion message
        // shows the URL actually loaded.
        assertTrue(loaded(main, R.id.webview), loaded(main, R.id.webview).startsWith(results + "?target=app"));
        untilShown(main, texts -> texts.contains("Municipales 2026"));

        // another site's page opens outside
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Calls the web view client directly with another site's address; the app must start an
        // outside activity carrying that same address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/bureaux-de-vote");
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.example.org/bureaux-de-vote", outside.getDataString());
    }

    @Test
    public void theElectionPopupIsShownOncePerCampaignAndNotToWhoFollowsATown() {
        BaseApplication app = BaseApplication.getApplication();
        // a popup of an earlier campaign was seen: this campaign's popup is shown, once
        app.getElectionRepository().storeDisplayingOfElectionPopUp("municipales-2026-tour1");
        ActivityController<MainActivity> first = launchOnboarded(launcher());
        dialog(first.get(), "election");
        // The first activity is destroyed before the next launch; the current campaign's popup,
        // now seen, is not shown again.
        first.pause().stop().destroy();
        assertFalse(electionPopupAtLaunch());
        // a reader who follows a town is not asked again, even for a new campaign
        app.getElectionRepository().storeDisplayingOfElectionPopUp("municipales-2026-tour1");
        app.getElectionRepository().saveCityList(List.of(new ElectionSubscription("71153", "Le Creusot (71200)", "municipales-2026", List.of("le-creusot"))));
        assertFalse(electionPopupAtLaunch());
    }

    private static boolean electionPopupAtLaunch() {
        // Launches a fresh activity, waits for the front page and the global configuration, then
        // gives the popup half a second to appear before checking its tag.
        ActivityController<MainActivity> controller = launchOnboarded(launcher());
        MainActivity main = controller.get();
        untilShown(main, texts -> texts.contains("À la une"));
        Backend.until(() -> BaseApplication.getApplication().getGlobalConfigurationRepository().getValue() != null);
        idle(500);
        boolean shown = main.getSupportFragmentManager().findFragmentByTag("election") != null;
        // The activity is torn down before returning, so the caller's next launch starts from a
        // new activity.
        controller.pause().stop().destroy();
        return shown;
    }

    // ------------------------------------------------------------------ leisure events

    @Test
    public void leisureEventsAreSearchedByCategoryPlaceAndDatesAndOpenInPagedDetails() {
        org.robolectric.android.controller.ActivityController<MainActivity> launched = launchOnboarded(launcher());
        MainActivity main = launched.get();
        openMenuItem(main, "Sortir");
        untilTop(main, "PsoSearchFragment");
        untilShown(main, texts -> texts.contains("Concert de Noël à la cathédrale") && texts.contains("Marché de Noël de Chalon"));

        View form = top(main).requireView().findViewById(R.id.pso_search_form);
        android.widget.Spinner category = form.findViewById(R.id.sp_category);
        // Waits until the category spinner holds more than one entry before looking for
        // "Concerts".
        Backend.until(() -> category.getAdapter() != null && category.getAdapter().getCount() > 1);
        // Selects the entry whose text equals "Concerts"; if none matches, the selection is left
        // as it was.
        for (int i = 0; i < category.getAdapter().getCount(); i++) {
            if (category.getAdapter().getItem(i).toString().equals("Concerts")) category.setSelection(i);
        }
        EditText where = form.findViewById(R.id.et_where);
        where.requestFocus();
        where.setText("Mâc");
        // A one-element holder lets the wait condition keep the suggestion view it found, which is
        // clicked afterwards.
        View[] suggestion = new View[1];
        Backend.until(() -> (suggestion[0] = popupText("Mâcon")) != null);
        suggestion[0].performClick();
        pickDate(form.findViewById(R.id.et_start_date), day("2026-12-19"));
        pickDate(form.findViewById(R.id.et_end_date), day("2026-12-21"));
        form.findViewById(R.id.iv_search).performClick();
        String none = "Aucun événement ne correspond à votre recherche.";
        // With category, place and dates set, only the cathedral concert remains; the jazz evening
        // and the Chalon market are filtered out.
        untilShown(main, texts -> texts.contains("Concert de Noël à la cathédrale") && !texts.contains("Soirée jazz au théâtre")
                && !texts.contains("Marché de Noël de Chalon") && !texts.contains(none));
        // a search with no match says so
        EditText keyword = form.findViewById(R.id.et_keyword);
        // A keyword matching no event must show the no-result message and no event.
        keyword.setText("Zzz");
        form.findViewById(R.id.iv_search).performClick();
        untilShown(main, texts -> texts.contains(none) && !texts.contains("Concert de Noël à la cathédrale"));
        // The keyword is cleared so the searches below are not filtered by it.
        keyword.setText(null);

        // without dates, the two concerts of Mâcon; the second one's page, then the first one's
        form.findViewById(R.id.iv_start_date_reset).performClick();
        form.findViewById(R.id.iv_end_date_reset).performClick();
        form.findViewById(R.id.iv_search).performClick();
        untilShown(main, texts -> texts.contains("Soirée jazz au théâtre") && texts.contains("Concert de Noël à la cathédrale") && !texts.contains(none));
        click(main, "Soirée jazz au théâtre");
        untilTop(main, "PsoPaginatedDetailFragment");
        untilShown(main, texts -> texts.contains("Un quartet de jazz manouche sur la scène nationale."));
        androidx.viewpager2.widget.ViewPager2 pager = top(main).requireView().findViewById(R.id.detail_viewpager);
        // The paged details hold one page per result of the search, here two.
        assertEquals(2, pager.getAdapter().getItemCount());
        // Moves to the other page, whichever of the two is current.
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0);
        untilShown(main, texts -> texts.contains("Chœurs et orgue pour un programme de chants de Noël."));
        // recreated, as after a rotation, the pages are still there
        MainActivity rotated = launched.recreate().get();
        untilTop(rotated, "PsoPaginatedDetailFragment");
        untilShown(rotated, texts -> texts.contains("Chœurs et orgue pour un programme de chants de Noël."));
        scrollUntilShown(rotated, "Partager");
        click(rotated, "Partager");
        // Sharing starts a chooser whose wrapped intent carries a text beginning with a web
        // address.
        Intent shared = untilStarted(rotated, intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        assertTrue(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    @Test
    public void aDetailsFilterRunsItsSearchInTheSearchScreenItCameFrom() {
        MainActivity main = launchOnboarded(launcher()).get();
        openMenuItem(main, "Sortir");
        untilTop(main, "PsoSearchFragment");
        // The search screen instance is kept to check later that the filter returns to it.
        Fragment search = top(main);
        untilShown(main, texts -> texts.contains("Marché de Noël de Chalon"));
        click(main, "Marché de Noël de Chalon");
        untilTop(main, "PsoPaginatedDetailFragment");
        scrollUntilShown(main, "À Chalon-sur-Saône");
        click(main, "À Chalon-sur-Saône");
        untilTop(main, "PsoSearchFragment");
        // Identity, not equality: the filter must reuse the search screen it came from instead of
        // opening a new one.
        assertTrue(search == top(main));
        // The place filter from the details now shows Chalon events and drops the Mâcon concert.
        untilShown(main, texts -> texts.contains("Marché de Noël de Chalon") && texts.contains("Basket : Élan Chalon - Bourg")
                && !texts.contains("Concert de Noël à la cathédrale"));
    }

    private static void pickDate(View field, java.time.LocalDate date) {
        // Tapping the field opens a DatePickerDialog; the wait holds until that dialog is the
        // latest one and is showing.
        field.performClick();
        Backend.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to 12, hence
        // the minus one: December, month 12, becomes 11.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle after confirming gives the chosen date time to reach the field.
        idle(50);
    }

    /** The text in the popup shown last (a list of suggestions). */
    private static View popupText(String text) {
        // Reads the latest popup window from the application's shadow; it returns null when there
        // is none or it is hidden, so a wait on it keeps polling.
        android.widget.PopupWindow popup = shadowOf(BaseApplication.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? find(popup.getContentView(), text) : null;
    }

    // ------------------------------------------------------------------ obituaries

    @Test
    public void theEditionsObituariesOpenInAWebViewOnTheObituarySite() {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        // The obituary link sits further down the front page, so the lists are scrolled until it
        // shows.
        scrollUntilShown(main, "Consulter les avis de décès");
        click(main, "Consulter les avis de décès");
        untilTop(main, "LibraMemoriaTabFragment");
        Backend.until(() -> loaded(main, R.id.web_view) != null);
        WebView page = top(main).requireView().findViewById(R.id.web_view);
        // The web view first loads the obituary page of the reader's edition.
        assertEquals("https://www.libramemoria.com/avis-de-deces/macon/", shadowOf(page).getLastLoadedUrl());

        // a page of the obituary site stays in the web view; an article of the website opens in the app
        WebViewRequest obituary = new WebViewRequest("https://www.libramemoria.com/avis-de-deces/macon/jean-dupont");
        // Returning true means the client handles the link itself; it loads the obituary page in
        // the same web view, as the last loaded URL confirms.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, obituary));
        assertEquals(obituary.getUrl().toString(), shadowOf(page).getLastLoadedUrl());
        // A link to an article of the website leaves the web view and opens the article detail
        // screen inside the app.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                new WebViewRequest(ApplicationData.getWebsiteBaseUrl() + "/edition-macon/2026/12/17/le-marche-de-noel-attire-des"));
        untilTop(main, "ContentDetailHolderFragment");
    }

    /** A link tapped in a web view. */
    private static final class WebViewRequest implements android.webkit.WebResourceRequest {
        /**
         * Minimal request passed to shouldOverrideUrlLoading: a main-frame GET from a user
         * gesture, not a redirect, with no headers.
         */
        private final Uri url;

        WebViewRequest(String url) {
            this.url = Uri.parse(url);
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void eachSettingOpensItsScreen() {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        Backend.until(() -> BaseApplication.getApplication().getGlobalConfigurationRepository().getValue() != null);
        openSettings(main);
        // Each pair holds a settings label and the simple class name of the screen it must open.
        String[][] items = {
                {"Notifications", "NotificationSettingsFragment"},
                {"Choix de la une", "FrontPageSelectionFragment"},
                {"Affichage", "DisplaySettingsFragment"},
                {"Historique de lecture", "HistorySettingsFragment"},
                {"Édition favorite", "FavoriteEditionSelectionFragment"},
                {"Restaurer mes achats", "InAppPurchaseRestorationFragment"},
                {"Alertes élections", "ElectionNotificationFragment"},
                {"Conditions générales d’utilisation", "CguFragment"},
        };
        for (String[] item : items) {
            click(main, item[0]);
            // A failed wait is rethrown with the label as message, so the failure names the
            // setting whose screen did not open.
            try {
                untilTop(main, item[1]);
            } catch (AssertionError e) {
                throw new AssertionError(item[0], e);
            }
            // Back must return to the settings list before the next label is tapped.
            main.onBackPressed();
            untilTop(main, "SettingsFragment");
        }
        // Privacy opens a dialog instead of a screen, so its text is looked for in the latest
        // dialog's window.
        click(main, "Confidentialité");
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Paramètres de confidentialité"));
    }

    @Test
    public void settingsChangesAreKept() {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        openSettings(main);
        // reading history off
        click(main, "Historique de lecture");
        untilTop(main, "HistorySettingsFragment");
        ((CompoundButton) top(main).requireView().findViewById(R.id.history_switch)).setChecked(false);
        top(main).requireView().findViewById(R.id.validate_button).performClick();
        untilTop(main, "SettingsFragment");
        click(main, "Historique de lecture");
        untilTop(main, "HistorySettingsFragment");
        assertFalse(((CompoundButton) top(main).requireView().findViewById(R.id.history_switch)).isChecked());
        main.onBackPressed();
        untilTop(main, "SettingsFragment");
        // a larger text
        click(main, "Affichage");
        untilTop(main, "DisplaySettingsFragment");
        android.widget.SeekBar zoom = top(main).requireView().findViewById(R.id.display_settings_zoom_seekbar);
        // The largest zoom is the seek bar's maximum, which the reopened screen must show again.
        int larger = zoom.getMax();
        zoom.setProgress(larger);
        top(main).requireView().findViewById(R.id.display_settings_validate).performClick();
        untilTop(main, "SettingsFragment");
        click(main, "Affichage");
        untilTop(main, "DisplaySettingsFragment");
        android.widget.SeekBar shown = top(main).requireView().findViewById(R.id.display_settings_zoom_seekbar);
        // The reopened bar's progress is polled until it equals the saved maximum rather than read
        // once.
        Backend.until(() -> shown.getProgress() == larger);
        main.onBackPressed();
        untilTop(main, "SettingsFragment");
        // notifications on, with the sport channel
        shadowOf(BaseApplication.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        consentToAll();
        click(main, "Notifications");
        untilTop(main, "NotificationSettingsFragment");
        View notifications = top(main).requireView();
        // Waits until the channel rows have been added before using the main switch.
        Backend.until(() -> ((ViewGroup) notifications.findViewById(R.id.custom_channels_layout)).getChildCount() > 0);
        ((CompoundButton) notifications.findViewById(R.id.main_notification_switch)).setChecked(true);
        untilShown(main, texts -> texts.contains("Sport"));
        ((CompoundButton) find(notifications, "Sport")).setChecked(true);
        // Leaves with back, without any validate button; the switches must still be on when the
        // screen is reopened.
        main.onBackPressed();
        untilTop(main, "SettingsFragment");
        click(main, "Notifications");
        untilTop(main, "NotificationSettingsFragment");
        untilShown(main, texts -> texts.contains("Sport"));
        assertTrue(((CompoundButton) top(main).requireView().findViewById(R.id.main_notification_switch)).isChecked());
        assertTrue(((CompoundButton) find(top(main).requireView(), "Sport")).isChecked());
        // Only the sport channel was turned on, so the edition channel stays off.
        assertFalse(((CompoundButton) find(top(main).requireView(), "Édition de Mâcon")).isChecked());
        main.onBackPressed();
        untilTop(main, "SettingsFragment");
        // another front page
        click(main, "Choix de la une");
        untilTop(main, "FrontPageSelectionFragment");
        untilShown(main, texts -> texts.contains("Le Creusot"));
        click(main, "Le Creusot");
        top(main).requireView().findViewById(R.id.front_page_finish_button).performClick();
        // The chosen front page is checked in the layout repository's selected home title.
        Backend.until(() -> "Le Creusot".equals(BaseApplication.getApplication().getScreenLayoutRepository().getSelectedHomeValue().getTitle()));
    }

    private static void openSettings(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        untilTop(main, "BurgerMenuFragment");
        click(main, "Réglages");
        untilTop(main, "SettingsFragment");
    }

    // ------------------------------------------------------------------ rating

    @Test
    public void aFourthLaunchAsksWhetherTheReaderLikesTheAppAfterADetailThenOffersTheStore() {
        // Three earlier launches are stored, making this launch the fourth.
        launchedEarlier(3);
        MainActivity main = launchOnboarded(launcher()).get();
        leaveADetail(main);
        DialogFragment appreciate = dialog(main, "appreciate");
        appreciate.requireView().findViewById(R.id.like_app_button).performClick();
        DialogFragment rate = dialog(main, "rate");
        rate.requireView().findViewById(R.id.rate_app_button).performClick();
        // Skips started intents until the first view intent, which must point at the store page
        // for the application id.
        Intent store = shadowOf(main).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().contains(ApplicationData.getApplicationId()));
    }

    @Test
    public void theRatingQuestionComesBackAWeekAfterRemindLaterAndADislikeAsksWhy() {
        BaseApplication app = BaseApplication.getApplication();
        launchedEarlier(3);
        ActivityController<MainActivity> controller = launchOnboarded(launcher());
        MainActivity main = controller.get();
        leaveADetail(main);
        // Remind later records the campaign and the date it was asked.
        dialog(main, "appreciate").requireView().findViewById(R.id.remind_later_button).performClick();
        RateCampaign campaign = app.getRateRepository().loadLastCampaign();
        assertEquals("note-2026-12", campaign.getCampaignId());
        assertNotNull(campaign.getAskingDate());
        // not again within the week
        leaveADetail(main);
        idle(300);
        assertNull(shownDialog(main, "appreciate"));
        controller.pause().stop().destroy();

        // eight days later
        campaign.setAskingDate(new Date(System.currentTimeMillis() - 8 * DAY));
        app.getRateRepository().saveCampaign(campaign);
        MainActivity later = launchOnboarded(launcher()).get();
        leaveADetail(later);
        dialog(later, "appreciate").requireView().findViewById(R.id.dont_like_app_button).performClick();
        // Answering that the app is disliked clears the asking date, then asks why.
        assertNull(app.getRateRepository().loadLastCampaign().getAskingDate());
        DialogFragment why = dialog(later, "dont_appreciate_app");
        ((CompoundButton) why.requireView().findViewById(R.id.ad_option_checkbox)).setChecked(true);
        why.requireView().findViewById(R.id.send_button).performClick();
        // Sending the reason closes that dialog.
        Backend.until(() -> shownDialog(later, "dont_appreciate_app") == null);
    }

    static void launchedEarlier(int launches) {
        long now = System.currentTimeMillis();
        // Stores one launch per day back, for launches = 3 at one, two and three days ago, each
        // passed with a date fourteen days back.
        for (int i = 1; i <= launches; i++) {
            BaseApplication.getApplication().getRateRepository().saveLaunchDate(new LaunchDateEntity(new Date(now - i * DAY)), new Date(now - 14 * DAY));
        }
        // Waits until the number of launches counted since fourteen days ago reaches at least the
        // number stored.
        Backend.await(BaseApplication.getApplication().getRateRepository().getNumberOfLaunch(new Date(now - 14 * DAY)), n -> n != null && n >= launches);
    }

    /** Opens an article of the front page, then comes back. */
    private static void leaveADetail(MainActivity main) {
        String title = "Basket : l'Élan Chalon s'impose au bout du suspense";
        // Titles are matched by their start, since the shown text may hold more after the title.
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith(title)));
        click(main, title);
        // The article opens in the paged detail screen and back returns to the front page's
        // screen.
        untilTop(main, "PaginatedContentDetailFragment");
        main.onBackPressed();
        untilTop(main, "MenuContentFragment");
    }

    // ------------------------------------------------------------------ qualification mode

    @Test
    public void theHiddenTapSequenceOnTheBottomBarSwitchesTheQualificationModeOnAndOff() {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une"));
        // The qualification mode must be available to the app while not yet on: unset or false.
        assertTrue(ApplicationData.qualificationModeEnabled());
        assertTrue(QualificationModeHelper.INSTANCE.getQualificationMode() == null || !QualificationModeHelper.INSTANCE.getQualificationMode());
        // The tap sequence shows a dialog with this title; accepting it turns the mode on.
        tapSequence(main, "Mode qualification activé");
        assertEquals(Boolean.TRUE, QualificationModeHelper.INSTANCE.getQualificationMode());
        // the next article comes from the qualification servers (the stand-in answers them from the same data)
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith("Basket : l'Élan Chalon s'impose au bout du suspense")));
        click(main, "Basket : l'Élan Chalon s'impose au bout du suspense");
        // Waits until the article's web view was given data whose base URL lies under the
        // qualification servers.
        Backend.until(() -> {
            WebView page = top(main) == null || top(main).getView() == null ? null : top(main).getView().findViewById(R.id.webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.contains("/qualif/www/");
        });
        main.onBackPressed();
        tapSequence(main, "Mode qualification désactivé");
        // Tapping the sequence again turns the mode off and the web service base URL no longer
        // points at the qualification servers.
        assertEquals(Boolean.FALSE, QualificationModeHelper.INSTANCE.getQualificationMode());
        assertFalse(ApplicationData.getJsonWebserviceBaseUrl().contains("/qualif/"));
        // another order does nothing
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        // The same items in another order: timeline, home, home, timeline, home. After a short
        // idle, no qualification dialog may be showing.
        for (int id : new int[]{R.id.timeline, R.id.home, R.id.home, R.id.timeline, R.id.home}) bar.setSelectedItemId(id);
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Mode qualification")));
    }

    private static void tapSequence(MainActivity main, String title) {
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        // Home is selected first so the sequence always starts from the same item.
        bar.setSelectedItemId(R.id.home);
        // The sequence is home, home, timeline, timeline, home; the dialog carrying the given
        // title must then show.
        for (int id : new int[]{R.id.home, R.id.home, R.id.timeline, R.id.timeline, R.id.home}) bar.setSelectedItemId(id);
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    // ------------------------------------------------------------------ helpers

    /** The reader accepts every purpose and vendor of the consent notice. */
    private static void consentToAll() {
        // Consent is made ready, every purpose and vendor accepted, then both batch and
        // notification tracking authorisations are awaited.
        Backend.consentReady();
        DidomiHelper.INSTANCE.authorizeAll();
        Backend.until(() -> com.e_i.presse.SessionData.getUserAuthorisation().isBatchAuthorised()
                && com.e_i.presse.SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
    }

    /** The URL the web view of the screen on top was given last. */
    private static String loaded(MainActivity main, int webViewId) {
        // Reads the last URL the shadow of that web view was asked to load; it is null until a
        // load happens, which callers wait on.
        return shadowOf((WebView) top(main).requireView().findViewById(webViewId)).getLastLoadedUrl();
    }

    private static void untilTop(MainActivity main, String screen) {
        // Compares the simple class name of the top fragment with the expected one; the second
        // argument gives the list of current fragments as the failure message.
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(screen),
                () -> String.valueOf(main.getSupportFragmentManager().getFragments()));
    }

    /** The dialog fragment shown with the tag, once it is. */
    private static DialogFragment dialog(MainActivity main, String tag) {
        // Waits until the tagged dialog is showing, then looks it up again to return it.
        Backend.until(() -> shownDialog(main, tag) != null, () -> String.valueOf(main.getSupportFragmentManager().getFragments()));
        return shownDialog(main, tag);
    }

    private static DialogFragment shownDialog(MainActivity main, String tag) {
        // Returns the fragment only if it is a dialog fragment with a view and a showing dialog;
        // any other case gives null.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.getView() != null && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() ? (DialogFragment) fragment : null;
    }

    private static void openMenuItem(MainActivity main, String item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        untilTop(main, "BurgerMenuFragment");
        scrollUntilShown(main, item);
        click(main, item);
    }

    /** Scrolls the lists of the screen until the text shows. */
    private static void scrollUntilShown(Activity activity, String text) {
        // Each poll looks for the text, and if it is missing scrolls every visible list that can
        // go further down by half its height, then looks again.
        Backend.until(() -> {
            if (find(activity.getWindow().getDecorView(), text) != null) return true;
            for (RecyclerView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
                if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            }
            return find(activity.getWindow().getDecorView(), text) != null;
        }, () -> String.valueOf(texts(activity.getWindow().getDecorView())));
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        // Views that are not visible are skipped with all their children, so hidden lists are
        // never scrolled.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            // Walks every child recursively, adding each RecyclerView found to the same list it
            // returns.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void idle(long millis) {
        // Sets a wall-clock deadline and polls until it is passed; idle(500) ends once the time
        // exceeds the start plus 500 ms.
        long end = System.currentTimeMillis() + millis;
        Backend.until(() -> System.currentTimeMillis() > end);
    }
}
