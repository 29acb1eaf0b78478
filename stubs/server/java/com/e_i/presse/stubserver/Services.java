// Stand-in for the publisher's other servers: kiosk, rating campaign, leisure events, election towns, logcrash, Weborama, images.
package com.e_i.presse.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.e_i.presse.stubserver.Store.array;
import static com.e_i.presse.stubserver.Store.fold;
import static com.e_i.presse.stubserver.Store.page;
import static com.e_i.presse.stubserver.Store.string;

/**
 * Answers the leisure, kiosk, election, rating and hit-collecting routes from the JSON data held
 * in the shared Store, writing each answer through the Call it receives. The kiosk catalog walks
 * the universes and, for each, the issues whose edition code it lists; a format opens when the
 * issue is free or the session's account holds the matching kiosk right, and the first issue of
 * the favourite edition becomes the highlight. Event search folds text for matching, requires
 * every word, keeps events whose dates overlap the asked range, then pages the result. Posted
 * crash reports and Weborama hits are kept in the Store and read back by GET. Images are PNGs,
 * clamped to 1 to 2000 pixels per side and coloured from a hash of the path; media are a silent
 * WAV or a one-page PDF.
 */
final class Services {

    private final Store store;

    Services(Store store) {
        this.store = store;
    }

    void ratingCampaign(StubServer.Call call) throws IOException {
        JsonObject campaign = store.config.getAsJsonObject("ratingCampaign");
        OffsetDateTime now = OffsetDateTime.now();
        boolean running = !OffsetDateTime.parse(string(campaign, "startDate")).isAfter(now) && OffsetDateTime.parse(string(campaign, "endDate")).isAfter(now);
        if (!running || string(campaign, "campaignId").equals(call.param("lastCampaignId"))) {
            call.send(204, "application/json", new byte[0]);
        } else {
            call.json(campaign);
        }
    }

    // ------------------------------------------------------------------ kiosk

    private JsonObject edition(String code) {
        for (JsonElement element : store.kiosk.getAsJsonArray("editions")) {
            if (code.equals(string(element.getAsJsonObject(), "code"))) {
                JsonObject edition = new JsonObject();
                edition.addProperty("code", code);
                edition.addProperty("label", string(element.getAsJsonObject(), "title"));
                return edition;
            }
        }
        return null;
    }

    private static JsonObject format(String url, boolean granted, int size) {
        JsonObject format = new JsonObject();
        format.addProperty("url", url);
        format.addProperty("isUserGrantedAccess", granted);
        format.addProperty("size", size);
        return format;
    }

    /**
     * A dated edition. A format is open when the issue is free, or with the right "kiosk:<edition code>"
     * (both formats) or "kiosk:<edition code>:<format>" (that format only: pdf or milibris).
     */
    private JsonObject datedEdition(JsonObject issue, JsonObject universe, Store.Account account) {
        String code = string(issue, "edition");
        String date = string(issue, "date");
        boolean free = Store.bool(issue, "free", false);
        boolean edition = account != null && account.hasRight("kiosk:" + code);
        boolean pdf = free || edition || (account != null && account.hasRight("kiosk:" + code + ":pdf"));
        boolean milibris = free || edition || (account != null && account.hasRight("kiosk:" + code + ":milibris"));
        boolean granted = pdf || milibris;
        JsonObject universeValue = new JsonObject();
        universeValue.addProperty("key", string(universe, "key"));
        universeValue.addProperty("label", string(universe, "label"));
        JsonObject dated = new JsonObject();
        dated.add("edition", edition(code));
        dated.add("universe", universeValue);
        dated.addProperty("publicationDate", date + "T05:00:00+01:00");
        dated.addProperty("versionDate", date + "T04:30:00+01:00");
        dated.addProperty("imageUrl", "/img/une-" + code + "-" + date + ".png?w=300&h=400");
        dated.addProperty("message", granted ? null : account == null ? "Connectez-vous ou abonnez-vous pour lire cette édition" : "Cette édition n'est pas comprise dans votre abonnement");
        dated.add("formatMilibris", format("/media/kiosk/" + code + "-" + date + ".pdf", milibris, 1_000));
        dated.add("formatPdf", format("/media/kiosk/" + code + "-" + date + ".pdf", pdf, 1_000));
        return dated;
    }

    void kioskCatalog(StubServer.Call call) throws IOException {
        String favorite = call.param("favorite", call.param("home", "MAC"));
        JsonArray universes = new JsonArray();
        JsonObject highlight = null;
        for (JsonElement element : store.kiosk.getAsJsonArray("universes")) {
            JsonObject universe = element.getAsJsonObject();
            List<String> codes = new ArrayList<>();
            universe.getAsJsonArray("editions").forEach(code -> codes.add(code.getAsString()));
            JsonArray datedEditions = new JsonArray();
            for (JsonElement issue : store.kiosk.getAsJsonArray("issues")) {
                if (!codes.contains(string(issue.getAsJsonObject(), "edition"))) continue;
                JsonObject dated = datedEdition(issue.getAsJsonObject(), universe, call.account);
                datedEditions.add(dated);
                if (highlight == null && favorite.equals(string(issue.getAsJsonObject(), "edition"))) highlight = dated;
            }
            JsonObject value = new JsonObject();
            value.addProperty("key", string(universe, "key"));
            value.addProperty("label", string(universe, "label"));
            value.add("datedEditions", datedEditions);
            universes.add(value);
        }
        JsonObject answer = new JsonObject();
        answer.add("universes", universes);
        answer.add("highlightEdition", highlight);
        answer.addProperty("favoriteEditionCode", favorite);
        call.json(answer);
    }

    // ------------------------------------------------------------------ leisure events

    void psoCategories(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("categories", store.pso.get("categories"));
        call.json(answer);
    }

    void psoLocations(StubServer.Call call) throws IOException {
        String query = fold(call.param("q", ""));
        JsonArray locations = new JsonArray();
        for (JsonElement element : store.pso.getAsJsonArray("locations")) {
            if (fold(string(element.getAsJsonObject(), "label")).contains(query)) locations.add(element);
        }
        JsonObject answer = new JsonObject();
        answer.add("locations", locations);
        call.json(answer);
    }

    private String locationLabel(String key) {
        for (JsonElement element : store.pso.getAsJsonArray("locations")) {
            if (key.equals(string(element.getAsJsonObject(), "key"))) return string(element.getAsJsonObject(), "label");
        }
        return key;
    }

    /** Events matching category, location, words and dates; a search URL ("url") carries the same parameters in its query. */
    void psoSearch(StubServer.Call call) throws IOException {
        if (call.param("url") != null) {
            String query = URI.create(call.param("url")).getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] parts = pair.split("=", 2);
                    call.params.putIfAbsent(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        String category = call.param("category");
        String location = call.param("location");
        String[] words = fold(call.param("text", "")).split("\\s+");
        LocalDate start = call.param("start") == null ? null : LocalDate.parse(call.param("start"));
        LocalDate end = call.param("end") == null ? null : LocalDate.parse(call.param("end"));
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : store.pso.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            String text = fold(string(event, "title") + " " + string(event, "description"));
            LocalDate eventStart = OffsetDateTime.parse(string(event, "startDate")).toLocalDate();
            LocalDate eventEnd = OffsetDateTime.parse(string(event, "endDate")).toLocalDate();
            boolean wordsFound = true;
            for (String word : words) wordsFound &= text.contains(word);
            if ((category == null || category.equals(string(event, "category"))) && (location == null || location.equals(string(event, "location")))
                    && wordsFound && (end == null || !eventStart.isAfter(end)) && (start == null || !eventEnd.isBefore(start))) {
                events.add(light(event));
            }
        }
        int page = call.pageNumber();
        int size = call.pageSize(20);
        JsonObject answer = new JsonObject();
        answer.add("events", array(page(events, page, size)));
        answer.addProperty("numberOfItems", events.size());
        answer.addProperty("hasNextPage", page * size < events.size());
        call.json(answer);
    }

    private JsonObject light(JsonObject event) {
        JsonObject light = event.deepCopy();
        light.addProperty("locationLabel", locationLabel(string(event, "location")));
        light.add("image", event.getAsJsonArray("images").get(0));
        light.remove("images");
        return light;
    }

    void psoDetail(StubServer.Call call) throws IOException {
        String url = call.param("url", "");
        for (JsonElement element : store.pso.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            if (!url.endsWith(string(event, "url"))) continue;
            event.addProperty("locationLabel", locationLabel(string(event, "location")));
            JsonObject categoryFilter = new JsonObject();
            categoryFilter.addProperty("label", "Autres " + string(event, "category"));
            categoryFilter.addProperty("url", "/sortir?category=" + string(event, "category"));
            JsonObject locationFilter = new JsonObject();
            locationFilter.addProperty("label", "À " + locationLabel(string(event, "location")));
            locationFilter.addProperty("url", "/sortir?location=" + string(event, "location"));
            JsonObject answer = new JsonObject();
            answer.add("event", event);
            answer.add("categoryFilters", array(List.of(categoryFilter)));
            answer.add("locationFilters", array(List.of(locationFilter)));
            call.json(answer);
            return;
        }
        call.error(404, 404, "Événement introuvable");
    }

    // ------------------------------------------------------------------ elections

    void electionTowns(StubServer.Call call) throws IOException {
        String input = call.param("name", "");
        JsonArray towns = new JsonArray();
        for (JsonElement element : store.towns.getAsJsonArray("towns")) {
            JsonObject town = element.getAsJsonObject();
            if (fold(string(town, "name")).startsWith(fold(input)) || string(town, "postalCode").startsWith(input)) {
                JsonObject value = town.deepCopy();
                value.addProperty("electionKey", call.param("key", ""));
                towns.add(value);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("input", input);
        answer.add("towns", towns);
        call.json(answer);
    }

    // ------------------------------------------------------------------ received hits

    void logcrash(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        if (call.method.equals("POST")) {
            store.keepLogcrash(call.body);
            answer.addProperty("received", store.getLogcrashReports().size());
        } else {
            answer.add("reports", array(store.getLogcrashReports().stream().map(JsonPrimitive::new).collect(Collectors.toList())));
        }
        call.json(answer);
    }

    void weborama(StubServer.Call call) throws IOException {
        String query = call.exchange.getRequestURI().getRawQuery();
        store.keepWeboramaHit(call.body.isEmpty() ? (query == null ? "" : query) : call.body);
        JsonObject answer = new JsonObject();
        answer.addProperty("received", store.getWeboramaHits().size());
        call.json(answer);
    }

    void weboramaHits(StubServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("hits", array(store.getWeboramaHits().stream().map(JsonPrimitive::new).collect(Collectors.toList())));
        call.json(answer);
    }

    // ------------------------------------------------------------------ images and media

    void image(StubServer.Call call) throws IOException {
        int width = Math.max(1, Math.min(2000, call.intParam("w", 160)));
        int height = Math.max(1, Math.min(2000, call.intParam("h", 90)));
        int hash = call.path.hashCode();
        // A muted colour taken from the name, so that each image keeps its own colour.
        int rgb = (0x40 + (hash & 0x7f)) << 16 | (0x40 + (hash >> 8 & 0x7f)) << 8 | (0x40 + (hash >> 16 & 0x7f));
        call.send(200, "image/png", StubServer.png(width, height, rgb));
    }

    /** Audio (.wav: one second of silence) and kiosk files (.pdf: a one-page PDF naming the edition, titled with it and its date). */
    void media(StubServer.Call call) throws IOException {
        if (call.path.endsWith(".wav")) {
            call.send(200, "audio/wav", StubServer.silentWav());
        } else if (call.path.endsWith(".pdf")) {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            String[] issue = name.replace(".pdf", "").split("-", 2);
            String title = string(edition(issue[0]), "label") + ", " + LocalDate.parse(issue[1]).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            call.send(200, "application/pdf", StubServer.pdf(title, name));
        } else {
            call.error(404, 404, "Fichier introuvable");
        }
    }
}
