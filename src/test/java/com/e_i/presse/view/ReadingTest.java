package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.Preferences;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.helpers.PollHelper;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.storage.preferences.ThemeStorage;
import com.e_i.presse.storage.preferences.ZoomStorage;
import com.e_i.presse.stubserver.StubServer;
import com.e_i.presse.view.home.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The reading screens from the start: detail pager, web and native details, paywall, polls, media viewers, comments, display settings. */
public class ReadingTest extends FromTheStart {

    /**
     * Content paths shared by several tests; open and openList put them unencoded into the cmsUrl
     * query parameter, so they must match content the backend serves.
     */
    private static final String ARTICLE = "/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a";
    private static final String PAID_ARTICLE = "/edition-macon/2026/12/17/le-marche-de-noel-attire-des";
    private static final String SURVEY = "/edition-macon/2026/12/14/sondage-faut-il-pietonniser-le-centre";
    /**
     * Unlike SURVEY, this poll asks for a logged-in reader before it takes a vote.
     */
    private static final String PROTECTED_SURVEY = "/sport/elan-chalon-basket/2026/12/13/sondage-qui-sera-le-meilleur-joueur";

    @Test
    public void theDetailPagerSwipesToTheNextAndPreviousContentsOfTheList() {
        // Launched from the launcher intent, so the home list must be shown before the article can
        // be clicked.
        MainActivity main = launchOnboarded(launcher()).get();
        String article = "Basket : l'Élan Chalon s'impose au bout du suspense";
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.startsWith(article)));
        click(main, article);
        Backend.until(() -> top(main) instanceof com.e_i.presse.view.detailcontent.PaginatedContentDetailFragment);
        com.e_i.presse.view.detailcontent.PaginatedContentDetailFragment pager = (com.e_i.presse.view.detailcontent.PaginatedContentDetailFragment) top(main);
        ViewPager swipe = pager.requireView().findViewById(R.id.content_view_pager);
        // The pager opens on the clicked item, so its index in pager.contents is the clicked
        // article's and clicked + 1 is the next content of the same list.
        int clicked = swipe.getCurrentItem();
        assertEquals(article, pager.contents.get(clicked).getTitle());
        // The title goes through TextUtils.htmlEncode because the template writes it inside h1
        // with its apostrophe as an HTML entity, which the raw title would not match.
        untilDetail(main, "ArticleDetailFragment", "<h1>" + TextUtils.htmlEncode(article) + "</h1>");
        assertEquals("Live : Élan Chalon - Dijon", pager.contents.get(clicked + 1).getTitle());
        // Swiping forward must swap the detail type as well as the content: the next item is a
        // live, shown by LiveDetailFragment with its score.
        swipe.setCurrentItem(clicked + 1);
        untilDetail(main, "LiveDetailFragment", "Live : Élan Chalon - Dijon", "78 - 76");
        // Swiping back must show the article again with its body, not just its title.
        swipe.setCurrentItem(clicked);
        untilDetail(main, "ArticleDetailFragment", "Le meneur a inscrit le panier décisif");
    }

    @Test
    public void anArticleIsItsTemplatesFilledAndItsLinksOpenTheirScreens() {
        MainActivity main = open(ARTICLE).get();
        Fragment article = untilDetail(main, "ArticleDetailFragment", "<h1>Le pont Saint-Laurent rouvre à la circulation</h1>",
                "Après huit mois de travaux", "/img/c001-0.png", "templatelink://keywords/1\">Saône-et-Loire", "<h4>Enfin !</h4>", "S’abonner");
        // The read-later count must reach exactly 1, so the read-later list has to be empty when
        // the test starts.
        tapLink(article, "templatelink://togglereadlater");
        Backend.until(() -> Integer.valueOf(1).equals(BaseApplication.getApplication().getReadLaterHelper().getNumberOfReadLater().getValue()));
        // A keyword link opens a portal listing contents tagged with that keyword; the weather
        // article is expected among them.
        tapLink(article, "templatelink://keywords/1");
        untilTop(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> texts.stream().anyMatch(t -> t.contains("Météo : gelées matinales attendues toute la semaine")));
        main.onBackPressed();
        // The detail is looked up again after back instead of reusing article, since the page
        // shown is found afresh through the fragment managers.
        tapLink(untilDetail(main, "ArticleDetailFragment", "templatelink://comments"), "templatelink://comments");
        untilTop(main, "CommentFragment");
        untilShown(main, texts -> texts.contains("Et les vélos ?"));
    }

    @Test
    public void richContentAndRichLiveAreTheirTemplatesFilledAndTheLiveReloadsForAnInstantsPhotos() {
        // The rich content needs a subscriber session; connect logs in through the repository, and
        // the finally block logs out so the live below and later tests run anonymous.
        connect("abonne@example.org", "abonne2026");
        try {
            ActivityController<MainActivity> richContent = open("/edition-macon/2026/12/13/grand-format-cent-ans-de-la");
            untilDetail(richContent.get(), "RichContentDetailFragment", "<h1>Grand format : cent ans de la maison Lamartine</h1>",
                    "<div class=\"video\">Vidéo d'ouverture</div>", "<h2>Aujourd'hui</h2>", "Un siècle d&#39;histoire raconté");
            // Destroyed by hand; tearDown later tries again, and its RuntimeException is caught
            // there.
            richContent.pause().stop().destroy();
        } finally {
            logout();
        }
        MainActivity main = open("/edition-macon/2026/12/17/direct-intemperies-la-saone-sous-surveillance").get();
        Fragment live = untilDetail(main, "RichLiveDetailFragment", "<h2>Crue de la Saône</h2><ul><li>Vigilance orange",
                "6 h : la Saône atteint 5,20 m à Mâcon.", "8 h : les quais sont fermés à la circulation.");
        // the photos of an instant open from the live loaded again
        tapLink(live, "templatelink://instant/i1/images/0");
        untilTop(main, "GalleryFragment");
        // The condition ignores the texts it is given and searches the decor view with find;
        // untilShown still puts the texts in the failure message.
        untilShown(main, texts -> find(main.getWindow().getDecorView(), "Les quais sous l'eau") != null);
    }

    @Test
    public void theRestrictedPageLeadsToSubscribingAndToLoginAfterWhichTheArticleShowsInFull() {
        // Opened anonymously, the paid article must show the restricted page with its teaser only.
        MainActivity main = open(PAID_ARTICLE).get();
        Fragment restricted = untilDetail(main, "RestrictedDetailFragment", "Cet article est réservé aux abonnés.",
                "Les chalets de l'esplanade Lamartine affichent complet pour la première semaine.");
        // shows joins view texts and page HTML, so this checks that the full body is in neither.
        assertFalse(shows(restricted).contains("fréquentation record"));
        tapLink(restricted, "templatelink://subscribe");
        untilTop(main, "InAppPurchaseFragment");
        // Back from the purchase screen must land on the restricted detail again, which is looked
        // up anew before its connect link is tapped.
        main.onBackPressed();
        tapLink(untilDetail(main, "RestrictedDetailFragment", "templatelink://connect"), "templatelink://connect");
        // A successful login must replace the restricted page by the full ArticleDetailFragment in
        // place; the finally block ends the session even if that check fails.
        logIn(main, "abonne@example.org", "abonne2026");
        try {
            untilDetail(main, "ArticleDetailFragment", "Les commerçants parlent d'une fréquentation record.");
        } finally {
            logout();
        }
    }

    @Test
    public void nativeScreensShowHeaderMetadataStandFirstKeywordsCommentsAndTheLivesScoreAndInstants() {
        // Each row holds a cmsUrl, the detail fragment's simple class name, then any number of
        // texts that must all show; copyOfRange(c, 2, c.length) passes those texts as
        // untilDetail's varargs. The hour is wrapped in newlines so that it only matches as a
        // whole text of its own in the newline-joined texts.
        String[][] cases = {
                {"/edition-macon/2026/12/16/en-images-la-parade-des-lumieres", "GalleryDetailFragment", "En images : la parade des lumières sur les quais",
                        "La rédaction", "Retour en photos sur la parade qui a réuni des milliers de spectateurs.", "Mâcon", "Magnifique"},
                {"/edition-macon/2026/12/16/video-les-vendanges-tardives-dans-le", "VideoDetailFragment", "Vidéo : les vendanges tardives dans le Mâconnais",
                        "La rédaction", "Reportage chez les vignerons qui ont attendu décembre pour récolter.", "Mâcon", "Soyez le premier à commenter"},
                {"/edition-chalon-sur-saone/2026/12/13/podcast-les-coulisses-du-festival-chalon", "AudioDetailFragment", "Podcast : les coulisses du festival Chalon dans la rue",
                        "La rédaction", "Les organisateurs dévoilent la programmation de l'été.", "Chalon-sur-Saône", "Soyez le premier à commenter"},
                {"/edition-macon/2026/12/17/en-direct-le-conseil-municipal-vote", "LiveDetailFragment", "En direct : le conseil municipal vote le budget",
                        "Hôtel de ville de Mâcon", "Ouverture de la séance par le maire.", "Le budget d'investissement est adopté à la majorité."},
                {"/sport/elan-chalon-basket/2026/12/16/live-elan-chalon-dijon", "LiveDetailFragment", "Live : Élan Chalon - Dijon",
                        "78 - 76", "JDA Dijon", "Terminé", "\n" + hourOf("2026-12-16T21:54:00+01:00") + "\n", "Panier décisif de l'Élan !"},
                // a live without headline
                {"/sport/football/2026/12/14/live-fc-montceau-le-creusot", "LiveDetailFragment", "Live : FC Montceau - Le Creusot", "1 - 2", "But du Creusot !"},
        };
        for (String[] c : cases) {
            ActivityController<MainActivity> controller = open(c[0]);
            untilDetail(controller.get(), c[1], java.util.Arrays.copyOfRange(c, 2, c.length));
            // Each activity is destroyed before the next row opens, so one MainActivity at a time
            // holds the content screens.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSurveyTakesAVoteShowsTheResultsAndRemembersIt() {
        // Option index 2 is the one the "Non" answer counts; the server's count is read before
        // voting so the test only checks a rise of one.
        int before = votesFor(SURVEY, 2);
        ActivityController<MainActivity> first = open(SURVEY);
        untilDetail(first.get(), "SurveyDetailFragment", "Oui, le week-end seulement", "Non");
        tap(first.get(), "Non");
        Backend.until(() -> votesFor(SURVEY, 2) == before + 1);
        // The thank-you text and a percent sign show that the results replaced the answers.
        untilDetail(first.get(), "SurveyDetailFragment", "Merci pour votre vote.", "%");
        first.pause().stop().destroy();
        // opened again, the survey shows the vote given with the results, and no answer to tap
        MainActivity again = open(SURVEY).get();
        untilDetail(again, "SurveyDetailFragment", "Merci pour votre vote.", " %");
        // Walks up from the answer's text looking for a click listener; the instanceof check stops
        // at the window root, whose parent is not a View. A null result means nothing there can
        // take a second vote.
        View answer = find(again.getWindow().getDecorView(), "Non");
        while (answer != null && !answer.hasOnClickListeners()) answer = answer.getParent() instanceof View ? (View) answer.getParent() : null;
        assertTrue(answer == null);
    }

    @Test
    public void aProtectedPollAsksForLoginFirstThenTakesTheReadersVoteInThePortal() {
        ActivityController<MainActivity> survey = open(PROTECTED_SURVEY);
        // Anonymous, the detail asks for login and must not list the answers, such as "Le meneur".
        Fragment detail = untilDetail(survey.get(), "SurveyDetailFragment", "Connectez-vous pour participer à ce sondage.");
        assertFalse(shows(detail).contains("Le meneur"));
        survey.pause().stop().destroy();
        // The same poll is shown inline in the /sport list; anonymous readers get no answers there
        // either.
        ActivityController<MainActivity> anonymous = openList("/sport");
        scrollTo(anonymous.get(), "Sondage : qui sera le meilleur joueur");
        assertTrue(find(anonymous.get().getWindow().getDecorView(), "Le meneur") == null);
        anonymous.pause().stop().destroy();
        connect("lecteur@example.org", "lecteur2026");
        try {
            // Option 0 is the answer tapped below, so its server count must rise by one.
            int before = votesFor(PROTECTED_SURVEY, 0);
            MainActivity main = openList("/sport").get();
            scrollTo(main, "Le meneur");
            tap(main, "Le meneur");
            // A text ending in "Votants" means the results replaced the answers; the vote must
            // also be recorded by PollHelper under the content key c018.
            untilShown(main, texts -> texts.stream().anyMatch(t -> t.endsWith("Votants")));
            Backend.until(() -> PollHelper.INSTANCE.hasUserVotedForPoll("c018"));
            assertEquals(before + 1, votesFor(PROTECTED_SURVEY, 0));
        } finally {
            logout();
        }
    }

    @Test
    public void theViewersSwipeThePhotosWithTheirCaptionsAndPlayTheMediaUrls() {
        ActivityController<MainActivity> gallery = open("/edition-macon/2026/12/16/en-images-la-parade-des-lumieres");
        // The header image opens the full-screen viewer for the gallery.
        untilDetail(gallery.get(), "GalleryDetailFragment").requireView().findViewById(R.id.header_image).performClick();
        untilTop(gallery.get(), "GalleryFragment");
        ViewPager photos = top(gallery.get()).requireView().findViewById(R.id.picture_view_pager);
        // Captions carry a trailing newline in the shown texts; pager positions are 0-based, so
        // item 2 shows "Photo 3".
        untilShown(gallery.get(), texts -> texts.contains("Photo 1\n"));
        photos.setCurrentItem(2);
        untilShown(gallery.get(), texts -> texts.contains("Photo 3\n"));
        photos.setCurrentItem(1);
        untilShown(gallery.get(), texts -> texts.contains("Photo 2\n"));
        gallery.pause().stop().destroy();

        ActivityController<MainActivity> video = open("/edition-macon/2026/12/16/video-les-vendanges-tardives-dans-le");
        untilDetail(video.get(), "VideoDetailFragment").requireView().findViewById(R.id.header_image).performClick();
        untilTop(video.get(), "VideoFragment");
        View player = top(video.get()).requireView();
        // The video may play in either the native VideoView or a WebView iframe, so the poll
        // accepts either; before any page is loaded the last load data is null and an empty string
        // stands for it.
        Backend.until(() -> {
            android.widget.VideoView native_ = player.findViewById(R.id.video_videoview);
            WebView web = player.findViewById(R.id.video_webview);
            String iframe = shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
            return "https://stand-in.invalid/video/vendanges.mp4".equals(shadowOf(native_).getVideoURIString())
                    || iframe.contains("src='https://stand-in.invalid/video/vendanges.mp4/");
        });
        video.pause().stop().destroy();

        // The podcast is served by the local stub server. Robolectric's ShadowMediaPlayer needs
        // media info for a data source before it plays it; here it gets a duration of 1000 ms and
        // no preparation delay.
        String media = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/media/podcast-festival.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity audio = open("/edition-chalon-sur-saone/2026/12/13/podcast-les-coulisses-du-festival-chalon").get();
        untilDetail(audio, "AudioDetailFragment").requireView().findViewById(R.id.header_image).performClick();
        untilTop(audio, "AudioFragment");
        untilShown(audio, texts -> texts.contains("Écouter"));
        // The button label changing from "Écouter" to "Pause" shows that playback started.
        click(audio, "Écouter");
        untilShown(audio, texts -> texts.contains("Pause"));
    }

    @Test
    public void commentsArePagedAndALoggedInReaderPostsOneButNotWithAnEmptyField() {
        // a content without comments says so
        ActivityController<MainActivity> uncommented = open("/saone-et-loire/2026/12/17/meteo-gelees-matinales-attendues-toute-la");
        // This content has no comments, so the comment screen must say so.
        untilDetail(uncommented.get(), "ArticleDetailFragment").requireView().findViewById(R.id.detail_comment_button).performClick();
        untilTop(uncommented.get(), "CommentFragment");
        untilShown(uncommented.get(), texts -> texts.contains("Aucun commentaire pour le moment."));
        uncommented.pause().stop().destroy();
        MainActivity main = open("/edition-le-creusot/2026/12/16/accident-sur-la-rcea-la-circulation").get();
        untilDetail(main, "ArticleDetailFragment").requireView().findViewById(R.id.detail_comment_button).performClick();
        untilTop(main, "CommentFragment");
        View screen = top(main).requireView();
        // The newest comment shows first; "Avis 1" is not among the views laid out at first and
        // only appears once scrollTo moves the list down to it.
        untilShown(main, texts -> texts.contains("Avis 11"));
        assertFalse(texts(screen).contains("Avis 1"));
        scrollTo(main, "Avis 1");
        // a reader not logged in is offered to log in
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comment_connection_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.comment_form).getVisibility());
        screen.findViewById(R.id.comment_connection_button).performClick();
        // After logging in from that button the app must come back to the comment screen, now with
        // the form visible.
        logIn(main, "lecteur@example.org", "lecteur2026");
        try {
            untilTop(main, "CommentFragment");
            View form = top(main).requireView();
            Backend.until(() -> form.findViewById(R.id.comment_form).getVisibility() == View.VISIBLE);
            EditText title = form.findViewById(R.id.comment_title_edittext);
            EditText text = form.findViewById(R.id.comment_text_edittext);
            // Read before posting, so only one new comment counts; key c021 is the content whose
            // comments are shown.
            int before = commentsOf("c021");
            title.setText("Route dangereuse");
            // Sending with an empty text field must set its error and post nothing; String.valueOf
            // turns the CharSequence error into a String.
            form.findViewById(R.id.comment_send_button).performClick();
            assertEquals("Ce champ est obligatoire.", String.valueOf(text.getError()));
            text.setText("Il faut sécuriser ce carrefour.");
            form.findViewById(R.id.comment_send_button).performClick();
            // A post that succeeds clears the title field and lists the new comment, and the
            // server's total then grows by one.
            untilShown(main, texts -> title.length() == 0 && texts.contains("Route dangereuse") && texts.contains("Il faut sécuriser ce carrefour."));
            assertEquals(before + 1, commentsOf("c021"));
        } finally {
            logout();
        }
    }

    @Test
    public void displaySettingsFromTheZoomButtonAndFromSettingsAreKeptAcrossRestarts() {
        BaseApplication app = BaseApplication.getApplication();
        try {
            ActivityController<MainActivity> controller = open(ARTICLE);
            MainActivity main = controller.get();
            // Zoom class zoom-100 is the starting display before any setting changes.
            Fragment article = untilDetail(main, "ArticleDetailFragment", "class=\"smartphone zoom-100\"");
            WebView page = article.requireView().findViewById(R.id.webview);
            // The shadow web view never finishes a page by itself, so onPageFinished is called by
            // hand; the new zoom must then reach the page through evaluateJavascript, not a
            // reload.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
            click(main, "Aa");
            // Both the fragment and its Dialog must exist: getDialog is null until the dialog has
            // been created.
            Backend.until(() -> main.getSupportFragmentManager().findFragmentByTag("displaySettingsDialog") != null
                    && ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("displaySettingsDialog")).getDialog() != null);
            View dialog = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("displaySettingsDialog"))
                    .getDialog().getWindow().getDecorView();
            SeekBar size = dialog.findViewById(R.id.display_settings_zoom_seekbar);
            // Seek bar steps map to zoom classes and stored values: 1 is zoom-100, 3 is zoom-130,
            // 0 is stored as 0.85.
            assertEquals(1, size.getProgress());
            size.setProgress(3);
            dialog.findViewById(R.id.display_settings_theme_dark).performClick();
            dialog.findViewById(R.id.display_settings_validate).performClick();
            Backend.until(() -> "setHtmlCssClass('smartphone zoom-130')".equals(shadowOf(page).getLastEvaluatedJavascript()));
            // Choosing the dark theme sets the process-wide night mode to MODE_NIGHT_YES.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            controller.pause().stop().destroy();

            // from settings: the choices made show, and others replace them
            MainActivity settings = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://settings/displaying"))).get();
            untilTop(settings, "DisplaySettingsFragment");
            View screen = top(settings).requireView();
            SeekBar sizeSetting = screen.findViewById(R.id.display_settings_zoom_seekbar);
            // The settings screen loads the stored values asynchronously, so the seek bar is
            // polled until it shows step 3.
            Backend.until(() -> sizeSetting.getProgress() == 3);
            assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.display_settings_theme_dark)).isChecked());
            sizeSetting.setProgress(0);
            screen.findViewById(R.id.display_settings_theme_light).performClick();
            screen.findViewById(R.id.display_settings_validate).performClick();
            Backend.until(() -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO);

            // the next start reads them from storage
            Preferences preferences = new Preferences(app.getSharedPreferences("PREFERENCES", android.content.Context.MODE_PRIVATE));
            assertEquals(0.85f, new ZoomRepository(app.getAppExecutors(), new ZoomStorage(preferences, app.getAppExecutors())).getZoomValue(), 0.001f);
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, new ThemeRepository(app.getAppExecutors(), new ThemeStorage(preferences, app.getAppExecutors())).getThemeValue());
        } finally {
            // The default night mode is static and process-wide, so it is reset to follow the
            // system or it would leak into later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }


    // ---- helpers

    private static ActivityController<MainActivity> open(String cmsUrl) {
        return launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/detail?cmsUrl=" + cmsUrl)));
    }

    /**
     * Returns only once the portal screen is on top, so callers can look for its list at once.
     */
    private static ActivityController<MainActivity> openList(String cmsUrl) {
        ActivityController<MainActivity> controller = launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/list?cmsUrl=" + cmsUrl)));
        untilTop(controller.get(), "PortalWithToolbarFragment");
        return controller;
    }

    private static void untilTop(MainActivity main, String screen) {
        // Compares simple class names only; the second supplier puts the fragment list in the
        // failure message.
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(screen),
                () -> String.valueOf(main.getSupportFragmentManager().getFragments()));
    }

    /** The detail shown: the child of the visible page of the screen on top. */
    private static Fragment shownDetail(MainActivity main) {
        Fragment top = top(main);
        // Null when nothing visible is on top or the top fragment is not attached.
        return top == null || !top.isAdded() ? null : visibleChild(top.getChildFragmentManager());
    }

    /**
     * Depth-first search that skips fragments not added or with a false user-visible hint, as a
     * legacy FragmentPagerAdapter sets on pages other than the current one. It returns the first
     * fragment tagged "content", searching inside any other fragment it passes.
     */
    private static Fragment visibleChild(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isAdded() || !fragment.getUserVisibleHint()) continue;
            if ("content".equals(fragment.getTag())) return fragment;
            Fragment inner = visibleChild(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** What a detail shows: its texts and, for a web detail, the page in its web view. */
    private static String shows(Fragment detail) {
        // An empty string makes every contains check fail instead of throwing while a detail is
        // still loading.
        if (detail == null || detail.getView() == null) return "";
        StringBuilder out = new StringBuilder(String.join("\n", texts(detail.getView())));
        WebView web = detail.getView().findViewById(R.id.webview);
        if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) out.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
        return out.toString();
    }

    /**
     * Polls until the detail shown has the given class name and every text; with no texts only the
     * class is checked. The failure message shows the detail and its content on one line, and the
     * detail is looked up again after the wait.
     */
    private static Fragment untilDetail(MainActivity main, String screen, String... shown) {
        Backend.until(() -> {
            Fragment detail = shownDetail(main);
            if (detail == null || !detail.getClass().getSimpleName().equals(screen)) return false;
            String all = shows(detail);
            for (String text : shown) if (!all.contains(text)) return false;
            return true;
        }, () -> shownDetail(main) + ": " + shows(shownDetail(main)).replace("\n", " | "));
        return shownDetail(main);
    }

    /** A tap on a link of the page, which the page's client gets as the web view hands it over. */
    private static void tapLink(Fragment detail, String href) {
        WebView web = detail.requireView().findViewById(R.id.webview);
        // The page must hold an anchor with exactly this href in double quotes, and the client
        // must return true, meaning the app handles the link instead of the web view loading it.
        assertTrue(href, shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"" + href + "\""));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href));
    }

    /** Scrolls the list on top until the text shows. */
    private static void scrollTo(MainActivity main, String text) {
        RecyclerView list = findList(top(main).requireView());
        // The adapter must have items before scrolling, or the clamp below would give position -1.
        Backend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // At most 40 steps, each scrolling to position i clamped to the last item; with 10 items,
        // steps 9 and later all stay at 9. The final untilShown then waits once more and fails
        // with the shown texts.
        for (int i = 0; i < 40 && find(main.getWindow().getDecorView(), text) == null; i++) {
            list.scrollToPosition(Math.min(i, list.getAdapter().getItemCount() - 1));
            Backend.until(() -> true);
        }
        untilShown(main, texts -> find(main.getWindow().getDecorView(), text) != null);
    }

    private static RecyclerView findList(View view) {
        // Returns the first visible RecyclerView depth-first; a hidden one is still searched for
        // visible lists inside it.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in from the login screen shown. */
    private static void logIn(MainActivity main, String email, String password) {
        // Only fills and sends the form; callers wait for its result themselves.
        untilTop(main, "ConnectionFragment");
        View form = top(main).requireView();
        ((EditText) form.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) form.findViewById(R.id.password_edittext)).setText(password);
        form.findViewById(R.id.connection_button).performClick();
    }

    /** Taps the text once it can be tapped. */
    private static void tap(MainActivity main, String text) {
        Backend.until(() -> {
            View view = find(main.getWindow().getDecorView(), text);
            while (view != null && !view.hasOnClickListeners()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
            return view != null;
        });
        click(main, text);
    }

    /** Logs in through the repository, again if a late answer to an earlier screen's request ended the session. */
    private static void connect(String email, String password) {
        // The first attempt always runs; more run only while no session shows, up to three in all.
        // Each one awaits the repository's final result, then waits up to 3000 ms of wall-clock
        // time for SessionData to report the session.
        for (int attempt = 0; attempt == 0 || attempt < 3 && !SessionData.isUserAuthenticated(); attempt++) {
            Backend.await(BaseApplication.getApplication().getUserRepository().connectUser(email, password, false, true),
                    r -> r != null && r.isFinal());
            long end = System.currentTimeMillis() + 3000;
            while (!SessionData.isUserAuthenticated() && System.currentTimeMillis() < end) Backend.until(() -> true);
        }
        assertTrue(SessionData.isUserAuthenticated());
    }

    private static void logout() {
        BaseApplication.getApplication().getUserRepository().logoutUser();
        // Waits until the session is gone so the next test or step starts anonymous.
        Backend.until(() -> !SessionData.isUserAuthenticated());
    }

    /** The votes the server counts for an answer of a survey. */
    private static int votesFor(String cmsUrl, int option) {
        // Asks the content repository for the survey and waits for its final result; option is an
        // index into getOptions, from 0.
        Survey survey = (Survey) Backend.await(BaseApplication.getApplication().getContentRepository().getContent(cmsUrl), r -> r != null && r.isFinal()).getData();
        return survey.getOptions().get(option).getNumberOfVotesReceived();
    }

    /** The hour of a timestamp as the device shows it. */
    private static String hourOf(String timestamp) {
        // SimpleDateFormat without a zone uses the JVM's default zone, as the device does; a
        // timestamp at 21:54 +01:00 gives "20:54" under UTC.
        return new java.text.SimpleDateFormat("HH:mm").format(java.util.Date.from(java.time.OffsetDateTime.parse(timestamp).toInstant()));
    }

    private static int commentsOf(String key) {
        // Only page 1 of 50 comments is asked for, but getTotalSize gives the server's total, not
        // the page's length.
        return Backend.await(BaseApplication.getApplication().getCommentRepository().getComments(key, 1, 50), r -> r != null && r.isFinal())
                .getData().getTotalSize();
    }
}
