/*
 * Drives the helpers that BaseApplication holds against the local backend that Backend.start
 * brings up once per run. Each test reads results through LiveData with Backend.await, or polls
 * state with Backend.until. tearDown calls Backend.reset because the application's singletons
 * outlive a single test, and the backend's accounts serve the whole run. Tests that log in log out
 * again in a finally block. The read-later test also empties the account's server-side list
 * itself, so later tests find it as it was.
 */
package com.e_i.presse.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.webservice.user.connection.ConnectionDto;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The helpers as BaseApplication builds them, against the backend stand-in and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Taken afresh in setUp, as Robolectric gives each test its own application.
     */
    private BaseApplication app;

    /**
     * Backend.start ignores the bind failure when an earlier test class already started the
     * server, so every class may call it.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        app = BaseApplication.getApplication();
    }

    @After
    public void tearDown() {
        Backend.reset();
    }

    /**
     * Returns the first value that is a ResourceBase with isFinal() true. Other values are
     * skipped, and Backend.await fails once its time limit passes.
     */
    private static <T> T done(LiveData<T> liveData) {
        return Backend.await(liveData, value -> value instanceof ResourceBase && ((ResourceBase<?>) value).isFinal());
    }

    private static void until(BooleanSupplier condition) {
        Backend.until(condition);
    }

    /** Logs in the way the connection screen does: the account's session, then the current user. */
    private void logIn(String email, String password) {
        // connectUser opens the session, and the returned ConnectionDto carries the user. Helpers
        // that watch the current user react only after setCurrentUser.
        ResourceBase<ConnectionDto> answer = done(app.getUserRepository().connectUser(email, password, false, true));
        app.getUserRepository().setCurrentUser(answer.getData().getUser());
        // Idles the main looper so that work queued there by setCurrentUser runs before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logOut() {
        done(app.getUserRepository().logoutUser());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers page 1, up to 50 items, of three edition keywords, so that the read-later test has
     * more than 21 contents to add.
     */
    private List<ContentLight> contents() {
        List<ContentLight> all = new ArrayList<>();
        all.addAll(done(app.getContentRepository().getPagedContentsByKeyword("/edition-macon", false, false, 1, 50)).getData());
        all.addAll(done(app.getContentRepository().getPagedContentsByKeyword("/edition-chalon-sur-saone", false, false, 1, 50)).getData());
        all.addAll(done(app.getContentRepository().getPagedContentsByKeyword("/edition-le-creusot", false, false, 1, 50)).getData());
        return all;
    }

    @Test
    public void readLaterKeepsTwentySyncsToTheAccountAndIsEmptiedOnLogout() throws Exception {
        ReadLaterHelper readLater = app.getReadLaterHelper();
        List<ContentLight> contents = contents();
        assertTrue(contents.size() > 21);
        // Waits for the helper to publish a first count, so the adds below start from a known
        // value.
        until(() -> readLater.getNumberOfReadLater().getValue() != null);
        for (int i = 0; i < 21; i++) {
            readLater.addOrRemoveContent(contents.get(i));
            // The 2 ms pause gives each add a later clock time than the one before, so their order
            // is unambiguous once the list overflows.
            Thread.sleep(2);
        }
        // With 21 adds against a cap of twenty, the count settles at 20. The first content added
        // (index 0) is dropped and the last (index 20) is kept, as the next two asserts check.
        until(() -> Integer.valueOf(20).equals(readLater.getNumberOfReadLater().getValue()));
        assertFalse(readLater.contentAlreadyAddedInStorage(contents.get(0)));
        assertTrue(readLater.contentAlreadyAddedInStorage(contents.get(20)));
        // Adding a content that is already stored removes it, which takes the count from 20 to 19.
        readLater.addOrRemoveContent(contents.get(20));
        assertFalse(readLater.contentAlreadyAddedInStorage(contents.get(20)));
        until(() -> Integer.valueOf(19).equals(readLater.getNumberOfReadLater().getValue()));

        logIn("lecteur@example.org", "lecteur2026");
        try {
            // After login, the local list is synced to the account and comes back with the same 19
            // entries.
            List<ContentLight> synced = done(readLater.getReadLaterContentList()).getData();
            assertEquals(19, synced.size());
            // the account on the server now holds the same list
            String onServer = app.getOkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url(com.e_i.presse.ApplicationData.getJsonWebserviceBaseUrl() + "readlater").build()).execute().body().string();
            // Index 19 is the last add still kept, so its quoted key must appear in the account's
            // list as the server returns it.
            assertTrue(onServer.contains("\"" + contents.get(19).getKey() + "\""));
            // Clearing the current user is enough to empty the local list: the count falls to 0
            // and index 19 is no longer stored.
            app.getUserRepository().setCurrentUser(null);
            until(() -> Integer.valueOf(0).equals(readLater.getNumberOfReadLater().getValue()));
            assertFalse(readLater.contentAlreadyAddedInStorage(contents.get(19)));
        } finally {
            // the stand-in serves the whole run: the account's list is left empty, as found
            String deleted = contents.stream().map(c -> "{\"key\":\"" + c.getKey() + "\",\"state\":\"DELETED\",\"date\":\"" + java.time.OffsetDateTime.now() + "\"}")
                    .collect(java.util.stream.Collectors.joining(",", "[", "]"));
            // Posts a JSON array with one DELETED entry, stamped now, for every gathered key to
            // the same read-later endpoint. The response is closed unread.
            app.getOkHttpClient().newCall(new okhttp3.Request.Builder().url(com.e_i.presse.ApplicationData.getJsonWebserviceBaseUrl() + "readlater")
                    .post(okhttp3.RequestBody.create(deleted, okhttp3.MediaType.get("application/json"))).build()).execute().close();
            // Comes after the cleanup request, so that request still goes out while the account is
            // logged in.
            logOut();
        }
    }

    @Test
    public void consentChoicesBecomeTheSessionsAuthorisation() {
        // The asserts read SessionData, so the consent SDK's first answer must have arrived before
        // them.
        Backend.consentReady();
        assertFalse(SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        // Granting one purpose and one vendor id turns on Xiti only. Google Ads stays off until
        // authorizeAll grants every choice, which also turns on OneSignal tracking.
        DidomiHelper.INSTANCE.authorize(Collections.singletonList("measure_content_performance"), Collections.singletonList("atinterne-cWQKHeJZ"));
        // SessionData follows the consent choices asynchronously, hence the polling rather than a
        // direct assert.
        until(() -> SessionData.getUserAuthorisation().isXitiAuthorised());
        assertFalse(SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        DidomiHelper.INSTANCE.authorizeAll();
        until(() -> SessionData.getUserAuthorisation().isGoogleAdsAuthorised());
        assertTrue(SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
    }

    @Test
    public void aWeboramaHitSendsTheKeywordsAsAJsonList() throws Exception {
        com.e_i.presse.helpers.analytics.WeboramaAnalyticsHelper weborama = com.e_i.presse.helpers.analytics.WeboramaAnalyticsHelper.INSTANCE;
        com.e_i.presse.businessmodel.editorial.AnalyticsDimensions dimensions = new com.e_i.presse.businessmodel.editorial.AnalyticsDimensions();
        // Dimension "17" holds a semicolon-separated value. The hit must send it under MotsCles1
        // as the JSON list ["foot","rugby"].
        dimensions.put("17", "foot;rugby");
        // Consent is on only around the one tag call and is turned off in finally, since the
        // helper is a singleton whose flag outlives this test.
        weborama.setUserConsent(true);
        try {
            weborama.tagScreenView("/sport", dimensions);
        } finally {
            weborama.setUserConsent(false);
        }
        // The local backend lists the hits it has received under "weborama/hits". The test polls
        // that list until the hit shows up.
        okhttp3.Request hits = new okhttp3.Request.Builder().url(com.e_i.presse.ApplicationData.getJsonWebserviceBaseUrl() + "weborama/hits").build();
        String[] data = new String[1];
        until(() -> {
            try (okhttp3.Response answer = app.getOkHttpClient().newCall(hits).execute()) {
                for (com.google.gson.JsonElement hit : com.google.gson.JsonParser.parseString(answer.body().string()).getAsJsonObject().getAsJsonArray("hits")) {
                    // Each hit is a raw query string. Prefixing "?" lets Uri parse it and decode
                    // its data parameter.
                    String value = android.net.Uri.parse("?" + hit.getAsString()).getQueryParameter("data");
                    // Keeps only a data value that holds MotsCles1, skipping other hits the
                    // backend may already hold from the run. The last matching value wins.
                    if (value != null && value.contains("MotsCles1")) data[0] = value;
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return data[0] != null;
        });
        // read strictly, as JSON
        com.google.gson.JsonElement json = new com.google.gson.Gson().getAdapter(com.google.gson.JsonElement.class).fromJson(data[0]);
        // The compact toString of the parsed tree must be exactly a two-element string array, not
        // the raw "foot;rugby".
        assertEquals("[\"foot\",\"rugby\"]", json.getAsJsonObject().get("MotsCles1").toString());
    }

    @Test
    public void aPromoEditionWithoutItsMilibrisUrlIsTaggedWithItsPdfUrl() throws Exception {
        java.util.Date day = new java.util.Date();
        // The first Format has a null URL and the second has "/media/kiosk/MAC.pdf". The click
        // must be tagged with that PDF URL.
        com.e_i.presse.businessmodel.newspaper.DatedEdition edition = new com.e_i.presse.businessmodel.newspaper.DatedEdition(
                new com.e_i.presse.businessmodel.newspaper.Edition("MAC", "Mâcon"), new com.e_i.presse.businessmodel.newspaper.Universe("Quotidiens"), day, day, null, null,
                new com.e_i.presse.businessmodel.newspaper.DatedEdition.Format(null, true, false),
                new com.e_i.presse.businessmodel.newspaper.DatedEdition.Format("/media/kiosk/MAC.pdf", true, false));
        // Reads the analytics SDK's private sentEvents list by reflection, to see the event the
        // tag produced.
        java.lang.reflect.Field field = io.piano.analytics.PianoAnalytics.class.getDeclaredField("sentEvents");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<io.piano.analytics.Event> sent = (List<io.piano.analytics.Event>) field.get(io.piano.analytics.PianoAnalytics.getInstance(app));
        // The test reads the last entry right after this call without waiting, so the event must
        // be recorded by the time the call returns.
        com.e_i.presse.helpers.analytics.AnalyticsHelper.Kiosk.INSTANCE.tagKioskPromoProductClick(edition, "/edition-macon", 0, false, null);
        synchronized (io.piano.analytics.PianoAnalytics.getInstance(app)) {
            assertEquals("/media/kiosk/MAC.pdf", sent.get(sent.size() - 1).getData().get("click_url"));
        }
    }

    @Test
    public void capabilitiesOfTheAccountDecideAdsAndSubscriberState() {
        UserCapabilitiesHelper capabilities = app.getUserCapabilitiesHelper();
        // With no one logged in, ads are shown and the user is not handled as a subscriber.
        assertTrue(capabilities.shouldAdsBeDisplayed());
        assertFalse(capabilities.handleAsSubscriber());
        logIn("abonne@example.org", "abonne2026");
        try {
            // The subscriber state changes some time after login, so the test polls for it and
            // checks the ad flag only afterwards.
            until(capabilities::handleAsSubscriber);
            assertFalse(capabilities.shouldAdsBeDisplayed());
        } finally {
            logOut();
        }
        // A non-subscribing account, logged in after the logout, must bring back ads and the
        // non-subscriber state.
        logIn("lecteur@example.org", "lecteur2026");
        try {
            until(() -> !capabilities.handleAsSubscriber());
            assertTrue(capabilities.shouldAdsBeDisplayed());
        } finally {
            logOut();
        }
    }

    @Test
    public void purchaseEndsUnpaidAndRestoreFindsNothing() {
        // The purchase call takes an activity, so a bare, fully set-up AppCompatActivity is built
        // for it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Buying "abonnement_mensuel" ends in a ResourceError with return code 0. A restore
        // afterwards reports the localised no-purchase message.
        ResourceBase<?> purchase = done(app.getBillingHelper().purchase(activity, null, "abonnement_mensuel"));
        assertTrue(purchase instanceof ResourceError);
        assertEquals(0, ((ResourceError<?>) purchase).returnCode);
        ResourceBase<?> restore = done(app.getBillingHelper().restorePurchase());
        assertEquals(app.getString(com.e_i.presse.R.string.inapp_message_playstore_nopurchase_issue), ((ResourceError<?>) restore).message);
    }

    @Test
    public void linksLeadToTheirScreens() {
        // The election configuration supplies the result page's relative URL and is also passed to
        // every analyzeLink call.
        ElectionConfiguration election = done(app.getGlobalConfigurationRepository().getLiveData()).getData().getElectionConfiguration();
        NavigationHelper navigation = app.getNavigationHelper();
        String website = com.e_i.presse.ApplicationData.getWebsiteBaseUrl();
        // Each row pairs a link with the expected screen type: an article path gives CONTENT, an
        // edition path LIST, a link off the website EXTERNAL, and the election result URL
        // ELECTION.
        Object[][] cases = {
                {website + "/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a", DeepLinkResult.Type.CONTENT},
                {website + "/edition-macon", DeepLinkResult.Type.LIST},
                {"https://www.example.org/ailleurs", DeepLinkResult.Type.EXTERNAL},
                {website + election.getResultUrl(), DeepLinkResult.Type.ELECTION},
        };
        for (Object[] c : cases) {
            // Takes the first non-null result. The link is the assert message, so a failure names
            // its row.
            DeepLinkResult result = Backend.await(navigation.analyzeLink((String) c[0], null, null, election), r -> r != null);
            assertEquals((String) c[0], c[1], result.getType());
        }
        // Analyzing the article link again also yields the resolved content, whose key must be
        // "c001".
        ContentLight content = (ContentLight) Backend.await(navigation.analyzeLink((String) cases[0][0], null, null, election), r -> r != null).getContent();
        assertEquals("c001", content.getKey());
    }
}
