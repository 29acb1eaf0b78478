// Stand-in for the publisher's servers: their data (read from stubs/server/data) and what they keep between requests.
package com.e_i.presse.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The data files are read once. Their dates are moved forward by whole days so that the newest
 * content is from today (contents.json "referenceDate" is "today" in the files). Views, votes,
 * comments, sessions, accounts, read-later lists and the received hits change while it runs.
 */
public final class Store {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2}:\\d{2}([+-]\\d{2}:\\d{2}|Z))?");

    final Path dataDirectory;
    final long dayShift;
    final List<JsonObject> contents = new ArrayList<>();
    final Map<String, JsonObject> entityCards = new HashMap<>();
    final JsonObject editions, portals, menus, skins, config, templates, kiosk, pso, towns, profile;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private final Map<String, List<String>> voters = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final List<String> logcrashReports = new ArrayList<>();
    private final List<String> weboramaHits = new ArrayList<>();

    /** An account and its read-later list (content key to {key, state, date}). */
    public static final class Account {
        final JsonObject data;
        final Map<String, JsonObject> readLater = new LinkedHashMap<>();

        Account(JsonObject data) {
            this.data = data;
        }

        String email() {
            return data.get("email").getAsString();
        }

        boolean subscriber() {
            return data.get("subscriber").getAsBoolean();
        }

        boolean hasRight(String right) {
            for (JsonElement element : data.getAsJsonArray("rights")) {
                if (element.getAsString().equals(right)) return true;
            }
            return false;
        }
    }

    Store(Path dataDirectory) throws IOException {
        this.dataDirectory = dataDirectory;
        JsonObject contentFile = read("contents.json");
        LocalDate reference = OffsetDateTime.parse(contentFile.get("referenceDate").getAsString()).toLocalDate();
        dayShift = ChronoUnit.DAYS.between(reference, LocalDate.now());
        for (JsonElement content : shifted(contentFile).getAsJsonObject().getAsJsonArray("contents")) {
            contents.add(content.getAsJsonObject());
            views.put(key(content.getAsJsonObject()), content.getAsJsonObject().get("views").getAsInt());
        }
        for (JsonElement card : contentFile.getAsJsonArray("entities")) entityCards.put(string(card.getAsJsonObject(), "name"), card.getAsJsonObject());
        contents.sort(Comparator.comparing((JsonObject c) -> OffsetDateTime.parse(string(c, "publication"))).reversed());
        editions = read("editions.json");
        portals = read("portals.json");
        menus = shifted(read("menus.json")).getAsJsonObject();
        skins = shifted(read("skins.json")).getAsJsonObject();
        config = shifted(read("config.json")).getAsJsonObject();
        templates = read("templates.json");
        kiosk = shifted(read("kiosk.json")).getAsJsonObject();
        pso = shifted(read("pso.json")).getAsJsonObject();
        towns = read("towns.json");
        profile = read("profile.json");
        for (JsonElement account : read("accounts.json").getAsJsonArray("accounts")) {
            Account value = new Account(account.getAsJsonObject());
            accounts.put(value.email().toLowerCase(Locale.ROOT), value);
        }
        for (JsonElement comment : shifted(read("comments.json")).getAsJsonObject().getAsJsonArray("comments")) {
            comments.add(comment.getAsJsonObject());
        }
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDirectory.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A copy where every date string is moved forward by dayShift days. */
    private JsonElement shifted(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && DATE.matcher(element.getAsString()).matches()) {
            String value = element.getAsString();
            return new JsonPrimitive(value.length() == 10 ? LocalDate.parse(value).plusDays(dayShift).toString()
                    : OffsetDateTime.parse(value).plusDays(dayShift).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(item -> copy.add(shifted(item)));
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            element.getAsJsonObject().entrySet().forEach(entry -> copy.add(entry.getKey(), shifted(entry.getValue())));
            return copy;
        }
        return element;
    }

    // ------------------------------------------------------------------ small JSON helpers

    static String string(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static boolean bool(JsonObject object, String name, boolean fallback) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? fallback : element.getAsBoolean();
    }

    static String key(JsonObject content) {
        return content.get("key").getAsString();
    }

    static String now() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** Lower case, accents removed, so that "Mâcon" and "macon" match. */
    static String fold(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= items.size() ? List.of() : items.subList(from, Math.min(items.size(), from + size));
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    // ------------------------------------------------------------------ contents

    JsonObject contentByUrl(String url) {
        if (url == null) return null;
        String path = url.replaceFirst("^https?://[^/]+", "").replaceFirst("^/www/", "/").replaceFirst("[?#].*$", "");
        for (JsonObject content : contents) {
            if (string(content, "url").equals(path) || key(content).equals(path)) return content;
        }
        return null;
    }

    JsonObject contentByKey(String key) {
        for (JsonObject content : contents) {
            if (key(content).equals(key) || ("gsoc-" + key(content)).equals(key)) return content;
        }
        return null;
    }

    /** A content is in a keyword when one of its keywords is that keyword or under it ("/sport" holds "/sport/football"). */
    static boolean hasKeyword(JsonObject content, String keyword) {
        String wanted = keyword.replaceAll("/+$", "");
        if (wanted.isEmpty()) return true;
        for (JsonElement element : content.getAsJsonArray("keywords")) {
            String relativeUrl = string(element.getAsJsonObject(), "relativeUrl");
            if (relativeUrl.equals(wanted) || relativeUrl.startsWith(wanted + "/")) return true;
        }
        return string(content, "url").startsWith(wanted + "/");
    }

    static boolean hasEntity(JsonObject content, String entity) {
        JsonArray entities = content.getAsJsonArray("entities");
        if (entities == null) return false;
        for (JsonElement element : entities) {
            if (fold(element.getAsString()).equals(fold(entity))) return true;
        }
        return false;
    }

    /** Contents, newest first, in the keyword, of the type and about the entity given (null: any). */
    List<JsonObject> filter(String keyword, String type, String entity) {
        return contents.stream()
                .filter(c -> keyword == null || hasKeyword(c, keyword))
                .filter(c -> type == null || type.equals("all") || type.equals(string(c, "type")))
                .filter(c -> entity == null || hasEntity(c, entity))
                .collect(Collectors.toList());
    }

    /** Contents whose title and texts hold every word of the query (accents and case ignored). */
    List<JsonObject> search(String query) {
        String[] words = fold(query).split("[^\\p{L}\\p{N}]+");
        return contents.stream().filter(content -> {
            String text = " " + fold(searchableText(content)).replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
            for (String word : words) {
                if (!word.isEmpty() && !text.contains(" " + word + " ")) return false;
            }
            return words.length > 0;
        }).collect(Collectors.toList());
    }

    private static String searchableText(JsonObject content) {
        JsonObject detail = content.getAsJsonObject("detail");
        StringBuilder text = new StringBuilder(string(content, "title"));
        for (String name : new String[]{"preview", "standfirst", "body"}) {
            text.append(' ').append(string(detail, name) == null ? "" : string(detail, name));
        }
        return text.toString().replaceAll("<[^>]*>", " ");
    }

    synchronized int views(JsonObject content) {
        return views.get(key(content));
    }

    synchronized int incrementViews(JsonObject content) {
        return views.merge(key(content), 1, Integer::sum);
    }

    /** Whether the account may read the content: free contents for all, paid ones with the "paid" right. */
    static boolean authorized(JsonObject content, Account account) {
        return !bool(content, "paid", false) || (account != null && account.hasRight("paid"));
    }

    static JsonObject keywordLink(String label, String cmsUrl) {
        JsonObject link = new JsonObject();
        link.addProperty("label", label);
        link.addProperty("type", "contentList");
        link.addProperty("cmsUrl", cmsUrl);
        return link;
    }

    /** The content-list form read by ContentLightDeserializer. */
    JsonObject light(JsonObject content) {
        JsonObject detail = content.getAsJsonObject("detail");
        JsonArray keywords = content.getAsJsonArray("keywords");
        JsonObject light = new JsonObject();
        light.addProperty("key", key(content));
        light.addProperty("type", string(content, "type"));
        light.addProperty("title", string(content, "title"));
        light.addProperty("headline_raw", string(content, "headline"));
        light.addProperty("skinId", string(content, "skinId"));
        light.addProperty("text", string(detail, "preview"));
        light.add("image", detail.get("image"));
        JsonArray images = detail.getAsJsonArray("images");
        if (images != null && images.size() > 1) {
            JsonObject optionalImages = new JsonObject();
            optionalImages.add("images", images);
            optionalImages.addProperty("numberOfImages", images.size());
            light.add("images", optionalImages);
        }
        light.addProperty("date", string(content, "publication"));
        light.addProperty("publicationDate", string(content, "publication"));
        light.addProperty("views", views(content));
        light.addProperty("protected", bool(content, "paid", false));
        light.addProperty("url", string(content, "url"));
        light.add("keyword", keywords.get(0));
        light.add("keywords", keywords);
        JsonObject folder = content.getAsJsonObject("folder");
        if (folder != null) {
            // a folder: the contents of its keys, and the address of the whole folder
            JsonArray items = new JsonArray();
            for (JsonElement key : folder.getAsJsonArray("keys")) {
                contents.stream().filter(c -> key(c).equals(key.getAsString())).findFirst().ifPresent(c -> items.add(light(c)));
            }
            JsonObject value = new JsonObject();
            value.add("items", items);
            value.add("url", folder.get("url"));
            light.add("folder", value);
        }
        light.addProperty("isOngoingLive", string(content, "type").equals("live") && "Processing".equals(string(detail, "state")));
        return light;
    }

    JsonArray lights(List<JsonObject> list) {
        return array(list.stream().map(this::light).collect(Collectors.toList()));
    }

    static JsonObject primaryKeyword(JsonObject content) {
        return content.getAsJsonArray("keywords").get(0).getAsJsonObject();
    }

    static JsonObject dfp(String relativeUrl, String section) {
        JsonObject dfp = new JsonObject();
        dfp.addProperty("adUnit", "/regional" + relativeUrl.replace('/', '_').replaceFirst("^_", "/"));
        JsonObject targeting = new JsonObject();
        targeting.addProperty("section", section);
        dfp.add("targeting", targeting);
        return dfp;
    }

    static JsonObject piano(String chapter, String type) {
        JsonObject properties = new JsonObject();
        properties.addProperty("page_chapter1", chapter);
        properties.addProperty("content_type", type);
        return properties;
    }

    /** The detail form read by ContentDeserializer, with "authorized" for this account. */
    JsonObject detail(JsonObject content, Account account) {
        JsonObject detail = content.deepCopy();
        JsonObject keyword = primaryKeyword(content);
        JsonObject details = detail.getAsJsonObject("detail");
        detail.remove("entities");
        detail.addProperty("weburl", "/www" + string(content, "url"));
        detail.addProperty("gsoc", "gsoc-" + key(content));
        detail.addProperty("views", views(content));
        detail.addProperty("signs", searchableText(content).length());
        detail.addProperty("commentable", bool(content, "commentable", true));
        detail.addProperty("ads", account == null || !account.subscriber());
        detail.addProperty("isOutbrainCompliant", true);
        detail.addProperty("authorized", authorized(content, account));
        detail.addProperty("modification", string(content, "publication"));
        JsonObject dimensions = new JsonObject();
        dimensions.addProperty("section", string(keyword, "section"));
        detail.add("dimensions", dimensions);
        detail.add("pianoProperties", piano(string(keyword, "section"), string(content, "type")));
        detail.add("dfp", dfp(string(keyword, "relativeUrl"), string(keyword, "section")));
        List<JsonObject> contentComments = comments(key(content));
        JsonObject commentBlock = new JsonObject();
        commentBlock.addProperty("nbItems", contentComments.size());
        commentBlock.add("items", array(page(contentComments, 1, 3)));
        detail.add("comments", commentBlock);
        detail.add("related", lights(filter(string(keyword, "relativeUrl"), null, null).stream()
                .filter(c -> c != content).limit(3).collect(Collectors.toList())));
        if (!authorized(content, account) && details.has("body")) {
            // A restricted article keeps only its first paragraph.
            String body = string(details, "body");
            details.addProperty("body", body.contains("</p>") ? body.substring(0, body.indexOf("</p>") + 4) : body);
            details.addProperty("remainingContent", body.length() - string(details, "body").length());
        }
        if (string(content, "type").equals("survey")) {
            int[] counts = votes(key(content), details.getAsJsonArray("options").size());
            for (JsonElement option : details.getAsJsonArray("options")) {
                JsonObject value = option.getAsJsonObject();
                value.addProperty("numberOfVotesReceived", counts[value.get("position").getAsInt() - 1]);
            }
        }
        return detail;
    }

    // ------------------------------------------------------------------ comments and votes

    /** A content's comments, newest first. */
    synchronized List<JsonObject> comments(String contentKey) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (string(comments.get(i), "content").equals(contentKey)) list.add(comments.get(i));
        }
        list.sort(Comparator.comparing((JsonObject c) -> OffsetDateTime.parse(string(c, "date"))).reversed());
        return list;
    }

    synchronized JsonObject addComment(String contentKey, Account account, String title, String text) {
        JsonObject profileData = account.data.getAsJsonObject("profile");
        JsonObject comment = new JsonObject();
        comment.addProperty("content", contentKey);
        comment.addProperty("author", string(profileData, "firstName") + " " + string(profileData, "lastName").charAt(0) + ".");
        JsonObject avatar = new JsonObject();
        avatar.addProperty("url", "/img/avatar-" + string(account.data, "username") + ".png");
        comment.add("avatar", avatar);
        comment.addProperty("title", title);
        comment.addProperty("text", text);
        comment.addProperty("date", now());
        comments.add(comment);
        return comment;
    }

    /** Vote counts of a survey, one per option position (1 first). */
    synchronized int[] votes(String surveyKey, int numberOfOptions) {
        return votes.computeIfAbsent(surveyKey, k -> new int[numberOfOptions]).clone();
    }

    /** Counts a vote unless this voter already voted on this survey; returns whether it was counted. */
    synchronized boolean vote(String surveyKey, int numberOfOptions, int position, String voter) {
        List<String> surveyVoters = voters.computeIfAbsent(surveyKey, k -> new ArrayList<>());
        if (voter != null && surveyVoters.contains(voter)) return false;
        if (voter != null) surveyVoters.add(voter);
        votes.computeIfAbsent(surveyKey, k -> new int[numberOfOptions])[position - 1]++;
        return true;
    }

    // ------------------------------------------------------------------ accounts and sessions

    synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    synchronized Account accountOfSession(String sessionId) {
        return sessionId == null ? null : account(sessions.get(sessionId));
    }

    synchronized String openSession(Account account) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, account.email());
        return sessionId;
    }

    synchronized void closeSession(String sessionId) {
        if (sessionId != null) sessions.remove(sessionId);
    }

    synchronized Account createAccount(JsonObject data) {
        Account account = new Account(data);
        accounts.put(account.email().toLowerCase(Locale.ROOT), account);
        return account;
    }

    // ------------------------------------------------------------------ received hits

    /** Crash reports received on logcrash, oldest first. */
    public synchronized List<String> getLogcrashReports() {
        return new ArrayList<>(logcrashReports);
    }

    /** Weborama hits received, each as its query string or body. */
    public synchronized List<String> getWeboramaHits() {
        return new ArrayList<>(weboramaHits);
    }

    synchronized void keepLogcrash(String report) {
        logcrashReports.add(report);
    }

    synchronized void keepWeboramaHit(String hit) {
        weboramaHits.add(hit);
    }
}
