// Stand-in for the publisher's editorial servers: contents, portals, menus, configuration, comments, votes and web pages.
package com.e_i.presse.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.e_i.presse.stubserver.Store.array;
import static com.e_i.presse.stubserver.Store.bool;
import static com.e_i.presse.stubserver.Store.fold;
import static com.e_i.presse.stubserver.Store.key;
import static com.e_i.presse.stubserver.Store.page;
import static com.e_i.presse.stubserver.Store.string;

/**
 * Builds every answer from the JSON data Store has loaded and from Store's in-memory views, votes
 * and comments, so nothing here reflects the publisher's live editorial data.
 */
final class Editorial {

    private final Store store;

    Editorial(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ content lists

    /** The name of a keyword as the contents carry it, else its last path segment. */
    private String keywordName(String keyword) {
        for (JsonObject content : store.contents) {
            for (JsonElement element : content.getAsJsonArray("keywords")) {
                if (keyword.equals(string(element.getAsJsonObject(), "relativeUrl"))) return string(element.getAsJsonObject(), "name");
            }
        }
        return keyword.substring(keyword.lastIndexOf('/') + 1);
    }

    private String skinOfKeyword(String keyword) {
        for (JsonElement skin : store.skins.getAsJsonArray("skins")) {
            if (keyword != null && keyword.equals(string(skin.getAsJsonObject(), "keywordUrl"))) return string(skin.getAsJsonObject(), "key");
        }
        return null;
    }

    /** One page of a content list in the ContentsDto form. */
    private JsonObject contentList(String title, String keyword, List<JsonObject> all, int page, int size) {
        JsonObject answer = new JsonObject();
        answer.addProperty("title", title);
        answer.add("contents", store.lights(page(all, page, size)));
        answer.addProperty("skinKey", skinOfKeyword(keyword));
        answer.addProperty("numberOfItems", all.size());
        answer.addProperty("page", page);
        answer.addProperty("hasNextPage", page * size < all.size());
        JsonObject dimensions = new JsonObject();
        dimensions.addProperty("section", title);
        answer.add("dimensions", dimensions);
        answer.add("pianoAnalyticProperties", Store.piano(title, "list"));
        answer.add("dfp", Store.dfp(keyword == null ? "/liste" : keyword, title));
        return answer;
    }

    void contents(StubServer.Call call) throws IOException {
        String keyword = call.param("keyword");
        String type = call.param("type");
        String entity = call.param("entity");
        List<JsonObject> all = store.filter(keyword, type, entity);
        JsonObject answer = contentList(keyword != null ? keywordName(keyword) : entity != null ? entity : "Toute l'actualité",
                keyword, all, call.pageNumber(), call.pageSize(20));
        if (call.boolParam("withEvent")) {
            all.stream().filter(c -> "Processing".equals(string(c.getAsJsonObject("detail"), "state")))
                    .findFirst().ifPresent(live -> answer.add("event", store.light(live)));
        }
        if (keyword != null) {
            // Links to the narrower keywords found in this list ("/sport" -> "/sport/football").
            Map<String, JsonObject> links = new LinkedHashMap<>();
            for (JsonObject content : all) {
                for (JsonElement element : content.getAsJsonArray("keywords")) {
                    String relativeUrl = string(element.getAsJsonObject(), "relativeUrl");
                    if (relativeUrl.startsWith(keyword + "/")) {
                        links.putIfAbsent(relativeUrl, Store.keywordLink(string(element.getAsJsonObject(), "name"), relativeUrl));
                    }
                }
            }
            answer.add("listLinks", array(new ArrayList<>(links.values())));
        }
        call.json(answer);
    }

    void search(StubServer.Call call) throws IOException {
        String query = call.param("q", call.param("query", ""));
        call.json(contentList("Recherche : " + query, null, store.search(query), call.pageNumber(), call.pageSize(20)));
    }

    void mostViewed(StubServer.Call call) throws IOException {
        OffsetDateTime now = OffsetDateTime.now(), since = now.minusHours(call.intParam("sinceHours", 72));
        List<String> excluded = call.param("excludedTags") == null ? List.of() : Arrays.asList(call.param("excludedTags").split(","));
        List<JsonObject> list = store.contents.stream()
                .filter(c -> {
                    OffsetDateTime published = OffsetDateTime.parse(string(c, "publication"));
                    return published.isAfter(since) && !published.isAfter(now);
                })
                .filter(c -> excluded.stream().noneMatch(tag -> !tag.isBlank() && Store.hasKeyword(c, tag.trim())))
                .sorted(Comparator.comparingInt(store::views).reversed())
                .limit(call.intParam("max", 10))
                .collect(Collectors.toList());
        call.json(contentList("Les plus lus", null, list, 1, list.size() + 1));
    }

    void byEntity(StubServer.Call call) throws IOException {
        String label = call.param("label", "");
        List<JsonObject> all = store.filter(null, null, label);
        JsonObject answer = contentList(label, null, all, call.pageNumber(), call.pageSize(20));
        // an entity with a card of its own (contents.json "entities") has data: its card is sent with the contents
        JsonObject card = store.entityCards.get(label);
        JsonObject entity = card == null ? new JsonObject() : card.deepCopy();
        entity.addProperty("label", label);
        String keyword = all.isEmpty() ? null : string(Store.primaryKeyword(all.get(0)), "relativeUrl");
        entity.addProperty("url", keyword);
        entity.addProperty("hasData", card != null);
        entity.addProperty("numberOfContents", all.size());
        answer.add("entity", entity);
        call.json(answer);
    }

    void byBlock(StubServer.Call call) throws IOException {
        JsonArray blocks = new JsonArray();
        JsonObject event = null;
        for (String block : call.param("blocks", "").split(";")) {
            String[] parts = block.split(",");
            if (parts.length < 3 || !parts[2].trim().equals("true")) continue;
            String keyword = parts[0].trim();
            int count = Integer.parseInt(parts[1].trim());
            List<JsonObject> list = store.filter(keyword, null, null);
            JsonObject layout = new JsonObject();
            layout.addProperty("relativeUrl", keyword);
            layout.addProperty("numberOfItems", count);
            layout.addProperty("title", keywordName(keyword));
            layout.addProperty("skinKey", skinOfKeyword(keyword));
            JsonObject value = new JsonObject();
            value.add("blockLayout", layout);
            value.add("contents", store.lights(list.stream().limit(count).collect(Collectors.toList())));
            value.add("links", new JsonArray());
            blocks.add(value);
            if (event == null && call.boolParam("withEvent")) {
                event = list.stream().filter(c -> "Processing".equals(string(c.getAsJsonObject("detail"), "state")))
                        .findFirst().map(store::light).orElse(null);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("key", call.param("key", ""));
        answer.add("blocks", blocks);
        answer.add("event", event);
        JsonObject dimensions = new JsonObject();
        dimensions.addProperty("section", call.param("key", "blocs"));
        answer.add("dimensions", dimensions);
        answer.add("pianoAnalyticProperties", Store.piano(call.param("key", "blocs"), "blocks"));
        answer.add("dfp", Store.dfp("/" + call.param("key", "blocs"), call.param("key", "blocs")));
        call.json(answer);
    }

    void byKeys(StubServer.Call call) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (String contentKey : call.param("keys", "").split(",")) {
            JsonObject content = store.contentByKey(contentKey.trim());
            if (content != null) list.add(content);
        }
        call.json(contentList("À lire plus tard", null, list, 1, Math.max(1, list.size())));
    }

    void detail(StubServer.Call call) throws IOException {
        JsonObject content = store.contentByUrl(call.param("url", call.param("key")));
        if (content == null) {
            call.error(404, 404, "Contenu introuvable");
        } else {
            call.json(store.detail(content, call.account));
        }
    }

    // ------------------------------------------------------------------ portals

    void portal(StubServer.Call call) throws IOException {
        String portalKey = call.param("key");
        String url = call.param("url");
        JsonObject definition = null;
        for (JsonElement element : store.portals.getAsJsonArray("portals")) {
            JsonObject portal = element.getAsJsonObject();
            if ((portalKey != null && portalKey.equals(string(portal, "key"))) || (url != null && url.equals(string(portal, "url")))) {
                definition = portal;
            }
        }
        if (definition == null && url != null && !store.filter(url, null, null).isEmpty()) {
            definition = keywordPortal(url);
        }
        if (definition == null) {
            call.error(404, 404, "Page introuvable");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("portal", renderPortal(definition, call.pageNumber(), call.account));
        call.json(answer);
    }

    /** A section without its own portal: its contents as simple-list blocks of five, one block a page. */
    private JsonObject keywordPortal(String keyword) {
        List<JsonObject> all = store.filter(keyword, null, null);
        JsonObject portal = new JsonObject();
        portal.addProperty("key", keyword);
        portal.addProperty("url", keyword);
        portal.addProperty("title", keywordName(keyword));
        portal.addProperty("isPortal", false);
        portal.addProperty("isBookmarkable", true);
        portal.addProperty("pageSize", 1);
        JsonArray blocks = new JsonArray();
        for (int page = 1; (page - 1) * 5 < all.size(); page++) {
            JsonObject block = new JsonObject();
            block.addProperty("type", "contentList");
            block.addProperty("title", page == 1 ? keywordName(keyword) : null);
            block.addProperty("model", 0);
            block.addProperty("count", 5);
            block.addProperty("keyword", keyword);
            block.addProperty("offset", (page - 1) * 5);
            blocks.add(block);
        }
        portal.add("blocks", blocks);
        return portal;
    }

    private JsonObject renderPortal(JsonObject definition, int page, Store.Account account) {
        List<JsonObject> blocks = new ArrayList<>();
        for (JsonElement element : definition.getAsJsonArray("blocks")) {
            JsonObject block = renderBlock(element.getAsJsonObject());
            if (block != null) blocks.add(block);
        }
        int pageSize = definition.has("pageSize") ? definition.get("pageSize").getAsInt() : 4;
        String url = string(definition, "url");
        String title = string(definition, "title");
        JsonObject portal = new JsonObject();
        portal.addProperty("url", url);
        portal.addProperty("title", title);
        portal.addProperty("skinId", string(definition, "skinId"));
        portal.addProperty("isEventPortal", bool(definition, "isEventPortal", false));
        portal.addProperty("isPortal", bool(definition, "isPortal", true));
        portal.addProperty("isBookmarkable", bool(definition, "isBookmarkable", false));
        portal.addProperty("codedigitaledition", string(definition, "editionCode"));
        portal.add("blocks", array(page(blocks, page, pageSize)));
        portal.add("ads", definition.get("ads"));
        portal.addProperty("displayAds", account == null || !account.subscriber());
        portal.add("dfp", Store.dfp(url, title));
        if (page == 1 && definition.has("pinned")) {
            portal.add("event", store.light(store.contentByKey(string(definition, "pinned"))));
        }
        portal.addProperty("displayKioskPromotion", bool(definition, "displayKioskPromotion", false) && page == 1);
        portal.addProperty("displayLibraPromotion", bool(definition, "displayLibraPromotion", true));
        portal.addProperty("hasNextPage", page * pageSize < blocks.size());
        JsonObject piano = new JsonObject();
        piano.addProperty("url", url);
        piano.add("properties", Store.piano(title, "portal"));
        portal.add("piano", piano);
        return portal;
    }

    /** A block in the BlockDeserializer form; content blocks are filled from their query, null when empty. */
    private JsonObject renderBlock(JsonObject definition) {
        JsonObject block = definition.deepCopy();
        switch (string(definition, "type")) {
            case "contentList": {
                List<JsonObject> items = query(definition);
                if (items.isEmpty()) return null;
                block.addProperty("cmsUrl", queryUrl(definition));
                block.add("items", store.lights(items));
                for (String name : new String[]{"keyword", "contentType", "entity", "offset"}) block.remove(name);
                return block;
            }
            case "carnet": {
                JsonArray sets = new JsonArray();
                for (JsonElement element : definition.getAsJsonArray("sets")) {
                    JsonObject set = new JsonObject();
                    set.addProperty("title", string(element.getAsJsonObject(), "title"));
                    set.add("items", store.lights(query(element.getAsJsonObject())));
                    set.add("moreLink", Store.keywordLink("Voir tout", queryUrl(element.getAsJsonObject())));
                    sets.add(set);
                }
                block.remove("sets");
                block.add("blocks", sets);
                return block;
            }
            case "poll":
                return pollBlock(definition, block);
            default:
                return block;
        }
    }

    private List<JsonObject> query(JsonObject definition) {
        List<JsonObject> all = store.filter(string(definition, "keyword"), string(definition, "contentType"), string(definition, "entity"));
        int offset = definition.has("offset") ? definition.get("offset").getAsInt() : 0;
        int count = definition.has("count") ? definition.get("count").getAsInt() : 5;
        return all.stream().skip(offset).limit(count).collect(Collectors.toList());
    }

    private static String queryUrl(JsonObject definition) {
        return string(definition, "keyword") != null ? string(definition, "keyword")
                : string(definition, "contentType") != null ? "/" + string(definition, "contentType") : "/" + fold(string(definition, "entity")).replace(' ', '-');
    }

    private JsonObject pollBlock(JsonObject definition, JsonObject block) {
        JsonObject survey = store.contentByKey(string(definition, "survey"));
        JsonObject detail = survey.getAsJsonObject("detail");
        JsonArray options = detail.getAsJsonArray("options");
        int[] counts = store.votes(key(survey), options.size());
        int total = Arrays.stream(counts).sum();
        JsonArray pollOptions = new JsonArray();
        for (JsonElement element : options) {
            JsonObject option = element.getAsJsonObject().deepCopy();
            int count = counts[option.get("position").getAsInt() - 1];
            option.addProperty("count", count);
            option.addProperty("percent", total == 0 ? 0 : Math.round(100f * count / total));
            pollOptions.add(option);
        }
        block.remove("survey");
        block.addProperty("key", key(survey));
        block.addProperty("headline", string(survey, "title"));
        block.addProperty("isOpen", bool(detail, "open", false));
        block.addProperty("isProtected", bool(detail, "protected", false));
        block.addProperty("isCompact", bool(definition, "isCompact", false));
        block.addProperty("canDisplayResult", bool(detail, "display", false));
        block.addProperty("count", total);
        block.add("options", pollOptions);
        JsonObject moreLink = new JsonObject();
        moreLink.addProperty("label", "Voir le sondage");
        moreLink.addProperty("type", "contentDetail");
        moreLink.addProperty("cmsUrl", string(survey, "url"));
        block.add("moreLink", moreLink);
        return block;
    }

    // ------------------------------------------------------------------ menus and layouts

    /** The menus in their date window (startDate, endDate), folders included. */
    private static JsonArray current(JsonArray menus) {
        JsonArray kept = new JsonArray();
        OffsetDateTime now = OffsetDateTime.now();
        for (JsonElement element : menus) {
            JsonObject menu = element.getAsJsonObject().deepCopy();
            String start = string(menu, "startDate");
            String end = string(menu, "endDate");
            if ((start != null && OffsetDateTime.parse(start).isAfter(now)) || (end != null && OffsetDateTime.parse(end).isBefore(now))) continue;
            if (menu.has("menus")) menu.add("menus", current(menu.getAsJsonArray("menus")));
            kept.add(menu);
        }
        return kept;
    }

    void horizontalMenu(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("menus", current(store.menus.getAsJsonArray("horizontal")));
        call.json(answer);
    }

    void mainMenu(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("blocks", current(store.menus.getAsJsonArray("main")));
        call.json(answer);
    }

    void homes(StubServer.Call call) throws IOException {
        JsonArray homes = new JsonArray();
        for (JsonElement element : store.editions.getAsJsonArray("editions")) {
            JsonObject edition = element.getAsJsonObject();
            JsonObject home = new JsonObject();
            home.addProperty("key", string(edition, "homePortal"));
            home.addProperty("title", string(edition, "title"));
            home.addProperty("url", string(edition, "keyword"));
            home.addProperty("editionCode", string(edition, "code"));
            home.add("latitude", edition.get("latitude"));
            home.add("longitude", edition.get("longitude"));
            home.add("image", edition.get("image"));
            homes.add(home);
        }
        JsonObject answer = new JsonObject();
        answer.add("homes", homes);
        call.json(answer);
    }

    void customPage(StubServer.Call call) throws IOException {
        JsonArray blocks = new JsonArray();
        for (String keyword : call.param("keywords", "").split(",")) {
            if (keyword.isBlank() || store.filter(keyword.trim(), null, null).isEmpty()) continue;
            JsonObject block = new JsonObject();
            block.addProperty("relativeUrl", keyword.trim());
            block.addProperty("title", keywordName(keyword.trim()));
            block.addProperty("numberOfItems", 4);
            blocks.add(block);
        }
        JsonObject answer = new JsonObject();
        answer.add("blocks", blocks);
        call.json(answer);
    }

    void cities(StubServer.Call call) throws IOException {
        String query = fold(call.param("q", ""));
        List<JsonObject> cities = new ArrayList<>();
        for (JsonElement element : store.editions.getAsJsonArray("cities")) {
            if (fold(string(element.getAsJsonObject(), "name")).contains(query)) cities.add(element.getAsJsonObject());
        }
        JsonObject answer = new JsonObject();
        answer.add("cities", array(page(cities, call.pageNumber(), call.pageSize(50))));
        answer.addProperty("numberOfItems", cities.size());
        call.json(answer);
    }

    // ------------------------------------------------------------------ configuration

    void skins(StubServer.Call call) throws IOException {
        JsonArray skins = new JsonArray();
        for (JsonElement element : store.skins.getAsJsonArray("skins")) {
            String start = string(element.getAsJsonObject(), "menuStartDate");
            if (start == null || !OffsetDateTime.parse(start).isAfter(OffsetDateTime.now())) skins.add(element);
        }
        JsonObject answer = new JsonObject();
        answer.add("skins", skins);
        call.json(answer);
    }

    /** The global configuration; a run switches a field with the system property stubserver.config.<field> (a JSON value). */
    void configuration(StubServer.Call call) throws IOException {
        JsonObject global = store.config.getAsJsonObject("global").deepCopy();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stubserver.config.")) global.add(name.substring("stubserver.config.".length()), JsonParser.parseString(System.getProperty(name)));
        }
        call.json(global);
    }

    void templates(StubServer.Call call) throws IOException {
        call.json(store.templates.getAsJsonObject("templates"));
    }

    void adConfiguration(StubServer.Call call) throws IOException {
        JsonObject answer = store.config.getAsJsonObject("ads").deepCopy();
        answer.addProperty("displayAds", call.account == null || !call.account.subscriber());
        call.json(answer);
    }

    void notificationModels(StubServer.Call call) throws IOException {
        String edition = call.param("edition");
        JsonArray models = new JsonArray();
        for (JsonElement element : store.config.getAsJsonArray("notificationModels")) {
            String modelEdition = string(element.getAsJsonObject(), "edition");
            if (edition == null || modelEdition == null || modelEdition.equals(edition)) models.add(element);
        }
        JsonObject answer = new JsonObject();
        answer.add("models", models);
        call.json(answer);
    }

    /** Compares dotted versions number by number ("5.10" is after "5.9"). */
    static int compareVersions(String first, String second) {
        String[] a = first.split("[^0-9]+");
        String[] b = second.split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    void version(StubServer.Call call) throws IOException {
        JsonObject version = store.config.getAsJsonObject("version");
        String sent = call.param("version", "0");
        JsonObject answer = new JsonObject();
        if (compareVersions(sent, string(version, "minimum")) < 0) {
            answer.addProperty("state", "OUTDATED");
            answer.addProperty("message", string(version, "outdatedMessage"));
        } else if (compareVersions(sent, string(version, "current")) < 0) {
            answer.addProperty("state", "OLDER");
            answer.addProperty("message", string(version, "olderMessage"));
        } else {
            answer.addProperty("state", "UP_TO_DATE");
            answer.add("message", null);
        }
        answer.addProperty("url", string(version, "url"));
        answer.addProperty("current", string(version, "current"));
        answer.addProperty("minimum", string(version, "minimum"));
        call.json(answer);
    }

    // ------------------------------------------------------------------ comments, views, votes

    void comments(StubServer.Call call) throws IOException {
        JsonObject content = store.contentByUrl(call.param("url", call.param("key")));
        if (content == null) {
            call.error(404, 404, "Contenu introuvable");
            return;
        }
        List<JsonObject> all = store.comments(key(content));
        int page = call.pageNumber();
        int size = call.pageSize(10);
        JsonObject answer = new JsonObject();
        answer.addProperty("nbItems", all.size());
        answer.addProperty("page", page);
        answer.addProperty("hasNextPage", page * size < all.size());
        answer.add("items", array(page(all, page, size)));
        call.json(answer);
    }

    void postComment(StubServer.Call call) throws IOException {
        JsonObject content = store.contentByKey(call.param("encdata", ""));
        if (call.account == null) {
            call.error(401, 401, "Connectez-vous pour commenter");
        } else if (content == null || !bool(content, "commentable", true)) {
            call.error(404, 404, "Contenu introuvable ou fermé aux commentaires");
        } else if (call.param("text") == null) {
            call.error(400, 400, "Le commentaire est vide");
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("message", "Votre commentaire est publié");
            answer.add("comment", store.addComment(key(content), call.account, call.param("title", ""), call.param("text")));
            call.json(answer);
        }
    }

    void incrementViews(StubServer.Call call) throws IOException {
        JsonObject content = store.contentByKey(call.param("encdata", ""));
        if (content == null) {
            call.error(404, 404, "Contenu introuvable");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key(content));
        answer.addProperty("views", store.incrementViews(content));
        call.json(answer);
    }

    /** The XML services, chosen by Code_WS. Only WS_Voter (a survey or poll vote) exists. */
    void xmlService(StubServer.Call call) throws IOException {
        if (!"WS_Voter".equals(call.param("Code_WS"))) {
            call.xml("<Erreur><Code>404</Code><Message>Service inconnu</Message></Erreur>");
            return;
        }
        JsonObject survey = store.contentByKey(call.param("pSondageId", ""));
        JsonObject detail = survey == null ? null : survey.getAsJsonObject("detail");
        int position = call.intParam("pOptionPosition", 0);
        String code;
        String message;
        if (survey == null || !"survey".equals(string(survey, "type"))) {
            code = "2";
            message = "Sondage inconnu";
        } else if (!bool(detail, "open", false)) {
            code = "3";
            message = "Sondage clos";
        } else if (position < 1 || position > detail.getAsJsonArray("options").size()) {
            code = "4";
            message = "Option inconnue";
        } else if (bool(detail, "protected", false) && call.account == null) {
            code = "5";
            message = "Connectez-vous pour voter";
        } else if (!store.vote(key(survey), detail.getAsJsonArray("options").size(), position,
                call.account != null ? call.account.email() : call.sessionId)) {
            code = "1";
            message = "Vous avez déjà voté";
        } else {
            code = "0";
            message = "Vote enregistré";
        }
        StringBuilder xml = new StringBuilder("<WS_Voter><Code>").append(code).append("</Code><Message>").append(message).append("</Message>");
        if (survey != null) {
            int[] counts = store.votes(key(survey), detail.getAsJsonArray("options").size());
            xml.append("<Sondage id=\"").append(key(survey)).append("\" total=\"").append(Arrays.stream(counts).sum()).append("\">");
            for (int i = 0; i < counts.length; i++) {
                xml.append("<Option position=\"").append(i + 1).append("\" votes=\"").append(counts[i]).append("\"/>");
            }
            xml.append("</Sondage>");
        }
        call.xml(xml.append("</WS_Voter>").toString());
    }

    void voteResults(StubServer.Call call) throws IOException {
        JsonObject survey = store.contentByKey(call.param("key", ""));
        if (survey == null || !"survey".equals(string(survey, "type"))) {
            call.error(404, 404, "Sondage inconnu");
            return;
        }
        JsonObject definition = new JsonObject();
        definition.addProperty("survey", key(survey));
        call.json(pollBlock(definition, new JsonObject()));
    }

    // ------------------------------------------------------------------ website

    void webPage(StubServer.Call call) throws IOException {
        // Pages here are bare HTML made from the loaded contents, not the publisher's site: the
        // kiosk issue list, a content's body or preview with a paywall note, or a keyword's list
        // of links.
        String path = call.path.substring(Routes.WEBSITE.length() - 1);
        if (path.startsWith("/liseuse/editions-numeriques")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (JsonElement issue : store.kiosk.getAsJsonArray("issues")) {
                list.append("<li>").append(string(issue.getAsJsonObject(), "edition")).append(" du ").append(string(issue.getAsJsonObject(), "date")).append("</li>");
            }
            call.html(200, "Éditions numériques", list.append("</ul>").toString());
            return;
        }
        JsonObject content = store.contentByUrl(path);
        if (content != null) {
            JsonObject detail = store.detail(content, call.account).getAsJsonObject("detail");
            String text = detail.has("body") ? string(detail, "body") : "<p>" + string(detail, "preview") + "</p>";
            if (!Store.authorized(content, call.account)) text += "<p class=\"paywall\">Réservé aux abonnés.</p>";
            call.html(200, string(content, "title"), text);
            return;
        }
        List<JsonObject> list = store.filter(path, null, null);
        if (!list.isEmpty() && !path.equals("/")) {
            call.html(200, keywordName(path), list.stream()
                    .map(c -> "<p><a href=\"/www" + string(c, "url") + "\">" + string(c, "title") + "</a></p>").collect(Collectors.joining()));
            return;
        }
        call.html(404, "Page introuvable", "<p>" + path + "</p>");
    }
}
