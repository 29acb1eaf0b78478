/*
 * Drives MainActivity under Robolectric through its browsing screens, from a plain launch or from
 * a deep link, and checks what each screen shows. Each test launches an onboarded activity, waits
 * on conditions with Backend.until, and asserts on the window's texts, tab titles or list rows
 * read from the view tree. The helpers share one pattern: shows waits on the top fragment's simple
 * class name, scrollUntil pushes every visible list to its end to pull in later pages, and rows
 * walks a list position by position. Two tests launch twice and destroy the first controller
 * before the second launch.
 */
package com.e_i.presse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.Backend;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.view.home.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browsing screens from the start: home, sections, lists, themed screen, entities, towns, search, formats, burger menu. */
public class BrowsingTest extends FromTheStart {

    /**
     * The wait compares simple class names, so a subclass of the expected fragment does not match.
     * When the wait fails, the second supplier gives the fragment manager's list as its message.
     */
    private static void shows(MainActivity main, String screen) {
        Backend.until(() -> top(main) != null && top(main).getClass().getSimpleName().equals(screen),
                () -> String.valueOf(main.getSupportFragmentManager().getFragments()));
    }

    /**
     * Despite the parameter's name, this matches a text that holds the string anywhere, not only
     * at its start. An empty list never matches.
     */
    private static boolean has(List<String> texts, String start) {
        return texts.stream().anyMatch(t -> t.contains(start));
    }

    /**
     * A null link launches with the launcher intent. Any other string is parsed into an
     * ACTION_VIEW intent, as a link opened from outside the app would be. Only the activity is
     * kept, so callers that must destroy it launch through launchOnboarded themselves.
     */
    private static MainActivity launch(String deepLink) {
        return launchOnboarded(deepLink == null ? launcher() : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).get();
    }

    /**
     * Selecting by item id goes through the navigation view's own item listener, so the screen
     * changes as it would on a tap.
     */
    private static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
    }

    /** Scrolls every list of the top screen to its end until a text holding this one is shown. */
    private static void scrollUntilShown(MainActivity main, String text) {
        // Because this goes through has, a shown title with a prefix still matches, such as
        // "Mâcon. Grand format : …" for "Grand format : …".
        scrollUntil(main, texts -> has(texts, text));
    }

    /**
     * In each round, every visible list of the top screen goes to its last position, so that a
     * paged list asks for its next page; the predicate is then tested on all texts of the window.
     */
    private static void scrollUntil(MainActivity main, java.util.function.Predicate<List<String>> shown) {
        Backend.until(() -> {
            // The lists are looked up again in each round, so a list that appears after a load or
            // a screen change is still reached. requireView throws while the top fragment has no
            // view.
            for (RecyclerView list : lists(top(main).requireView())) {
                // A list with no adapter or no items has no last position to go to, so it is left
                // alone.
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            // The failure message is the window's current texts, so a failed wait shows what was
            // on screen.
            return shown.test(texts(main.getWindow().getDecorView()));
        }, () -> String.valueOf(texts(main.getWindow().getDecorView())));
    }

    /** The first text of each row of the list, scrolled through from the top (20 rows at most). */
    private static List<String> rows(RecyclerView list) {
        // Entries are kept by position, so the result can be compared to a full expected list,
        // headers and "Voir plus" rows included.
        List<String> rows = new ArrayList<>();
        // At most 20 positions are read, so a list of 25 items gives 20 entries.
        for (int i = 0; i < list.getAdapter().getItemCount() && i < 20; i++) {
            int position = i;
            list.scrollToPosition(position);
            // A position is bound only after a layout pass following the scroll, so its holder is
            // waited for before its texts are read.
            Backend.until(() -> list.findViewHolderForAdapterPosition(position) != null);
            List<String> texts = texts(list.findViewHolderForAdapterPosition(position).itemView);
            // A row with no text still gives an entry, an empty string, so later entries keep
            // their positions.
            rows.add(texts.isEmpty() ? "" : texts.get(0).trim());
        }
        return rows;
    }

    private static List<RecyclerView> lists(View view) {
        List<RecyclerView> found = new ArrayList<>();
        // A view that is GONE or INVISIBLE is dropped together with all its children, so lists on
        // hidden panes are left out.
        if (view.getVisibility() != View.VISIBLE) return found;
        // A list is added before its children are searched. The order is therefore depth-first
        // with parents first, and lists(page).get(0) relies on this to get the outer list.
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) found.addAll(lists(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static List<String> myNewsKeywords() {
        // Reads the user's custom "my news" page straight from the repository, so the stars'
        // effect is checked on stored data rather than on screen.
        ScreenLayout page = BaseApplication.getApplication().getScreenLayoutRepository().getUserCustomPageValue();
        List<String> keywords = new ArrayList<>();
        // Each block is read as a keyword block and only its relative URL is kept; after the
        // sports star is tapped this list holds "/sport". With no page, the list is empty.
        if (page != null) page.getBlocks().forEach(block -> keywords.add(((com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout) block).getRelativeUrl()));
        return keywords;
    }

    @Test
    public void homeHasTheLogoTheAccountAndSubscribeButtonsAndSwipeableTabs() {
        MainActivity main = launch(null);
        // Waiting for a front-page headline makes sure the home's view and its first page exist
        // before they are read.
        untilShown(main, texts -> has(texts, "Direct : intempéries, la Saône sous surveillance"));
        View home = top(main).requireView();
        assertNotNull(((ImageView) home.findViewById(R.id.menu_imageview)).getDrawable());
        TabLayout tabs = home.findViewById(R.id.horizontal_menu_tablayout);
        // The tabs come from the server's menus, so more than one tab means the menus have
        // arrived.
        Backend.until(() -> tabs.getTabCount() > 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // the front page, then the server's menus that have a screen (the external "Jeux" has none)
        assertEquals(List.of("À la une", "Sport", "Saône-et-Loire", "Vidéos", "Politique", "Culture"), titles);
        // a new favourite edition is asked for with the home's edition, which the kiosk promotion keeps
        com.e_i.presse.view.contentlist.portal.HeadlinePortalFragmentViewModel portal = main.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof com.e_i.presse.view.contentlist.portal.HeadlinePortalFragment).findFirst()
                .map(f -> ((com.e_i.presse.view.contentlist.portal.HeadlinePortalFragment) f).getViewModel()).get();
        // The helper is read from the view model once. The waits below then watch its fields
        // change after each refresh.
        com.e_i.presse.helpers.kiosk.KioskPromoHelper promo = portal.getKioskPromoHelper();
        // (a refresh asked for while a request runs is skipped, so each one is asked for again until it is made)
        Backend.until(() -> {
            portal.refreshKioskPromo(true);
            return "MAC".equals(promo.getDigitalEditionCode()) && promo.getKioskProducts() != null;
        });
        // Setting a favourite edition and refreshing must report it as the favourite edition. The
        // assert after the wait checks that the digital edition stays the home's edition, "MAC".
        BaseApplication.getApplication().getFavoriteEditionRepository().setFavoriteEdition(new com.e_i.presse.businessmodel.newspaper.Edition("CRE", "Le Creusot"));
        Backend.until(() -> {
            portal.refreshKioskPromo(false);
            return "CRE".equals(promo.getFavoriteEditionCode());
        });
        // Checked only after the favourite has changed, so a refresh that swapped the digital
        // edition for the favourite one would fail here.
        assertEquals("MAC", promo.getDigitalEditionCode());
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        untilShown(main, texts -> has(texts, "Basket : l'Élan Chalon s'impose"));
        assertEquals(1, tabs.getSelectedTabPosition());
        View subscribe = home.findViewById(R.id.subscribe_button);
        Backend.until(() -> subscribe.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_account_button).performClick();
        // The account button opens the login screen. Back must then return to the home's container
        // fragment before subscribe is tapped.
        shows(main, "ConnectionFragment");
        main.onBackPressed();
        shows(main, "MenuContentFragment");
        // The top view is fetched again after going back, instead of reusing home, so the tap
        // reaches the view now shown.
        top(main).requireView().findViewById(R.id.subscribe_button).performClick();
        shows(main, "InAppPurchaseFragment");
    }

    @Test
    public void aSectionShowsItsBlocksLoadsItsNextPageAndItsStarTogglesMyNews() {
        // A cmsUrl deep link opens a section with its own toolbar screen instead of the home's
        // tab.
        MainActivity main = launch("presse://content/list?cmsUrl=/sport");
        shows(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> texts.contains("Élan Chalon") && has(texts, "Basket : l'Élan Chalon s'impose"));
        // This is read as soon as the first page shows, so the poll must be absent before
        // scrolling pulls in the next page.
        assertFalse(has(texts(main.getWindow().getDecorView()), "Le vote des lecteurs"));
        // the poll block is on the portal's second page
        scrollUntilShown(main, "Le vote des lecteurs");
        View star = top(main).requireView().findViewById(R.id.toolbar_right_button);
        Backend.until(() -> star.getVisibility() == View.VISIBLE);
        // The star toggles. The first tap must add "/sport" to the stored keywords and the second
        // must remove it, and each wait prints the keywords if it fails.
        star.performClick();
        Backend.until(() -> myNewsKeywords().contains("/sport"), () -> myNewsKeywords().toString());
        star.performClick();
        Backend.until(() -> !myNewsKeywords().contains("/sport"), () -> myNewsKeywords().toString());
    }

    @Test
    public void aKeywordListIsPagedAndItsStarAddsItToMyNews() {
        MainActivity main = launch(null);
        // The burger menu is reached through the bottom navigation's menu item.
        tab(main, R.id.menu);
        untilShown(main, texts -> texts.contains("Culture et loisirs"));
        click(main, "Culture et loisirs");
        shows(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> has(texts, "Mâcon. En images : la parade des lumières"));
        // six contents, five a page: the oldest comes with the second page
        assertFalse(has(texts(main.getWindow().getDecorView()), "Grand format : cent ans de la maison Lamartine"));
        // The full shown title carries the town prefix that the list adds before the content's
        // title.
        scrollUntilShown(main, "Mâcon. Grand format : cent ans de la maison Lamartine");
        View star = top(main).requireView().findViewById(R.id.toolbar_right_button);
        Backend.until(() -> star.getVisibility() == View.VISIBLE);
        // A single tap is enough here: the keyword list's star adds "/culture-loisirs", the
        // keyword from the list's URL.
        star.performClick();
        Backend.until(() -> myNewsKeywords().contains("/culture-loisirs"), () -> myNewsKeywords().toString());
    }

    @Test
    public void theCultureTabShowsItsKeywordBlocks() {
        MainActivity main = launch(null);
        View home = top(main).requireView();
        TabLayout tabs = home.findViewById(R.id.horizontal_menu_tablayout);
        // Index 5 is the sixth tab, "Culture", in the home's tab order, so at least six tabs must
        // be there before it is tapped.
        Backend.until(() -> tabs.getTabCount() > 5);
        tabs.getTabAt(5).view.performClick();
        ViewPager pager = home.findViewById(R.id.pager);
        // Both conditions are needed: a child fragment can be attached before its view is created,
        // and the pager can still be on another page.
        Backend.until(() -> pager.getCurrentItem() == 5 && top(main).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenFragment && f.getView() != null));
        View page = top(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.e_i.presse.view.contentlist.byblock.themedscreen.ThemedScreenFragment).findFirst().get().requireView();
        // Because of the order that lists returns, the first list is the page's outer list of
        // blocks, not a nested list inside one.
        RecyclerView blocks = lists(page).get(0);
        // Ten is the number of rows expected below: 4 items and a "Voir plus" for each of the two
        // blocks, plus the second block's header.
        Backend.until(() -> blocks.getAdapter().getItemCount() >= 10);
        // its two blocks of one keyword: 4 items untitled (as the first block of a themed screen is), then "En images", 3 items
        assertEquals(Arrays.asList("Mâcon. En images : la parade des lumières sur les quais", "Mâcon. Vidéo : les vendanges tardives dans le Mâconnais",
                "Chalon-sur-Saône. Les photos du carnaval d'hiver", "Chalon-sur-Saône. Podcast : les coulisses du festival Chalon dans la rue", "Voir plus",
                "En images", "Mâcon. En images : la parade des lumières sur les quais", "Mâcon. Vidéo : les vendanges tardives dans le Mâconnais",
                "Chalon-sur-Saône. Les photos du carnaval d'hiver", "Voir plus"), rows(blocks));
        // the first item's "see all" opens the list of its folder
        Backend.until(() -> { lists(page).forEach(list -> list.scrollToPosition(0)); return find(page, "Voir tout") != null; });
        // The found view is the text itself and takes no click, so its parents are walked up to
        // the first one with a click listener.
        View seeAll = find(page, "Voir tout");
        while (!seeAll.hasOnClickListeners()) seeAll = (View) seeAll.getParent();
        seeAll.performClick();
        shows(main, "PortalWithToolbarFragment");
        scrollUntilShown(main, "Les plus belles actions de l'Élan en 2026");
    }

    @Test
    public void theTimelineShowsTheLatestNewsUnderTheirDay() {
        MainActivity main = launch(null);
        tab(main, R.id.timeline);
        shows(main, "TimelineFragment");
        // Today's header is formatted with the app's own date helper, so it matches whatever
        // format the timeline shows.
        String today = com.e_i.presse.view.utils.DateToStringUtils.getDateString(new java.util.Date());
        // The header must come before the headline. A missing headline gives -1, which fails the
        // less-than check, so that wait goes on.
        untilShown(main, texts -> texts.indexOf(today) >= 0 && texts.indexOf(today) < texts.indexOf("MÂCON - En direct : le conseil municipal vote le budget"));
    }

    @Test
    public void anEntityPageShowsItsCardWhenItHasOneAndTheContentsAboutIt() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/list?cmsUrl=/entite/Élan Chalon")));
        MainActivity main = controller.get();
        shows(main, "ContentListByEntityWithDataFragment");
        untilShown(main, texts -> texts.contains("Club de basket") && has(texts, "Le club de basket de Chalon-sur-Saône")
                && has(texts, "Basket : l'Élan Chalon s'impose"));
        controller.pause().stop().destroy();
        main = launch("presse://content/list?cmsUrl=/entite/Mâcon");
        shows(main, "ContentListByEntityWithoutDataFragment");
        // The card's text must be absent, which shows that an entity without data gets no card.
        untilShown(main, texts -> has(texts, "Le pont Saint-Laurent rouvre") && !texts.contains("Club de basket"));
    }

    @Test
    public void aTownWithSeveralKeywordsOffersTheChoice() {
        MainActivity main = launch(null);
        tab(main, R.id.menu);
        untilShown(main, texts -> texts.contains("Nos communes"));
        click(main, "Nos communes");
        shows(main, "CityMenuFragment");
        untilShown(main, texts -> texts.contains("Montchanin"));
        click(main, "Montchanin");
        shows(main, "CityKeywordFragment");
        // Montchanin has several keywords, so a chooser lists them, "Le Creusot" and "Faits
        // divers" among them, before any content list.
        untilShown(main, texts -> texts.contains("Le Creusot") && texts.contains("Faits divers"));
        click(main, "Faits divers");
        shows(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> has(texts, "Chalon-sur-Saône. Incendie dans un entrepôt"));
    }

    @Test
    public void searchPagesItsResultsAndAnEmptyQueryIsNotSent() {
        MainActivity main = launch(null);
        main.userHasClickedOnSearchButton();
        // the search dialog (the consent notice may come before it)
        Backend.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.search_edittext) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText query = dialog.findViewById(R.id.search_edittext);
        // A query of spaces only is submitted with the keyboard's search action.
        query.setText("   ");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Running the main looper's pending work first means that a search started by the blank
        // query would already have shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // The dialog still showing and the top fragment unchanged together show that no search was
        // made.
        assertEquals("MenuContentFragment", top(main).getClass().getSimpleName());
        // "de" is in 21 contents: twenty a page, the oldest comes with the second page
        query.setText("de");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shows(main, "SearchFragment");
        // More than three texts is taken as results having been drawn in the search screen.
        untilShown(main, texts -> texts.size() > 3);
        assertFalse(has(texts(main.getWindow().getDecorView()), "Sport. Les plus belles actions de l'Élan en 2026"));
        scrollUntilShown(main, "Sport. Les plus belles actions de l'Élan en 2026");
    }

    @Test
    public void eachFormatTabListsItsFormat() {
        MainActivity main = launch(null);
        // Each pair is a menu label and a title expected in that format's tab.
        String[][] formats = {{"Photos", "En images : la parade des lumières sur les quais"}, {"Podcasts", "Podcast : le maire répond aux questions des lecteurs"},
                {"Désinfox", "Désinfox : non, les bus ne seront pas gratuits en janvier"}, {"Grands formats", "Grand format : cent ans de la maison Lamartine"}};
        for (String[] format : formats) {
            // each highlighted format of the menu opens the formats screen on its own tab
            tab(main, R.id.menu);
            shows(main, "BurgerMenuFragment");
            // An exact match is used, since a label such as "Photos" must be a whole menu entry
            // and not part of a title.
            scrollUntil(main, texts -> texts.contains(format[0]));
            click(main, format[0]);
            shows(main, "MultimediaTabFragment");
            // The first TabLayout in depth-first order is taken as the formats screen's tab strip.
            TabLayout tabs = (TabLayout) find(top(main).requireView(), TabLayout.class);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
            assertEquals(List.of("Vidéos", "Photos", "Podcasts", "Désinfox", "Grands formats"), titles);
            // the page the pager moved to had its list's items, never laid out: its layout request had not reached the
            // window, so the host drew no frame for it; it is passed on as a device's next frame would take it
            View screen = top(main).requireView();
            untilShown(main, texts -> {
                passOnLayoutRequests(screen);
                return texts.contains(format[1]);
            });
            // The tab selected must be the one whose label was tapped, for each of the four
            // formats in turn.
            assertEquals(format[0], String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        }
    }

    private static void passOnLayoutRequests(View view) {
        // Calling requestLayout again on a view already flagged sends the request up to any parent
        // not yet flagged, as far as the root.
        if (view.isLayoutRequested()) view.requestLayout();
        // Every flagged view in the tree is handled, children after their parent, so a request
        // deep inside the pager's page reaches the window.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) passOnLayoutRequests(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Depth-first, the view itself first, returning the first view of that type or null when there
     * is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBurgerMenuHasItsHeaderFoldersAndEditionsChooser() {
        MainActivity main = launch(null);
        tab(main, R.id.menu);
        shows(main, "BurgerMenuFragment");
        untilShown(main, texts -> texts.contains("Se connecter") && texts.contains("S’abonner") && texts.contains("Éditions locales"));
        // the fold folder opens on a tap
        assertFalse(texts(main.getWindow().getDecorView()).contains("Tout le sport"));
        click(main, "Sport");
        untilShown(main, texts -> texts.contains("Tout le sport") && texts.contains("Football"));
        // Scrolling down to the footer brings the lower sections into the window, and these are
        // checked next.
        scrollUntilShown(main, "Mentions légales");
        untilShown(main, texts -> texts.contains("Territoires") && texts.contains("Département") && texts.contains("À découvrir")
                && texts.contains("Le temps qu'il fait") && texts.contains("Désinfox"));
        click(main, "Le temps qu'il fait");
        shows(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> has(texts, "Saône-et-Loire. Météo : gelées matinales"));
        tab(main, R.id.menu);
        shows(main, "BurgerMenuFragment");
        // The editions' entries sit near the top, so in each round the lists go back to their
        // first position until "Chalon-sur-Saône" shows.
        Backend.until(() -> { lists(top(main).requireView()).forEach(list -> list.scrollToPosition(0)); return texts(main.getWindow().getDecorView()).contains("Chalon-sur-Saône"); });
        click(main, "Chalon-sur-Saône");
        shows(main, "PortalWithToolbarFragment");
        untilShown(main, texts -> has(texts, "Chalon : la nouvelle ligne de bus"));
    }

    @Test
    public void theMenuFooterOpensTheLegalPagesAndLogsTheSubscriberOut() {
        // The application is fetched before the try, so the finally block can log out through it.
        BaseApplication app = BaseApplication.getApplication();
        MainActivity main = launch(null);
        untilShown(main, texts -> has(texts, "Direct : intempéries, la Saône sous surveillance"));
        // The logout in finally runs even if an assertion fails, so later tests start signed out.
        try {
            tab(main, R.id.menu);
            untilShown(main, texts -> texts.contains("Se connecter"));
            click(main, "Se connecter");
            shows(main, "ConnectionFragment");
            View form = top(main).requireView();
            ((android.widget.EditText) form.findViewById(R.id.email_edittext)).setText("abonne@example.org");
            ((android.widget.EditText) form.findViewById(R.id.password_edittext)).setText("abonne2026");
            form.findViewById(R.id.connection_button).performClick();
            // Waits for the app to treat the user as a subscriber before the menu is opened again.
            Backend.until(() -> app.getUserCapabilitiesHelper().handleAsSubscriber());
            tab(main, R.id.menu);
            shows(main, "BurgerMenuFragment");
            // Once signed in as a subscriber, "Mon compte" replaces the login entry and the
            // subscribe entry is gone.
            untilShown(main, texts -> texts.contains("Mon compte") && !texts.contains("S’abonner"));
            scrollUntilShown(main, "Mentions légales");
            click(main, "Mentions légales");
            Backend.until(() -> {
                // getNextStartedActivity consumes each intent it returns, so every round checks
                // the next one started. The failure message peeks, so it consumes nothing.
                Intent started = shadowOf(main).getNextStartedActivity();
                return started != null && started.getData() != null && started.getData().toString().endsWith("/mentions-legales");
            }, () -> main.getSupportFragmentManager().getFragments() + " " + shadowOf(main).peekNextStartedActivity());
            // The menu is still the top screen after the legal page's intent, so its logout button
            // is read from it.
            View logout = top(main).requireView().findViewById(R.id.disconnect_button);
            assertEquals(View.VISIBLE, logout.getVisibility());
            logout.performClick();
            Backend.until(() -> !com.e_i.presse.SessionData.isUserAuthenticated());
            // Lists go back to the top until the login entry shows again after logout.
            Backend.until(() -> { lists(top(main).requireView()).forEach(list -> list.scrollToPosition(0)); return texts(main.getWindow().getDecorView()).contains("Se connecter"); });
        } finally {
            // Logs out through the repository and waits for a final result. This also runs when
            // the button has already logged the user out.
            Backend.await(app.getUserRepository().logoutUser(), r -> r != null && r.isFinal());
        }
    }

    @Test
    public void listsWithNothingToShowSaySo() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                launchOnboarded(new Intent(Intent.ACTION_VIEW, Uri.parse("presse://content/list?cmsUrl=/entite/Personne inconnue")));
        MainActivity main = controller.get();
        shows(main, "ContentListByEntityWithoutDataFragment");
        untilShown(main, texts -> texts.contains("Aucun contenu à afficher."));
        // The first activity is destroyed before the second launch, as in the entity page test.
        controller.pause().stop().destroy();
        main = launch(null);
        main.userHasClickedOnSearchButton();
        Backend.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.widget.EditText query = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.search_edittext);
        // A query that matches no content must open the search screen and show the empty message
        // instead of a list.
        query.setText("introuvable");
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shows(main, "SearchFragment");
        untilShown(main, texts -> texts.contains("Aucun contenu à afficher."));
    }
}
