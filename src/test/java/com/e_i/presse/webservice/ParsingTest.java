/*
 * Checks the app's Gson deserializers and PortalParser against JSON served by a StubServer, which
 * is started once for the class and stopped after it. One shared Gson registers each custom
 * deserializer, so content, lists, images, keywords, components, targeting, profile layouts and
 * links all go through the app's code. The get helper fetches a path as UTF-8 text, and every test
 * parses that text or edits it as a JsonObject first. Besides mapping each content and block type,
 * the tests remove or change one required key and assert that the result is null rather than a
 * partial object.
 */
package com.e_i.presse.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e_i.presse.businessmodel.DfpTargeting;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.*;
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent;
import com.e_i.presse.businessmodel.editorial.content.richcontent.NativeImagesComponent;
import com.e_i.presse.businessmodel.portal.Portal;
import com.e_i.presse.businessmodel.portal.block.*;
import com.e_i.presse.businessmodel.user.profile.CustomerAreaMenu;
import com.e_i.presse.businessmodel.user.profile.UserProfileLayout;
import com.e_i.presse.stubserver.StubServer;
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.*;
import com.e_i.presse.webservice.editorial.contentlist.deserializers.*;
import com.e_i.presse.webservice.portal.PortalParser;
import com.e_i.presse.webservice.portal.PortalResponse;
import com.e_i.presse.webservice.user.profile.UserProfileLayoutDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The app's deserializers read what the backend stand-in answers. */
public class ParsingTest {

    private static StubServer server;
    /**
     * Adapters are chosen by declared type. A fromJson call with ContentBase.class goes through
     * ContentDeserializer, which must produce the concrete subclass the tests compare against.
     * Fields of the other registered types inside those objects use their own adapters.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ContentBase.class, new ContentDeserializer())
            .registerTypeAdapter(ContentLight.class, new ContentLightDeserializer())
            .registerTypeAdapter(Image.class, new ImageDeserializer())
            .registerTypeAdapter(Keyword.class, new KeywordDeserializer())
            .registerTypeAdapter(BaseComponent.class, new ComponentDeserializer())
            .registerTypeAdapter(DfpTargeting.class, new DfpTargetingDeserializer())
            .registerTypeAdapter(ContentLight.OptionalImages.class, new OptionalImagesDeserializer())
            .registerTypeAdapter(UserProfileLayout.class, new UserProfileLayoutDeserializer())
            .registerTypeAdapter(com.e_i.presse.businessmodel.navigation.Link.class,
                    new com.e_i.presse.webservice.portal.deserializer.LinkDeserializer())
            .create();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed, so URLs are never hard-coded; get builds them from getBaseUrl,
        // whatever port the server reports.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the response body for a path on the StubServer, whatever the HTTP status.
     */
    static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // For status 400 and above HttpURLConnection.getInputStream throws, so the body is read
        // from the error stream instead. try-with-resources closes whichever stream was used.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Decoding as UTF-8 keeps accented French text such as "à" intact for the contains
            // checks.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * The url is appended unencoded as the query value. The paths used here hold only letters,
     * digits, dashes and slashes.
     */
    private static ContentBase detail(String url) throws Exception {
        return GSON.fromJson(get("/json/content?url=" + url), ContentBase.class);
    }

    @Test
    public void contentDetailOfEachTypeBecomesItsModel() throws Exception {
        // Each row pairs a content path with the model class its JSON must become. Rows 5 (the
        // basketball match) and 7 (the rich format) are fetched again below for type-specific
        // checks.
        Object[][] cases = {
                {"/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a", Article.class},
                {"/edition-macon/2026/12/16/en-images-la-parade-des-lumieres", Gallery.class},
                {"/edition-macon/2026/12/16/video-les-vendanges-tardives-dans-le", Video.class},
                {"/edition-macon/2026/12/15/podcast-le-maire-repond-aux-questions", Audio.class},
                {"/edition-macon/2026/12/17/en-direct-le-conseil-municipal-vote", Live.class},
                {"/sport/elan-chalon-basket/2026/12/16/live-elan-chalon-dijon", MatchLive.class},
                {"/edition-macon/2026/12/14/sondage-faut-il-pietonniser-le-centre", Survey.class},
                {"/edition-macon/2026/12/13/grand-format-cent-ans-de-la", RichContent.class},
                {"/edition-macon/2026/12/17/direct-intemperies-la-saone-sous-surveillance", RichLive.class},
        };
        for (Object[] c : cases) {
            ContentBase content = detail((String) c[0]);
            assertNotNull((String) c[0], content);
            assertEquals(c[1], content.getClass());
            // The model keeps the path it was requested by. Its main keyword must be the first
            // keyword of a non-empty list.
            assertEquals(c[0], content.getRelativeUrl());
            assertFalse(content.getKeywords().isEmpty());
            assertEquals(content.getKeywords().get(0), content.getMainKeyword());
        }
        MatchLive match = (MatchLive) detail((String) cases[5][0]);
        assertEquals(MatchLive.SportType.BASKETBALL, match.getSportType());
        assertNotNull(match.getLocalTeam().getName());
        RichContent rich = (RichContent) detail((String) cases[7][0]);
        assertNotNull(rich.getHeaderVideoComponent());
        // Only the component at index 1 is checked; it must come out as a NativeImagesComponent.
        assertTrue(rich.getComponents().get(1) instanceof NativeImagesComponent);
    }

    @Test
    public void contentMissingARequiredKeyIsDropped() throws Exception {
        JsonObject json = JsonParser.parseString(get("/json/content?url=/edition-macon/2026/12/17/le-pont-saint-laurent-rouvre-a")).getAsJsonObject();
        // Once the detail loses its body key, deserializing the article must give null instead of
        // an Article with a missing body.
        json.getAsJsonObject("detail").remove("body");
        assertNull(GSON.fromJson(json, ContentBase.class));
        json = JsonParser.parseString(get("/json/content?url=/edition-macon/2026/12/16/video-les-vendanges-tardives-dans-le")).getAsJsonObject();
        // The video's JSON relabelled with type podcast must also give null rather than an object
        // of another kind.
        json.addProperty("type", "podcast");
        assertNull(GSON.fromJson(json, ContentBase.class));
    }

    @Test
    public void contentListBecomesContentLightsWithFolders() throws Exception {
        JsonObject json = JsonParser.parseString(get("/json/contents?keyword=/edition-macon&size=50")).getAsJsonObject();
        // The TypeToken subclass keeps the generic List<ContentLight> type, so each element goes
        // through ContentLightDeserializer.
        List<ContentLight> contents = GSON.fromJson(json.get("contents"), new com.google.gson.reflect.TypeToken<List<ContentLight>>() {}.getType());
        // The parsed count must equal numberOfItems, so no list entry may be dropped during
        // parsing.
        assertEquals(json.get("numberOfItems").getAsInt(), contents.size());
        for (ContentLight content : contents) {
            assertNotNull(content.getMainKeyword());
            assertTrue(content.getType() != ContentType.UNKNOWN);
        }
        // deepCopy keeps the edits below out of json. The whole contents array is then nested as
        // the first entry's folder items, so the folder must hold the same number of items as the
        // list.
        JsonObject folder = json.getAsJsonArray("contents").get(0).getAsJsonObject().deepCopy();
        JsonObject folderJson = new JsonObject();
        folderJson.add("items", json.get("contents"));
        folder.add("folder", folderJson);
        ContentLight withFolder = GSON.fromJson(folder, ContentLight.class);
        assertEquals(contents.size(), withFolder.getFolder().getItems().size());
        folder.remove("keyword");
        // Without its keyword key the entry, folder included, becomes null.
        assertNull(GSON.fromJson(folder, ContentLight.class));
    }

    @Test
    public void portalPagesHoldABlockOfEachType() throws Exception {
        PortalParser parser = new PortalParser();
        // Pages are fetched by number: page 1 reports a next page and page 3 does not. The get(i)
        // checks fix the block order expected on each page.
        Portal first = parser.parse(get("/json/portal?key=home-macon&page=1")).getPortal();
        assertTrue(first.getHasNextPage());
        assertEquals("MAC", first.getEditionCode());
        assertTrue(first.get(0) instanceof ContentListBlock);
        assertTrue(first.get(1) instanceof HtmlBlock);
        Portal second = parser.parse(get("/json/portal?key=home-macon&page=2")).getPortal();
        assertTrue(second.get(1) instanceof PollBlock);
        assertTrue(second.get(2) instanceof CtaBlock);
        assertTrue(second.get(3) instanceof EntityBlock);
        Portal third = parser.parse(get("/json/portal?key=home-macon&page=3")).getPortal();
        assertTrue(third.get(0) instanceof RecordsBlock);
        assertFalse(third.getHasNextPage());
        // without its piano URL a portal is not built
        JsonObject json = JsonParser.parseString(get("/json/portal?key=home-macon")).getAsJsonObject();
        json.getAsJsonObject("portal").getAsJsonObject("piano").remove("url");
        PortalResponse response = parser.parse(json.toString());
        assertNull(response.getPortal());
    }

    @Test
    public void profileLayoutBecomesUserProfileLayout() throws Exception {
        // The layout is read from disk relative to the working directory rather than fetched from
        // the server, so the test expects to run from the project root.
        JsonObject json = JsonParser.parseString(java.nio.file.Files.readString(
                java.nio.file.Path.of("stubs/server/data/profile.json"))).getAsJsonObject();
        UserProfileLayout layout = GSON.fromJson(json, UserProfileLayout.class);
        assertFalse(layout.getMenuBlocks().isEmpty());
        assertTrue(layout.getMenuBlocks().get(0).getMenus().get(0) instanceof CustomerAreaMenu);
        json.remove("helloMessage");
        // Removing helloMessage alone must make the whole layout come out null.
        assertNull(GSON.fromJson(json, UserProfileLayout.class));
    }
}
