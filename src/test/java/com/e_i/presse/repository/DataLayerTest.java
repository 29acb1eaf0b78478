/*
 * Exercises the content, user, comment, newspaper and rate repositories that BaseApplication
 * builds, against the local backend. Each answer is read through done(), which waits for a final
 * ResourceBase. Login state lives both in SessionData and in the backend session, so tests that
 * log in log out again in a finally block. tearDown resets process-wide state through
 * Backend.reset. Two tests open a second Room database on the same "appdatabase" file and build
 * another ContentRepository on it, to see what a repository built at a later start sees.
 */
package com.e_i.presse.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.CommentList;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.repository.content.ContentRepository;
import androidx.room.Room;

import com.e_i.presse.storage.database.BaseDatabase;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The data layer as BaseApplication builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * A paid article that only the subscriber account may read.
     */
    private static final String PAID_ARTICLE = "/edition-macon/2026/12/17/le-marche-de-noel-attire-des";
    /**
     * A survey whose second option receives a vote in the survey test.
     */
    private static final String SURVEY = "/edition-macon/2026/12/14/sondage-faut-il-pietonniser-le-centre";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long literal keeps products such
     * as 30 * DAY = 2,592,000,000 from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private BaseApplication app;
    private ContentRepository contents;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        app = BaseApplication.getApplication();
        contents = app.getContentRepository();
    }

    @After
    public void tearDown() {
        Backend.reset();
    }

    /**
     * Returns the first ResourceBase whose isFinal() is true, skipping any earlier values.
     */
    private static <T> T done(androidx.lifecycle.LiveData<T> liveData) {
        return Backend.await(liveData, value -> value instanceof ResourceBase && ((ResourceBase<?>) value).isFinal());
    }

    /**
     * Fetches a content by its relative URL and returns the data of the final answer.
     */
    private ContentBase content(String url) {
        return done(contents.getContent(url)).getData();
    }

    /**
     * Fails the test at once when the login is refused, instead of letting later asserts fail for
     * an unclear reason.
     */
    private void connect(String email, String password) {
        assertTrue(done(app.getUserRepository().connectUser(email, password, false, true)).isSuccess());
    }

    private void logout() {
        // The logout result is not checked; only its final answer is awaited.
        done(app.getUserRepository().logoutUser());
    }

    @Test
    public void keywordListIsPaged() {
        // Pages of 5 over "/edition-macon": page 1 is full and page 2 holds 4, so the keyword has
        // 9 contents and page 2 is its last.
        ContentLightList first = done(contents.getPagedContentsByKeyword("/edition-macon", false, false, 1, 5)).getData();
        ContentLightList second = done(contents.getPagedContentsByKeyword("/edition-macon", false, false, 2, 5)).getData();
        assertEquals(5, first.size());
        assertEquals(4, second.size());
        Set<String> keys = new HashSet<>();
        for (ContentLight c : first) keys.add(c.getKey());
        // HashSet.add returns false for a key already seen, so a content repeated across the two
        // pages fails here.
        for (ContentLight c : second) assertTrue(keys.add(c.getKey()));
        // Each result on page 2 must have the queried keyword as its first keyword.
        for (ContentLight c : second) assertEquals("/edition-macon", c.getKeywords().get(0).getRelativeUrl());
    }

    @Test
    public void searchFindsTheContentsHoldingTheWordsAndNothingElse() {
        // Every word must match, in any case and not side by side. "marché noël" finds only the
        // title containing "marché de Noël", while adding "introuvable" leaves no data.
        ContentLightList found = done(contents.getPagedContentsBySearch("marché noël", 1, 20)).getData();
        assertEquals(1, found.size());
        assertTrue(found.get(0).getTitle().contains("marché de Noël"));
        assertTrue(done(contents.getPagedContentsBySearch("noël introuvable", 1, 20)).isNoData());
    }

    @Test
    public void paidContentIsAuthorizedForTheSubscriberOnlyAndLogoutEndsTheSession() {
        // Before login, the paid article is locked.
        assertFalse(content(PAID_ARTICLE).getHasUserAccessToContent());
        connect("abonne@example.org", "abonne2026");
        try {
            assertTrue(SessionData.isUserAuthenticated());
            // The article is fetched again after login, so access follows the current session's
            // answer and is not kept from the first fetch.
            assertTrue(content(PAID_ARTICLE).getHasUserAccessToContent());
        } finally {
            logout();
        }
        // After logout, the session flag is cleared and the article is locked again. A reader
        // account without a subscription gets no access either.
        assertFalse(SessionData.isUserAuthenticated());
        assertFalse(content(PAID_ARTICLE).getHasUserAccessToContent());
        connect("lecteur@example.org", "lecteur2026");
        try {
            assertFalse(content(PAID_ARTICLE).getHasUserAccessToContent());
        } finally {
            logout();
        }
    }

    @Test
    public void wrongPasswordGetsTheServersCode() {
        ResourceBase<?> answer = done(app.getUserRepository().connectUser("abonne@example.org", "faux", false, true));
        // The server's refusal code, 524 here, arrives unchanged as the ResourceError's
        // returnCode.
        assertEquals(524, ((ResourceError<?>) answer).returnCode);
        assertFalse(SessionData.isUserAuthenticated());
    }

    @Test
    public void postedCommentIsInTheNextCommentList() {
        ContentBase article = content(PAID_ARTICLE);
        // Sending a comment without a session ends in a ResourceError.
        assertTrue(done(app.getCommentRepository().sendCommentForContent(article.getEncodedGsocKey(), "Sans compte", "refusé")) instanceof ResourceError);
        connect("lecteur@example.org", "lecteur2026");
        try {
            // Comments are sent with the content's encoded key but listed by its plain key.
            assertTrue(done(app.getCommentRepository().sendCommentForContent(article.getEncodedGsocKey(), "Mon avis", "Très bon article")).isSuccess());
        } finally {
            logout();
        }
        // The list is fetched after logout, so reading comments needs no session. The posted title
        // "Mon avis" must be within the first 50.
        CommentList comments = done(app.getCommentRepository().getComments(article.getKey(), 1, 50)).getData();
        boolean found = false;
        for (Comment comment : comments) found |= "Mon avis".equals(comment.getTitle());
        assertTrue(found);
    }

    @Test
    public void surveyVoteIsCountedAndRememberedForOneDay() {
        Survey survey = (Survey) content(SURVEY);
        SurveyOption option = survey.getOptions().get(1);
        // The option's vote count before voting, used as the baseline.
        int before = option.getNumberOfVotesReceived();
        assertTrue(done(contents.sendSurveyVoteForContent(survey.getKey(), option.getPosition())).isSuccess());
        // Re-fetching the survey shows that the server counted exactly one more vote for that
        // option.
        assertEquals(before + 1, ((Survey) content(SURVEY)).getOptions().get(1).getNumberOfVotesReceived());

        // Saves two local votes: one for this survey dated now, and one under the key "old" dated
        // two days back, past the one-day limit.
        contents.setSurveyVoteForContent(new SurveyVoteEntity(survey.getKey(), option.getKey(), new Date()));
        contents.setSurveyVoteForContent(new SurveyVoteEntity("old", "oui", new Date(System.currentTimeMillis() - 2 * DAY)));
        // The stored vote for this survey returns the option key just saved.
        assertEquals(option.getKey(), Backend.await(contents.getSurveyVoteForContent(survey.getKey()), v -> v != null).getOptionKey());
        // a repository built at the next start forgets the votes older than a day
        BaseDatabase database = Room.databaseBuilder(app, BaseDatabase.class, "appdatabase").build();
        ContentRepository next = new ContentRepository(app.getAppExecutors(), database.surveyVoteDao());
        // its purge runs on the disk executor, after the saves above
        java.util.concurrent.CountDownLatch purged = new java.util.concurrent.CountDownLatch(1);
        // If diskIO runs its tasks one at a time and in order, this countdown runs only after the
        // purge queued by the constructor, so the released latch marks the purge as done.
        app.getAppExecutors().diskIO.execute(purged::countDown);
        try {
            assertTrue(purged.await(10, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Waits until the vote list no longer holds "old". This survey's vote, younger than a day,
        // must remain.
        List<String> kept = Backend.await(next.getAllVotes(), v -> v != null && !v.contains("old"));
        assertTrue(kept.contains(survey.getKey()));
    }

    @Test
    public void mostViewedIsCachedThenFetchedAndReportsNetworkErrorsAndNoData() {
        // Asks for 3 contents over a window of 24 × 30 = 720, which the next test sets to 0. The
        // first result must have at least as many views as the second.
        List<ContentLight> fetched = done(contents.getMostViewedContents(3, 24 * 30, "")).getData();
        assertEquals(3, fetched.size());
        assertTrue(fetched.get(0).getViews() >= fetched.get(1).getViews());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline until finally restores the
        // saved NetworkInfo.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            // within the hour the cached list answers without the network
            assertEquals(fetched, done(contents.getMostViewedContents(3, 24 * 30, "")).getData());
            // A newly built repository has no cached list and reports a network error offline, so
            // the cache is not shared with a new instance.
            ContentRepository fresh = new ContentRepository(app.getAppExecutors(), Room.databaseBuilder(app, BaseDatabase.class, "appdatabase").build().surveyVoteDao());
            assertTrue(done(fresh.getMostViewedContents(3, 24 * 30, "")).isNetworkError());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void mostViewedWithNothingInTheWindowIsNoData() {
        // A window of 0 holds no views, which the repository reports as no data.
        assertTrue(done(contents.getMostViewedContents(3, 0, "")).isNoData());
    }

    @Test
    public void kioskAccessIsGrantedPerAccountAndFormat() {
        // Flattens the dated editions of every universe for "MAC". The supplier fetches again on
        // each call, so the access flags follow the current session.
        java.util.function.Supplier<List<com.e_i.presse.businessmodel.newspaper.DatedEdition>> editions = () -> {
            List<com.e_i.presse.businessmodel.newspaper.DatedEdition> all = new java.util.ArrayList<>();
            for (List<com.e_i.presse.businessmodel.newspaper.DatedEdition> universe :
                    done(app.getNewsPaperRepository().getDatedEditions("MAC", "MAC")).getData().getUniverseMap().values()) all.addAll(universe);
            return all;
        };
        // Without a session, the MAC editions grant neither the PDF nor the Milibris format.
        for (com.e_i.presse.businessmodel.newspaper.DatedEdition edition : editions.get()) {
            if (edition.getEdition().getCode().equals("MAC")) {
                assertFalse(edition.getFormatPdf().isUserGrantedAccess());
                assertFalse(edition.getFormatMilibris().isUserGrantedAccess());
            }
        }
        connect("abonne@example.org", "abonne2026");
        try {
            int magazines = 0;
            for (com.e_i.presse.businessmodel.newspaper.DatedEdition edition : editions.get()) {
                // For the subscriber, every edition grants the PDF format.
                assertTrue(edition.getFormatPdf().isUserGrantedAccess());
                // the magazine is granted in PDF only (but for its free issue)
                if (edition.getEdition().getCode().equals("MAG") && !edition.getFormatMilibris().isUserGrantedAccess()) magazines++;
                if (edition.getEdition().getCode().equals("MAC")) assertTrue(edition.getFormatMilibris().isUserGrantedAccess());
            }
            // Exactly one MAG edition must lack Milibris access.
            assertEquals(1, magazines);
        } finally {
            logout();
        }
    }

    @Test
    public void rateCampaignCountsTheLaunchesOfTheLastFourteenDays() {
        RateRepository rates = app.getRateRepository();
        long now = System.currentTimeMillis();
        Date fourteenDaysAgo = new Date(now - 14 * DAY);
        // Saves launches 20, 10, 5, 2 and 0 days ago, each with a second date 30 days back.
        for (long daysAgo : new long[]{20, 10, 5, 2, 0}) {
            rates.saveLaunchDate(new LaunchDateEntity(new Date(now - daysAgo * DAY)), new Date(now - 30 * DAY));
        }
        // Counting from 14 days ago keeps the launches 10, 5, 2 and 0 days ago, giving 4; the one
        // 20 days ago falls outside. The await polls until the count reaches 4, since the saves
        // may still be landing.
        assertEquals(Integer.valueOf(4), Backend.await(rates.getNumberOfLaunch(fourteenDaysAgo), n -> n != null && n >= 4));
    }
}
