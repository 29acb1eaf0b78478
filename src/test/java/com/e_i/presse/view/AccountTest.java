package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.view.home.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account, customer area, read later, kiosk and purchase, from the start. */
public class AccountTest extends FromTheStart {

    // ------------------------------------------------------------------ login

    @Test
    public void loginFromTheMenuRefusesEmptyFieldsResetsALostPasswordAndLogsOutForGood() {
        // The controller is kept, not only the activity, so the test can pause, stop and destroy
        // it later and then launch again as a new start.
        org.robolectric.android.controller.ActivityController<MainActivity> first = launchOnboarded(launcher());
        MainActivity main = first.get();
        tab(main, R.id.menu);
        // The menu is filled asynchronously, so the login entry must be rendered before it can be
        // clicked.
        untilShown(main, texts -> texts.contains("Se connecter"));
        click(main, "Se connecter");
        View screen = screen(main, "ConnectionFragment");
        // With both fields empty, the check happens on the device: each input layout gets its own
        // error and the loading view stays hidden, which shows no request was started.
        screen.findViewById(R.id.connection_button).performClick();
        assertEquals("Saisissez votre adresse e-mail", String.valueOf(((TextInputLayout) screen.findViewById(R.id.email_inputlayout)).getError()));
        assertEquals("Saisissez votre mot de passe", String.valueOf(((TextInputLayout) screen.findViewById(R.id.password_inputlayout)).getError()));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());

        click(main, "Mot de passe oublié");
        Dialog lost = dialogShowing("Mot de passe oublié");
        ((EditText) lost.findViewById(R.id.email_edittext)).setText("lecteur@example.org");
        lost.findViewById(R.id.validate_button).performClick();
        // The confirmation appears only after the backend has answered the reset request, hence
        // the wait rather than an immediate assertion.
        untilShown(main, texts -> texts.contains("Un e-mail vous a été envoyé pour changer votre mot de passe."));

        ((EditText) screen.findViewById(R.id.email_edittext)).setText("lecteur@example.org");
        ((EditText) screen.findViewById(R.id.password_edittext)).setText("lecteur2026");
        // From here on a session may exist, so the rest runs inside try/finally to guarantee a
        // logout whatever assertion fails.
        screen.findViewById(R.id.connection_button).performClick();
        try {
            // A login counts as done only when the session is authenticated and the menu fragment
            // is back on top, because the connection screen pops itself after success.
            Backend.until(() -> SessionData.isUserAuthenticated() && isTop(main, "BurgerMenuFragment"));
            // the session is in the system's cookie store too (the customer area's web pages, the next start)
            assertTrue(systemCookies(), systemCookies().matches("(.*; )?IdSes=[^;]+.*"));
            untilShown(main, texts -> texts.contains("Mon compte"));
            click(main, "Mon compte");
            screen(main, "UserProfileFragment");
            untilShown(main, texts -> texts.contains("Se déconnecter"));
            click(main, "Se déconnecter");
            // A logout from the profile screen must both end the session and return to the menu.
            Backend.until(() -> !SessionData.isUserAuthenticated() && isTop(main, "BurgerMenuFragment"));
            untilShown(main, texts -> texts.contains("Se connecter"));
            // The logout also clears the repository's current user and removes the session cookie,
            // so the next start cannot resume the session.
            assertNull(BaseApplication.getApplication().getUserRepository().getCurrentUserValue());
            assertFalse(systemCookies(), systemCookies().matches("(.*; )?IdSes=[^;]+.*"));
            // a new start: not logged in again, the login form without the password
            first.pause().stop().destroy();
            // Static and stored state survives the destroyed activity, so this second launch shows
            // what persists: the remembered e-mail, an empty password field and no session.
            MainActivity again = launchOnboarded(launcher()).get();
            tab(again, R.id.menu);
            untilShown(again, texts -> texts.contains("Se connecter"));
            click(again, "Se connecter");
            View form = screen(again, "ConnectionFragment");
            assertEquals("lecteur@example.org", ((EditText) form.findViewById(R.id.email_edittext)).getText().toString());
            assertEquals("", ((EditText) form.findViewById(R.id.password_edittext)).getText().toString());
            assertFalse(SessionData.isUserAuthenticated());
        } finally {
            // Harmless after the UI logout above, because logOut only calls the backend while a
            // session is still authenticated.
            logOut();
        }
    }

    @Test
    public void theSubscribersLoginReachesThePushSdks() throws Exception {
        launchOnboarded(launcher());
        // The push SDKs only receive attributes once consent is ready and every purpose is
        // authorised, so both flags are awaited before logging in.
        Backend.consentReady();
        com.e_i.presse.helpers.didomi.DidomiHelper.INSTANCE.authorizeAll();
        Backend.until(() -> SessionData.getUserAuthorisation().isBatchAuthorised() && SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
        logIn("abonne@example.org", "abonne2026");
        try {
            // The SDK state is read by reflection from private maps, passing a null instance,
            // because the test has no public getter to inspect what the app sent.
            java.util.Map<?, ?> profile = field(Class.forName("com.batch.android.Batch$Profile"), null, "attributes");
            java.util.Map<?, ?> triggers = field(com.onesignal.OneSignal.class, null, "triggers");
            // The condition needs the profile attribute and both triggers at once; the second
            // supplier renders the two maps so a timed-out wait shows what actually arrived.
            Backend.until(() -> Boolean.TRUE.equals(profile.get("subscription_active")) && "connected".equals(triggers.get("account"))
                    && "true".equals(triggers.get("subscription")), () -> profile + " " + triggers);
        } finally {
            logOut();
        }
    }

    @Test
    public void loginShowsTheServersMessageAndTheLostPasswordFormChecksTheAddress() {
        // The deep link opens the connection screen directly, skipping the menu navigation used in
        // the first test.
        MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://account/connect"))).get();
        View screen = screen(main, "ConnectionFragment");
        EditText email = screen.findViewById(R.id.email_edittext);
        EditText password = screen.findViewById(R.id.password_edittext);
        // a malformed address is refused on the field, with the password given
        email.setText("lecteur-example.org");
        password.setText("lecteur2026");
        // The address format is checked before any request, so only the e-mail layout gets an
        // error and the password layout, whose field is filled, has none.
        screen.findViewById(R.id.connection_button).performClick();
        assertEquals("Adresse e-mail non valide", String.valueOf(((TextInputLayout) screen.findViewById(R.id.email_inputlayout)).getError()));
        assertNull(((TextInputLayout) screen.findViewById(R.id.password_inputlayout)).getError());
        // an unknown account: the server's message, the password emptied
        email.setText("inconnu@example.org");
        // A well-formed address passes the local check and reaches the server; its refusal text
        // appears in a dialog matched by prefix, and the password field is emptied.
        screen.findViewById(R.id.connection_button).performClick();
        dialogShowing("Aucun compte n'existe avec cette adresse e-mail");
        assertEquals(0, password.getText().length());
        assertFalse(SessionData.isUserAuthenticated());

        click(main, "Mot de passe oublié");
        Dialog lost = dialogShowing("Mot de passe oublié");
        EditText lostEmail = lost.findViewById(R.id.email_edittext);
        lostEmail.setText("pas-une-adresse");
        // The dialog validates the address itself: it stays open and puts the error on the
        // EditText rather than on an input layout.
        lost.findViewById(R.id.validate_button).performClick();
        assertTrue(lost.isShowing());
        assertEquals("Adresse e-mail non valide", String.valueOf(lostEmail.getError()));
        lostEmail.setText("inconnu@example.org");
        // A well-formed but unknown address passes the local check, and the server's failure
        // surfaces only as the generic error message.
        lost.findViewById(R.id.validate_button).performClick();
        untilShown(main, texts -> texts.contains("Une erreur est survenue."));
    }

    @Test
    public void externalSignInGoesAsFarAsTheSdksWithoutTheirServices() {
        MainActivity main = launchOnboarded(launcher()).get();
        Backend.consentReady();
        com.e_i.presse.helpers.didomi.DidomiHelper.INSTANCE.authorizeAll();
        // The external sign-in buttons are active only once both the Google sign-in and Facebook
        // purposes are authorised, so the test waits for both flags.
        Backend.until(() -> SessionData.getUserAuthorisation().isGoogleSignInAuthorised() && SessionData.getUserAuthorisation().isFacebookAuthorised());
        tab(main, R.id.menu);
        untilShown(main, texts -> texts.contains("Se connecter"));
        click(main, "Se connecter");
        View screen = screen(main, "ConnectionFragment");
        // The fragment reference is kept so its child fragment manager can later be searched for
        // the error dialog.
        Fragment connection = top(main);
        // Google's sign-in screen gives no account back without the services: the code's error dialog
        ((ViewGroup) screen.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // A cancelled result is fed back for the sign-in activity the app started, as happens when
        // no account comes back, and this drives the app's error path.
        shadowOf(main).receiveResult(startedForResult(main, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity"),
                android.app.Activity.RESULT_CANCELED, new Intent());
        // The error dialog is a child fragment tagged connection_error, and by then the loading
        // view must be hidden again.
        Backend.until(() -> connection.getChildFragmentManager().findFragmentByTag("connection_error") != null);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
        // Facebook's login screen, left without logging in
        screen.findViewById(R.id.facebook_login_button).performClick();
        // Facebook's activity returns cancelled with no data; the screen only has to stop loading
        // and stay logged out.
        shadowOf(main).receiveResult(startedForResult(main, "com.facebook.FacebookActivity"), android.app.Activity.RESULT_CANCELED, null);
        Backend.until(() -> screen.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertFalse(SessionData.isUserAuthenticated());
    }

    /** The editions the app holds as downloaded (stored a moment after the download ends). */
    private static int downloaded(BaseApplication app) {
        // The LiveData value is null until the repository first emits, which counts as zero
        // editions.
        java.util.List<?> products = app.getNewsPaperRepository().getDownloadedProducts().getValue();
        return products == null ? 0 : products.size();
    }

    private static Intent startedForResult(MainActivity main, String activity) {
        // Each getNextStartedActivityForResult call consumes one queued entry, so intents are
        // skipped until the wanted component class appears; if the queue runs out, the test fails
        // with the activity's name.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult(); r != null; r = shadowOf(main).getNextStartedActivityForResult()) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(activity)) return r.intent;
        }
        throw new AssertionError(activity + " not started");
    }

    // ------------------------------------------------------------------ customer area

    @Test
    public void customerAreaShowsTheMenuBlocksAndOpensTheirPagesOnTheAuthenticatedSite() {
        // The login goes straight through the repository before the launch, so the app starts with
        // a session already in place.
        logIn("lecteur@example.org", "lecteur2026");
        try {
            MainActivity main = launchOnboarded(launcher()).get();
            tab(main, R.id.menu);
            untilShown(main, texts -> texts.contains("Mon compte"));
            click(main, "Mon compte");
            screen(main, "UserProfileFragment");
            // The profile screen is built from server blocks that arrive asynchronously, so the
            // greeting, the subscription prompt and the menu entries are all awaited together.
            untilShown(main, texts -> texts.contains("Bonjour Paul") && texts.contains("Abonnez-vous pour lire tous les articles")
                    && texts.contains("Mes informations personnelles") && texts.contains("Questions fréquentes"));
            // a link menu opens its screen
            click(main, "Mes articles à lire plus tard");
            screen(main, "ReadLaterFragment");
            main.onBackPressed();
            screen(main, "UserProfileFragment");
            // a customer area menu opens its page of the authenticated site
            click(main, "Mon abonnement");
            WebView web = screen(main, "UserProfileDetailFragment").findViewById(R.id.wv_detail);
            // The WebView loads asynchronously; the URL is checked by prefix under the
            // authenticated site so that any query string it carries is allowed.
            Backend.until(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(shadowOf(web).getLastLoadedUrl(),
                    shadowOf(web).getLastLoadedUrl().startsWith(ApplicationData.getAuthenticatedWebsiteBaseUrl() + "/espace-client/abonnement"));
        } finally {
            logOut();
        }
    }

    @Test
    public void theOlderCustomerAreaOpensItsPagesAndTheProfileEditChangesThePassword() throws Exception {
        // the stand-in's configuration turns the newer customer area off
        System.setProperty("stubserver.config.isNewCustomerAreaEnabled", "false");
        // The property is set before the login and launch, so the configuration fetched at start
        // already carries the flag; it is cleared in the finally block so other tests see the
        // default.
        logIn("lecteur@example.org", "lecteur2026");
        try {
            MainActivity main = launchOnboarded(launcher()).get();
            BaseApplication app = BaseApplication.getApplication();
            // The assertion on the flag needs the global configuration to have loaded first.
            Backend.until(() -> app.getGlobalConfigurationRepository().getValue() != null);
            assertFalse(app.getGlobalConfigurationRepository().getValue().isNewCustomerAreaEnabled());
            tab(main, R.id.menu);
            untilShown(main, texts -> texts.contains("Mon compte"));
            click(main, "Mon compte");
            View area = screen(main, "CustomerAreaFragment");
            // The help entry is picked by position, as the third child of the menu layout, and
            // then clicked by its text, so this depends on the order of the menus.
            String help = ((TextView) ((ViewGroup) area.findViewById(R.id.menus_layout)).getChildAt(2)).getText().toString();
            click(main, help);
            WebView web = screen(main, "CustomerAreaDetailFragment").findViewById(R.id.webview);
            Backend.until(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(ApplicationData.getAuthenticatedWebsiteBaseUrl() + "/espace-client/aide"));
            main.onBackPressed();
            screen(main, "CustomerAreaFragment");

            // the profile edit (where the customer area is not displayed): the password is changed on the account
            java.lang.reflect.Method push = MainActivity.class.getDeclaredMethod("addFragmentToStack", FragmentBase.class);
            push.setAccessible(true);
            push.invoke(main, new com.e_i.presse.view.profile.UserModificationFragment());
            View edit = screen(main, "UserModificationFragment");
            // The account's e-mail appearing on the screen shows that the user data is bound to
            // the form.
            untilShown(main, texts -> texts.contains("lecteur@example.org"));
            ((EditText) edit.findViewById(R.id.old_password_edittext)).setText("faux");
            ((EditText) edit.findViewById(R.id.new_password_edittext)).setText("lecteur2027");
            edit.findViewById(R.id.modify_password_button).performClick();
            // A wrong current password is refused by the server, and its message is shown on the
            // screen.
            untilShown(main, texts -> texts.contains("Mot de passe actuel incorrect"));
            ((EditText) edit.findViewById(R.id.old_password_edittext)).setText("lecteur2026");
            edit.findViewById(R.id.modify_password_button).performClick();
            try {
                // The stored password changes once the server accepts it; the finally block always
                // sets it back so the account keeps the password the other tests log in with, even
                // if this wait times out.
                Backend.until(() -> "lecteur2027".equals(app.getUserRepository().getUserPasswordStorage()));
            } finally {
                Backend.await(app.getUserRepository().modifyUsersPassword("lecteur2027", "lecteur2026"), r -> r != null && r.isFinal());
            }
            // A logout from the edit screen ends the session as well.
            edit.findViewById(R.id.logout_button).performClick();
            Backend.until(() -> !SessionData.isUserAuthenticated());
        } finally {
            // The property is cleared before logOut runs, so the default configuration is restored
            // even if logOut fails.
            System.clearProperty("stubserver.config.isNewCustomerAreaEnabled");
            logOut();
        }
    }

    // ------------------------------------------------------------------ read later

    @Test
    public void readLaterAddsFromAListAndADetailListsThemAndRemoves() {
        BaseApplication app = BaseApplication.getApplication();
        org.robolectric.android.controller.ActivityController<MainActivity> first = launchOnboarded(launcher());
        MainActivity main = first.get();
        String fromList = "Direct : intempéries, la Saône sous surveillance";
        String fromDetail = "Basket : l'Élan Chalon s'impose au bout du suspense";
        // Titles are matched by prefix because a list cell's text may carry more than the title;
        // both articles must be on screen before either is used.
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith(fromList)) && texts.stream().anyMatch(t -> t.startsWith(fromDetail)));
        readLaterButtonOf(main, fromList).performClick();
        // The read-later count is LiveData updated after storage, so it is polled until the single
        // addition from the list shows.
        Backend.until(() -> Integer.valueOf(1).equals(app.getReadLaterHelper().getNumberOfReadLater().getValue()));
        click(main, fromDetail);
        Backend.until(() -> find(main.getSupportFragmentManager(), "ArticleDetailFragment") != null
                && find(main.getSupportFragmentManager(), "ArticleDetailFragment").getView() != null);
        // The detail fragment's view is walked depth-first to reach the article's WebView.
        WebView article = webViewUnder(find(main.getSupportFragmentManager(), "ArticleDetailFragment").getView());
        // The rendered HTML must contain the toggle link before it can be used; that link is then
        // fed to the WebViewClient, as a tap inside the page would do, and the app intercepts it.
        Backend.until(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null
                && shadowOf(article).getLastLoadDataWithBaseURL().data.contains("templatelink://togglereadlater"));
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "templatelink://togglereadlater");
        Backend.until(() -> Integer.valueOf(2).equals(app.getReadLaterHelper().getNumberOfReadLater().getValue()));
        first.pause().stop().destroy();

        // The deep link reopens on the read-later list in a fresh activity, while the stored list
        // persists.
        MainActivity list = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://mes-articles-a-lire-plus-tard"))).get();
        screen(list, "ReadLaterFragment");
        // While logged out, the list shows both saved articles along with the prompt to log in.
        untilShown(list, texts -> texts.contains(fromList) && texts.contains(fromDetail) && texts.contains("Se connecter pour retrouver vos articles"));
        View button = readLaterButtonOf(list, fromList);
        // The button toggles its selected state immediately and the count drops to one, but the
        // row stays in the list until it is refreshed.
        button.performClick();
        assertFalse(button.isSelected());
        Backend.until(() -> Integer.valueOf(1).equals(app.getReadLaterHelper().getNumberOfReadLater().getValue()));
        // the list drops it once refreshed
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) top(list)).onRefresh();
        untilShown(list, texts -> !texts.contains(fromList) && texts.contains(fromDetail));
    }

    @Test
    public void loggedInTheReadLaterListFollowsTheAccount() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        logIn("lecteur@example.org", "lecteur2026");
        try {
            // added while logged in: the account has it
            app.getReadLaterHelper().addReadLaterContent("c029");
            Backend.until(() -> readLaterOnServer(app).contains("\"c029\""), () -> readLaterOnServer(app));
            // a logout empties the device's list, the next login brings the account's back
            logOut();
            logIn("lecteur@example.org", "lecteur2026");
            MainActivity main = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://mes-articles-a-lire-plus-tard"))).get();
            screen(main, "ReadLaterFragment");
            String title = "Météo : gelées matinales attendues toute la semaine";
            // The login prompt being absent confirms that this list is the logged-in one.
            untilShown(main, texts -> texts.contains(title) && !texts.contains("Se connecter pour retrouver vos articles"));
            // removed here, removed from the account
            readLaterButtonOf(main, title).performClick();
            // A removal through the UI has to reach the account, which the server's list confirms.
            Backend.until(() -> !readLaterOnServer(app).contains("\"c029\""), () -> readLaterOnServer(app));
        } finally {
            logOut();
        }
    }

    // ------------------------------------------------------------------ kiosk

    @Test
    @org.robolectric.annotation.Config(shadows = NativePdfRenderer.class)
    public void theSubscriberReadsAnEditionInTheReaderAndAnotherAsPdfEditsTheLibraryAndChoosesTheFavourite() {
        BaseApplication app = BaseApplication.getApplication();
        ServicesTest.launchedEarlier(3);
        logIn("abonne@example.org", "abonne2026");
        try {
            MainActivity main = launchOnboarded(launcher()).get();
            tab(main, R.id.kiosk);
            screen(main, "KioskTabFragment");
            untilShown(main, texts -> texts.contains("Le quotidien") && texts.contains("Les magazines"));
            java.time.LocalDate macon = day("2026-12-16"), magazine = day("2026-12-06");
            // an edition granted in both formats downloads, then opens in the reader
            editionView(main, "Mâcon", macon).performClick();
            Backend.until(() -> "Téléchargé".contentEquals(((TextView) editionView(main, "Mâcon", macon).findViewById(R.id.edition_state_textview)).getText())
                    && downloaded(app) == 1);
            editionView(main, "Mâcon", macon).performClick();
            // untilStarted returns the intent whose component is the reader activity, and build
            // turns it into a controller the test can drive and later destroy.
            org.robolectric.android.controller.ActivityController<com.milibris.reader.ReaderActivity> reader =
                    build(com.milibris.reader.ReaderActivity.class, untilStarted(main, i -> new android.content.ComponentName(app, com.milibris.reader.ReaderActivity.class).equals(i.getComponent())));
            // The reader shows exactly two texts: the edition name with the date in dd/MM/yyyy
            // form, and the page text followed by a file name made of a code and the ISO date.
            assertEquals(java.util.List.of("Mâcon, " + macon.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), "Page 1\nMAC-" + macon + ".pdf"), texts(reader.get().getWindow().getDecorView()));
            // closed, the reader tells the app, whose rating check asks the reader's opinion
            reader.get().onBackPressed();
            reader.pause().stop().destroy();
            Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("appreciate") != null);
            ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("appreciate")).dismiss();
            // the magazine is granted in PDF only: it opens in the PDF reader
            editionView(main, "Le magazine du dimanche", magazine).performClick();
            Backend.until(() -> "Téléchargé".contentEquals(((TextView) editionView(main, "Le magazine du dimanche", magazine).findViewById(R.id.edition_state_textview)).getText())
                    && downloaded(app) == 2);
            editionView(main, "Le magazine du dimanche", magazine).performClick();
            View pdf = screen(main, "PdfFormatReaderFragment");
            untilShown(main, texts -> texts.contains("Le magazine du dimanche"));
            assertEquals(View.GONE, pdf.findViewById(R.id.error_textview).getVisibility());
            main.onBackPressed();
            screen(main, "KioskTabFragment");

            ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.kiosk_tablayout)).getTabAt(1).view.performClick();
            untilShown(main, texts -> texts.contains("Modifier ma bibliothèque") && !texts.contains("Aucune édition téléchargée"));
            // The lambda looks the fragment up again on every call, so the polled count follows
            // any recreated view.
            RecyclerViewCount library = () -> ((androidx.recyclerview.widget.RecyclerView) find(main.getSupportFragmentManager(), "LibraryFragment")
                    .requireView().findViewById(R.id.library_recyclerview)).getAdapter().getItemCount();
            Backend.until(() -> library.count() == 2);
            click(main, "Modifier ma bibliothèque");
            View modification = screen(main, "LibraryModifcationFragment");
            androidx.recyclerview.widget.RecyclerView grid = modification.findViewById(R.id.library_recyclerview);
            Backend.until(() -> grid.getChildCount() == 2);
            // One edition is selected and deleted; the adapter drops to one item, and validating
            // returns to the kiosk with the library count now one.
            grid.getChildAt(0).performClick();
            modification.findViewById(R.id.delete_button).performClick();
            Backend.until(() -> grid.getAdapter().getItemCount() == 1);
            modification.findViewById(R.id.validate_button).performClick();
            screen(main, "KioskTabFragment");
            Backend.until(() -> library.count() == 1);

            // the favourite edition becomes the highlighted one
            ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.kiosk_tablayout)).getTabAt(0).view.performClick();
            untilShown(main, texts -> texts.contains("Le quotidien"));
            find(main.getSupportFragmentManager(), "CatalogFragment").requireView().findViewById(R.id.modify_button).performClick();
            screen(main, "FavoriteEditionSelectionFragment");
            untilShown(main, texts -> texts.contains("Chalon-sur-Saône"));
            find(main.getWindow().getDecorView(), "Chalon-sur-Saône").performClick();
            screen(main, "KioskTabFragment");
            // Choosing the edition stores its code as the favourite, and the first catalogue
            // cell's caption must then describe that edition.
            assertEquals("CHA", app.getFavoriteEditionRepository().getFavoriteEditionValue().getCode());
            Backend.until(() -> {
                View highlighted = ((androidx.recyclerview.widget.RecyclerView) find(main.getSupportFragmentManager(), "CatalogFragment").requireView()
                        .findViewById(R.id.catalog_recyclerview)).getChildAt(0);
                View caption = highlighted == null ? null : highlighted.findViewById(R.id.edition_caption_imageview);
                return caption != null && "Chalon-sur-Saône".contentEquals(caption.getContentDescription());
            });
        } finally {
            logOut();
        }
    }

    @Test
    public void withoutRightsAnEditionOffersTheSubscription() {
        // Without a session, the edition has no rights: clicking it opens the offers screen and
        // downloads nothing, so the list stays null or empty.
        MainActivity main = launchOnboarded(launcher()).get();
        tab(main, R.id.kiosk);
        untilShown(main, texts -> texts.contains("Le quotidien"));
        editionView(main, "Mâcon", day("2026-12-16")).performClick();
        screen(main, "InAppPurchaseFragment");
        untilShown(main, texts -> texts.contains("Abonnez-vous"));
        assertTrue(BaseApplication.getApplication().getNewsPaperRepository().getDownloadedProducts().getValue() == null
                || BaseApplication.getApplication().getNewsPaperRepository().getDownloadedProducts().getValue().isEmpty());
    }

    // ------------------------------------------------------------------ purchase

    @Test
    public void theOffersPageLeadsToTheStoreWhichSellsNothingAndRestoreFindsNothing() {
        // The deep link opens the offers screen directly; the offer and its price come from the
        // server.
        org.robolectric.android.controller.ActivityController<MainActivity> first =
                launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://purchase")));
        MainActivity main = first.get();
        View offers = screen(main, "InAppPurchaseFragment");
        untilShown(main, texts -> texts.contains("Abonnez-vous") && texts.contains("Toute l'information de Saône-et-Loire")
                && texts.contains("Numérique mensuel") && texts.contains("9.99 EUR"));
        click(main, "Numérique mensuel");
        offers.findViewById(R.id.subscribe_button).performClick();
        // the store's flow opens and ends unpaid (the stand-in's store sells nothing): back to the offers
        Backend.until(() -> "abandonned".equals(BaseApplication.getApplication().getOrderRepository().getPurchaseScenario()));
        Backend.until(() -> offers.findViewById(R.id.subscribe_button).isEnabled());
        assertEquals(View.GONE, offers.findViewById(R.id.loading_view).getVisibility());
        assertFalse(SessionData.isUserAuthenticated());
        assertNull(BaseApplication.getApplication().getOrderRepository().getPurchaseOrder().getValue());
        first.pause().stop().destroy();

        // A new launch opens the settings, whose restore flow finds no purchase to bring back.
        MainActivity settings = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://settings"))).get();
        screen(settings, "SettingsFragment");
        untilShown(settings, texts -> texts.contains("Restaurer mes achats"));
        click(settings, "Restaurer mes achats");
        View restoration = screen(settings, "InAppPurchaseRestorationFragment");
        restoration.findViewById(R.id.restore_button).performClick();
        untilShown(settings, texts -> texts.contains("Aucun achat trouvé sur le Play Store."));
    }

    // ------------------------------------------------------------------ helpers

    /** The platform's PDF renderer is native, which the host lacks: this one opens a PDF file and shows no page. */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfRenderer.class)
    public static class NativePdfRenderer {
        /**
         * The shadow accepts a file only when its first four bytes read as "%PDF" in ASCII; a
         * short read or any other header raises IOException.
         */
        @org.robolectric.annotation.Implementation
        protected void __constructor__(android.os.ParcelFileDescriptor file) throws java.io.IOException {
            byte[] header = new byte[4];
            try (java.io.FileInputStream in = new java.io.FileInputStream(file.getFileDescriptor())) {
                if (in.read(header) != 4 || !"%PDF".equals(new String(header, java.nio.charset.StandardCharsets.US_ASCII))) {
                    throw new java.io.IOException("not a PDF");
                }
            }
        }

        @org.robolectric.annotation.Implementation
        protected int getPageCount() {
            // Zero pages means no page is ever opened or rendered.
            return 0;
        }

        /**
         * Nothing is held open after construction, so close has nothing to release.
         */
        @org.robolectric.annotation.Implementation
        protected void close() {
        }
    }

    /**
     * A functional interface so a count can be written as a lambda and polled inside
     * Backend.until.
     */
    private interface RecyclerViewCount {
        int count();
    }

    /**
     * Selecting the item on the bottom navigation runs its listener, just as a tap on the tab
     * does.
     */
    private static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
    }

    /**
     * Screens are compared by simple class name, so two fragment classes with the same simple name
     * cannot be told apart here.
     */
    private static boolean isTop(MainActivity main, String name) {
        return top(main) != null && top(main).getClass().getSimpleName().equals(name);
    }

    /** Waits for the screen on top and gives its view. */
    private static View screen(MainActivity main, String name) {
        // On timeout, the error is rethrown with the fragment list and the visible texts, so the
        // failure shows what was on screen instead.
        try {
            Backend.until(() -> isTop(main, name) && top(main).getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError(name + " expected, shown: " + main.getSupportFragmentManager().getFragments() + " " + texts(main.getWindow().getDecorView()), e);
        }
        return top(main).requireView();
    }

    /**
     * The search goes depth-first through the child managers and returns the first visible
     * fragment of that simple name; only added fragments are descended into, since an unattached
     * fragment has no child manager.
     */
    private static Fragment find(FragmentManager manager, String name) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass().getSimpleName().equals(name) && fragment.isVisible()) return fragment;
            if (fragment.isAdded()) {
                Fragment found = find(fragment.getChildFragmentManager(), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A one-element array holds the result because the lambda can only capture effectively final
     * variables; when several shown dialogs match the text prefix, the last one in the list wins.
     */
    private static Dialog dialogShowing(String text) {
        Dialog[] found = new Dialog[1];
        Backend.until(() -> {
            for (Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(text))) found[0] = dialog;
            }
            return found[0] != null;
        }, () -> text + " in " + org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .map(d -> texts(d.getWindow().getDecorView()).toString()).collect(java.util.stream.Collectors.joining()));
        return found[0];
    }

    /** The read-later button of the list cell showing the title. */
    private static View readLaterButtonOf(MainActivity main, String title) {
        // The search climbs from the title's view through its parents until one contains the
        // read-later button, which is the cell; the view becomes null if the root is passed first.
        View view = find(main.getWindow().getDecorView(), title);
        assertNotNull(title, view);
        while (view != null && view.findViewById(R.id.read_later_button) == null) view = (View) view.getParent();
        assertNotNull("read later button of " + title, view);
        return view.findViewById(R.id.read_later_button);
    }

    /**
     * The search is depth-first and returns the first WebView found, or null if there is none.
     */
    private static WebView webViewUnder(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewUnder(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The cell of a dated edition in the catalogue, by its edition and date. */
    private static View editionView(MainActivity main, String edition, java.time.LocalDate date) {
        // The expected text is produced by the app's own formatter, so it matches the cell's text
        // exactly; 05:00 at +01:00 is 04:00 UTC on the same day.
        String shown = com.e_i.presse.view.utils.DateToStringUtils.getLightDateUtcFormat(
                java.util.Date.from(java.time.OffsetDateTime.parse(date + "T05:00:00+01:00").toInstant()));
        View[] found = new View[1];
        // The lookup is retried until the catalogue has rendered the cell; on a timeout, the
        // edition, the date and the screen's texts are reported.
        Backend.until(() -> (found[0] = editionView(main.getWindow().getDecorView(), edition, shown)) != null,
                () -> edition + " " + shown + " in " + texts(main.getWindow().getDecorView()));
        return found[0];
    }

    private static View editionView(View view, String edition, String date) {
        // Hidden subtrees are skipped; a match must be a direct child of a RecyclerView whose
        // caption description equals the edition and whose date text equals the given one.
        if (view.getVisibility() != View.VISIBLE) return null;
        View caption = view.findViewById(R.id.edition_caption_imageview);
        TextView dateView = view.findViewById(R.id.edition_date_textview);
        if (caption != null && dateView != null && view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                && edition.equals(String.valueOf(caption.getContentDescription())) && date.contentEquals(dateView.getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = editionView(((ViewGroup) view).getChildAt(i), edition, date);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String readLaterOnServer(BaseApplication app) {
        // The request uses the app's own OkHttp client, and try-with-resources closes the
        // response; an IOException fails the test as an AssertionError.
        try (okhttp3.Response response = app.getOkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(ApplicationData.getJsonWebserviceBaseUrl() + "readlater").build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The system's cookies for the authenticated site. */
    private static String systemCookies() {
        // String.valueOf turns a null cookie header into "null", so the regex checks on it never
        // hit a null.
        return String.valueOf(android.webkit.CookieManager.getInstance().getCookie(ApplicationData.getAuthenticatedWebsiteBaseUrl()));
    }

    private static void logIn(String email, String password) {
        BaseApplication app = BaseApplication.getApplication();
        // The wait runs until the result is final, and the user it carries becomes the current
        // one; the e-mail and password are then stored the same way the login screen stores them.
        app.getUserRepository().setCurrentUser(Backend.await(app.getUserRepository().connectUser(email, password, false, true),
                r -> r != null && r.isFinal()).getData().getUser());
        // as the login screen does
        app.getUserRepository().setUserEmail(email);
        app.getUserRepository().setUserPassword(password);
        assertTrue(SessionData.isUserAuthenticated());
    }

    private static void logOut() {
        // The logout is called only while a session exists, so this can safely run after a logout
        // in the UI or twice in a row.
        if (SessionData.isUserAuthenticated()) {
            Backend.await(BaseApplication.getApplication().getUserRepository().logoutUser(), r -> r != null && r.isFinal());
        }
    }
}
