/*
 * Starts MainActivity the way the launcher does, on a fixed 411 by 891 dp xxhdpi screen, and
 * checks what a reader meets. This covers the first and later starts, the update screen, the
 * consent notice, deep links, tabs, article detail, login and account creation, search, kiosk,
 * towns, My news, Chartbeat tagging, and OneSignal and Batch push notifications. Each test builds
 * activities through the FromTheStart helpers and waits with Backend.until or untilShown, because
 * content arrives asynchronously. Screens are identified by the simple class name of the top
 * fragment, or of nested fragments found in a printed fragment tree. Each test that signs in also
 * signs out, so the session flag does not leak into the next one.
 */
package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.view.checkversion.CheckVersionActivity;
import com.e_i.presse.view.home.MainActivity;
import com.e_i.presse.view.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The jobs from the start: MainActivity launched as the start command launches it, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest extends FromTheStart {

    @Test
    public void firstLaunchAsksForAFrontPageAndTheNotificationsOnce() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = build(MainActivity.class, launcher());
        MainActivity main = controller.get();
        // MainActivity and its front page (no edition chosen yet) both start the onboarding, with the same intent
        Predicate<Intent> onBoardingStart = started -> started.getComponent() != null && started.getComponent().getClassName().equals(OnBoardingActivity.class.getName());
        Intent first = untilStarted(main, onBoardingStart);
        // Both onboarding starts are captured in order; the second is later used to prove a
        // duplicate closes at once.
        Intent second = untilStarted(main, onBoardingStart);
        controller.pause().stop();
        OnBoardingActivity onBoarding = build(OnBoardingActivity.class, first).get();
        // the second start, while the first onboarding is open or once it is done, closes at once
        assertTrue(build(OnBoardingActivity.class, second).get().isFinishing());
        untilShown(onBoarding, texts -> texts.contains("Mâcon") && texts.contains("Le Creusot"));
        click(onBoarding, "Mâcon");
        click(onBoarding, "Terminer");
        untilShown(onBoarding, texts -> texts.contains("Valider"));
        click(onBoarding, "Valider");
        assertTrue(onBoarding.isFinishing());
        // The same duplicate still finishes after the first onboarding is done, so it cannot show
        // the steps again.
        assertTrue(build(OnBoardingActivity.class, second).get().isFinishing());
        controller.restart().resume();
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith("Direct : intempéries, la Saône sous surveillance")));
        // Drains the intents MainActivity started after resuming; none of them may start
        // onboarding again.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) assertFalse(onBoardingStart.test(started));
    }

    @Test
    public void laterLaunchShowsTheEditionsFrontPage() {
        MainActivity main = launchOnboarded(launcher()).get();
        untilShown(main, texts -> texts.contains("À la une") && texts.stream().anyMatch(t -> t.startsWith("Direct : intempéries, la Saône sous surveillance")));
    }

    @Test
    public void olderVersionGetsTheOptionalUpdate() {
        MainActivity main = launchOnboarded(launcher()).get();
        // Peeks before getting, so the wait does not consume the intent it waits for.
        Backend.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckVersionActivity.class.getName(), next.getComponent().getClassName());
        CheckVersionActivity check = build(CheckVersionActivity.class, next).get();
        // A visible cancel button marks the optional update: the reader may go on.
        assertEquals(View.VISIBLE, check.findViewById(com.e_i.presse.R.id.cancel_button).getVisibility());
        // a version below the minimum is outdated: the screen offers no way out
        com.e_i.presse.businessmodel.ApplicationVersionState outdated = Backend.await(
                BaseApplication.getApplication().getApplicationVersionRepository().getApplicationVersionState("4.9.0", "15"),
                r -> r != null && r.isFinal()).getData();
        assertEquals(com.e_i.presse.businessmodel.ApplicationVersionState.State.OUTDATED, outdated.getState());
        // The blocking screen is built directly with the state passed in the state extra, as the
        // app passes it.
        CheckVersionActivity blocking = Robolectric.buildActivity(CheckVersionActivity.class,
                new Intent(BaseApplication.getApplication(), CheckVersionActivity.class).putExtra("state", outdated)).setup().get();
        assertEquals(View.GONE, blocking.findViewById(com.e_i.presse.R.id.cancel_button).getVisibility());
    }

    @Test
    public void theConsentNoticeIsShownAndTheAppFollowsTheChoice() {
        MainActivity main = launchOnboarded(launcher()).get();
        android.app.Dialog[] found = new android.app.Dialog[1];
        Backend.until(() -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Vos choix de confidentialité")) found[0] = dialog;
            }
            return found[0] != null;
        });
        android.app.Dialog notice = found[0];
        assertTrue(!SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        ((android.app.AlertDialog) notice).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> SessionData.getUserAuthorisation().isGoogleAdsAuthorised() && SessionData.getUserAuthorisation().isXitiAuthorised());
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        String[][] cases = {
                {"presse://settings", "SettingsFragment"},
                {"presse://mes-articles-a-lire-plus-tard", "ReadLaterFragment"},
                {"presse://account/connect", "ConnectionFragment"},
                {"presse://account/create", "ConnectionFragment"},
                {"presse://settings/notifications", "NotificationSettingsFragment"},
                {"presse://settings/displaying", "DisplaySettingsFragment"},
                {"presse://content/list?cmsUrl=/edition-macon", "PortalWithToolbarFragment"},
                {"presse://elections?url=" + com.e_i.presse.ApplicationData.getWebsiteBaseUrl() + "/elections/resultats", "ElectionResultFragment"},
                {"presse://purchase", "InAppPurchaseFragment"},
                {"presse://customerarea/newsletters", "UserProfileDetailFragment"},
                {"presse://home", "MenuContentFragment"},
        };
        for (String[] c : cases) {
            // Each deep link gets its own activity, destroyed after the check, so earlier screens
            // cannot be mistaken for the new one.
            org.robolectric.android.controller.ActivityController<MainActivity> controller = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            MainActivity main = controller.get();
            try {
                Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(c[1]));
            } catch (AssertionError e) {
                // Rethrown with the deep link and the fragments actually present, to show which
                // case failed and where it ended.
                throw new AssertionError(c[0] + " shows " + main.getSupportFragmentManager().getFragments(), e);
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void eachTabShowsItsScreenAndTheTimelineBadgeCountsTheNewItems() {
        MainActivity main = launchOnboarded(launcher()).get();
        com.google.android.material.bottomnavigation.BottomNavigationView bar = main.findViewById(com.e_i.presse.R.id.bottom_navigation);
        // The text after the En continu label is its badge, so "2" means two new timeline items.
        untilShown(main, texts -> "2".equals(afterLabel(texts, "En continu")));
        // Each row holds a tab id, the screen it must show and a text that proves the screen's
        // content loaded. Home comes last so the test ends back on it.
        Object[][] tabs = {
                {com.e_i.presse.R.id.timeline, "TimelineFragment", "MÂCON - En direct : le conseil municipal vote le budget"},
                {com.e_i.presse.R.id.mynews, "MyNewsFragment", "Composez Mon journal : touchez l’étoile d’une rubrique pour y retrouver ses articles."},
                {com.e_i.presse.R.id.kiosk, "KioskTabFragment", "Le quotidien"},
                {com.e_i.presse.R.id.menu, "BurgerMenuFragment", "Nos éditions"},
                {com.e_i.presse.R.id.home, "MenuContentFragment", "À la une"},
        };
        for (Object[] tab : tabs) {
            bar.setSelectedItemId((Integer) tab[0]);
            try {
                Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(tab[1]));
            } catch (AssertionError e) {
                throw new AssertionError(tab[1] + ": " + main.getSupportFragmentManager().getFragments(), e);
            }
            untilShown(main, texts -> texts.contains((String) tab[2]));
        }
        // seen: the timeline badge is gone
        untilShown(main, texts -> "Mon journal".equals(afterLabel(texts, "En continu")));
    }

    @Test
    public void aContentOpensInTheDetailPager() {
        MainActivity main = launchOnboarded(launcher()).get();
        String title = "Basket : l'Élan Chalon s'impose au bout du suspense";
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith(title)));
        click(main, title);
        try {
            Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("PaginatedContentDetailFragment"));
        } catch (AssertionError e) {
            throw new AssertionError(String.valueOf(main.getSupportFragmentManager().getFragments()), e);
        }
    }

    @Test
    public void loginRefusesAWrongPasswordThenConnectsTheSubscriber() {
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://account/connect"))).get();
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("ConnectionFragment"));
        View screen = top(main).requireView();
        android.widget.EditText email = screen.findViewById(com.e_i.presse.R.id.email_edittext);
        android.widget.EditText password = screen.findViewById(com.e_i.presse.R.id.password_edittext);
        email.setText("abonne@example.org");
        password.setText("faux");
        screen.findViewById(com.e_i.presse.R.id.connection_button).performClick();
        // a wrong password clears the field and keeps the reader signed out
        Backend.until(() -> password.getText().length() == 0);
        assertTrue(!SessionData.isUserAuthenticated());
        password.setText("abonne2026");
        screen.findViewById(com.e_i.presse.R.id.connection_button).performClick();
        Backend.until(() -> SessionData.isUserAuthenticated() && BaseApplication.getApplication().getUserRepository().getCurrentUserValue() != null);
        // Logout is started without waiting for its result; the next line waits for the session
        // flag instead.
        BaseApplication.getApplication().getUserRepository().logoutUser();
        Backend.until(() -> !SessionData.isUserAuthenticated());
    }

    @Test
    public void searchListsTheMatchingContents() {
        MainActivity main = launchOnboarded(launcher()).get();
        main.userHasClickedOnSearchButton();
        // The search is shown in a dialog, so the newest dialog is taken once one exists.
        Backend.until(() -> ShadowDialogHolder.latest() != null);
        android.app.Dialog dialog = ShadowDialogHolder.latest();
        android.widget.EditText query = findEditText(dialog.getWindow().getDecorView());
        query.setText("maire");
        // The search is sent through the keyboard's search action, as from the on-screen keyboard.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("SearchFragment"));
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.contains("Podcast : le maire répond")));
    }

    /**
     * Returns the first EditText found depth first. Unlike the other view searches, it does not
     * skip hidden views.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Dialogs shown with a DialogFragment. */
    static final class ShadowDialogHolder {
        /**
         * Returns the most recently shown dialog as Robolectric records it, or null if none has
         * been shown.
         */
        static android.app.Dialog latest() {
            return org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
    }

    @Test
    public void kioskTabShowsTheEditionsByUniverse() {
        MainActivity main = launchOnboarded(launcher()).get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(com.e_i.presse.R.id.bottom_navigation))
                .setSelectedItemId(com.e_i.presse.R.id.kiosk);
        untilShown(main, texts -> texts.contains("Le quotidien") && texts.contains("Les magazines"));
    }

    @Test
    public void aPushShowsItsNotificationWhoseReadLaterActionAddsTheContent() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        launchOnboarded(launcher());
        // The permission is granted only after the launch and before the push, so the notification
        // can be posted.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        org.json.JSONObject data = new org.json.JSONObject()
                .put("key", "c001").put("cmsUrl", "/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a");
        // The push carries its text in alert and its payload in custom: i is the push id and a
        // holds the app data with the content key and CMS path.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "Le pont Saint-Laurent rouvre")
                .putExtra("custom", new org.json.JSONObject().put("i", "push-1").put("a", data).toString());
        new com.onesignal.FCMBroadcastReceiver().onReceive(app, push);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Backend.until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Le pont Saint-Laurent rouvre", shadowOf(notification).getContentText().toString());
        assertEquals(1, notification.actions.length);
        // Sending the single action's PendingIntent must add the content, so the read-later count
        // becomes 1.
        notification.actions[0].actionIntent.send();
        Backend.until(() -> app.getReadLaterHelper().getNumberOfReadLater().getValue() != null
                && app.getReadLaterHelper().getNumberOfReadLater().getValue() == 1);
        // a second push leaves the first notification opening with its own title
        new com.onesignal.FCMBroadcastReceiver().onReceive(app, new Intent(push).putExtra("alert", "Le marché de Noël ouvre")
                .putExtra("custom", new org.json.JSONObject().put("i", "push-2").put("a", new org.json.JSONObject()).toString()));
        Backend.until(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "Le marché de Noël ouvre".equals(shadowOf(n).getContentText().toString())));
        // The first notification's content intent must keep its own title extra. Matching
        // PendingIntents can share extras, and a shared one would now carry the second title.
        assertEquals("Le pont Saint-Laurent rouvre", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_title"));
    }

    /** The type of the detail screen a content deep link ends on. */
    private static String detailScreenOf(String cmsUrl) {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/detail?cmsUrl=" + cmsUrl)));
        MainActivity main = controller.get();
        String[] found = new String[1];
        Backend.until(() -> {
            String tree = tree(main.getSupportFragmentManager(), "");
            for (String name : new String[]{"RestrictedDetailFragment", "ArticleDetailFragment"}) {
                // Requires a leading space and a line end. The name must be a whole line at a
                // nested indent, so "  ArticleDetailFragment\n" matches while a longer class name
                // that ends the same way does not.
                if (tree.contains(" " + name + "\n")) found[0] = name;
            }
            return found[0] != null;
        }, () -> tree(main.getSupportFragmentManager(), ""));
        controller.pause().stop().destroy();
        return found[0];
    }

    /**
     * Prints one simple class name per line, indented two more spaces per level of nesting.
     */
    private static String tree(androidx.fragment.app.FragmentManager manager, String indent) {
        StringBuilder out = new StringBuilder();
        for (Fragment fragment : manager.getFragments()) {
            out.append(indent).append(fragment.getClass().getSimpleName()).append('\n');
            // Only added fragments are descended into; getChildFragmentManager throws on a
            // fragment that is not attached.
            if (fragment.isAdded()) out.append(tree(fragment.getChildFragmentManager(), indent + "  "));
        }
        return out.toString();
    }

    @Test
    public void aPaidArticleIsRestrictedForReadersWithoutRightsAndFullForTheSubscriber() {
        String paid = "/edition-macon/2026/12/17/le-marche-de-noel-attire-des";
        assertEquals("RestrictedDetailFragment", detailScreenOf(paid));
        BaseApplication app = BaseApplication.getApplication();
        Backend.await(app.getUserRepository().connectUser("abonne@example.org", "abonne2026", false, true),
                r -> r != null && r.isFinal());
        try {
            assertEquals("ArticleDetailFragment", detailScreenOf(paid));
        } finally {
            app.getUserRepository().logoutUser();
            Backend.until(() -> !SessionData.isUserAuthenticated());
        }
    }

    @Test
    public void theTownsListNarrowsAsANameIsTyped() {
        MainActivity main = launchOnboarded(launcher()).get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(com.e_i.presse.R.id.bottom_navigation))
                .setSelectedItemId(com.e_i.presse.R.id.menu);
        untilShown(main, texts -> texts.contains("Nos communes"));
        click(main, "Nos communes");
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("CityMenuFragment"));
        untilShown(main, texts -> texts.contains("Le Creusot") && texts.contains("Charnay-lès-Mâcon"));
        // The first EditText of the city screen is its filter; typing part of a name must hide
        // towns that do not match.
        findEditText(top(main).requireView()).setText("charnay");
        untilShown(main, texts -> texts.contains("Charnay-lès-Mâcon") && !texts.contains("Le Creusot"));
    }

    @Test
    public void aStarredSectionFillsMyNews() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/list?cmsUrl=/politique")));
        MainActivity main = controller.get();
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("PortalWithToolbarFragment"));
        View star = top(main).requireView().findViewById(com.e_i.presse.R.id.toolbar_right_button);
        // The star shows only once the screen is ready, so the click waits for it to be visible.
        Backend.until(() -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        Backend.until(() -> BaseApplication.getApplication().getScreenLayoutRepository().getUserCustomPageValue() != null
                && !BaseApplication.getApplication().getScreenLayoutRepository().getUserCustomPageValue().getBlocks().isEmpty());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(com.e_i.presse.R.id.bottom_navigation))
                .setSelectedItemId(com.e_i.presse.R.id.mynews);
        untilShown(main, texts -> texts.contains("Politique") && texts.stream().anyMatch(t -> t.contains("Municipales : une nouvelle liste se déclare")));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity main = launchOnboarded(launcher()).get();
        com.google.android.material.bottomnavigation.BottomNavigationView bar = main.findViewById(com.e_i.presse.R.id.bottom_navigation);
        // Each row holds a menu label, the expected screen and a text from that screen. The
        // Économie text is matched exactly as listed, trailing spaces included.
        String[][] items = {
                {"Vidéos", "MultimediaTabFragment", "Vidéo : les vendanges tardives dans le Mâconnais"},
                {"Économie", "PortalWithToolbarFragment", "Le Creusot. Le Creusot : la forge embauche des apprentis  "},
        };
        for (String[] item : items) {
            // The menu tab is selected again in each round, because the previous item left another
            // screen on top.
            bar.setSelectedItemId(com.e_i.presse.R.id.menu);
            Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("BurgerMenuFragment"));
            untilShown(main, texts -> texts.contains(item[0]));
            // The menu fragment is kept so the wait below requires a different screen on top. A
            // null expected name would accept any new screen.
            Fragment menu = top(main);
            click(main, item[0]);
            try {
                Backend.until(() -> top(main) != null && top(main) != menu
                        && (item[1] == null || top(main).getClass().getSimpleName().equals(item[1])));
            } catch (AssertionError e) {
                throw new AssertionError(item[0] + ": " + main.getSupportFragmentManager().getFragments(), e);
            }
            untilShown(main, texts -> texts.contains(item[2]));
        }
    }

    @Test
    public void screensAreTaggedOnceTheReaderConsents() {
        MainActivity main = launchOnboarded(launcher()).get();
        Backend.consentReady();
        com.e_i.presse.helpers.didomi.DidomiHelper.INSTANCE.authorizeAll();
        Backend.until(() -> com.e_i.presse.helpers.analytics.ChartbeatHelper.INSTANCE.isConsentGiven());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(com.e_i.presse.R.id.bottom_navigation))
                .setSelectedItemId(com.e_i.presse.R.id.kiosk);
        Backend.until(() -> {
            for (com.e_i.presse.helpers.analytics.ChartbeatHelper.TrackedScreen screen : com.e_i.presse.helpers.analytics.ChartbeatHelper.INSTANCE.getTrackedScreens()) {
                // Any tracked screen whose view id contains kiosk counts; the failure message
                // gives how many screens were tracked.
                if (screen.getViewId().contains("kiosk")) return true;
            }
            return false;
        }, () -> String.valueOf(com.e_i.presse.helpers.analytics.ChartbeatHelper.INSTANCE.getTrackedScreens().size()));
    }

    @Test
    public void aBatchPushGoesThroughTheAppsInterceptorAndItsReadLaterActionAddsTheContent() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        // The activity is only built, not launched through onboarding; it is needed to receive the
        // action's intent later.
        org.robolectric.android.controller.ActivityController<MainActivity> main = build(MainActivity.class, launcher());
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Backend.consentReady();
        com.e_i.presse.helpers.didomi.DidomiHelper.INSTANCE.authorizeAll();
        // Batch must be authorised before the push, since that authorisation depends on the
        // consent just given.
        Backend.until(() -> SessionData.getUserAuthorisation().isBatchAuthorised());
        // The com.batch extra marks the intent as a Batch push; content carries the app's JSON
        // with the key, title and CMS path.
        Intent push = new Intent()
                .putExtra("com.batch", "{}")
                .putExtra("title", "Le Creusot")
                .putExtra("msg", "La forge embauche des apprentis")
                .putExtra("content", new org.json.JSONObject().put("key", "c020").put("title", "La forge embauche")
                        .put("url", "/edition-le-creusot/2026/12/17/le-creusot-la-forge-embauche-des").toString());
        com.batch.android.Batch.Push.displayNotification(app, push);
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Backend.until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("La forge embauche des apprentis", shadowOf(notification).getContentText().toString());
        assertEquals(1, notification.actions.length);
        notification.actions[0].actionIntent.send();
        // the action opens the app's single task, which gets the intent as Android delivers it
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Hands the intent to the existing activity through onNewIntent, as Android does for the
        // app's single task.
        main.newIntent(opened);
        Backend.until(() -> app.getReadLaterHelper().getNumberOfReadLater().getValue() != null
                && app.getReadLaterHelper().getNumberOfReadLater().getValue() == 1);
    }


    @Test
    public void anAccountIsCreatedFromTheForm() {
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://account/create"))).get();
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals("ConnectionFragment"));
        View screen = top(main).requireView();
        ((android.widget.RadioButton) screen.findViewById(com.e_i.presse.R.id.account_creation_radiobutton)).setChecked(true);
        ((android.widget.RadioButton) screen.findViewById(com.e_i.presse.R.id.women_radiobutton)).setChecked(true);
        ((TextView) screen.findViewById(com.e_i.presse.R.id.family_name_edittext)).setText("Martin");
        ((TextView) screen.findViewById(com.e_i.presse.R.id.first_name_edittext)).setText("Claire");
        ((TextView) screen.findViewById(com.e_i.presse.R.id.account_creation_email_edittext)).setText("claire.martin@example.org");
        ((TextView) screen.findViewById(com.e_i.presse.R.id.account_creation_password_edittext)).setText("Motdepasse2026!");
        ((android.widget.CheckBox) screen.findViewById(com.e_i.presse.R.id.cgu_checkbox)).setChecked(true);
        screen.findViewById(com.e_i.presse.R.id.create_account_button).performClick();
        try {
            Backend.until(SessionData::isUserAuthenticated);
        } finally {
            // The finally block signs out even when the wait fails, then waits for the flag, so
            // the new session does not leak into the next test.
            BaseApplication.getApplication().getUserRepository().logoutUser();
            Backend.until(() -> !SessionData.isUserAuthenticated());
        }
    }
}
