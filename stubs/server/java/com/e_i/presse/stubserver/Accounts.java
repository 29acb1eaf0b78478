// Stand-in for the publisher's account servers: sessions (IdSes cookie), accounts, rights, read-later lists and the customer area.
package com.e_i.presse.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.e_i.presse.stubserver.Store.array;
import static com.e_i.presse.stubserver.Store.string;

final class Accounts {

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    /** The User model: username, profile, segmentation information, and whether it subscribes. */
    private static JsonObject user(Store.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("username", string(account.data, "username"));
        user.addProperty("email", account.email());
        user.addProperty("isSubscriber", account.subscriber());
        user.add("profile", account.data.get("profile"));
        user.add("segmentationInformation", account.data.get("segmentationInformation"));
        return user;
    }

    /** The ConnectionDto answer of connect and who-am-I. */
    private static JsonObject connection(Store.Account account) {
        JsonObject connection = new JsonObject();
        connection.addProperty("isAnonymous", false);
        connection.addProperty("hasValidatedCgu", Store.bool(account.data, "cguValidated", false));
        connection.addProperty("shouldRestoreInAppPurchase", false);
        connection.add("user", user(account));
        return connection;
    }

    void connect(StubServer.Call call) throws IOException {
        Store.Account account = store.account(call.param("email"));
        if (account == null) {
            call.error(521, 521, "Aucun compte n'existe avec cette adresse e-mail");
        } else if (!string(account.data, "password").equals(call.param("password"))) {
            call.error(524, 524, "Mot de passe incorrect");
        } else {
            if (call.boolParam("validateCgu")) account.data.addProperty("cguValidated", true);
            call.setSessionCookie(store.openSession(account));
            call.json(connection(account));
        }
    }

    /**
     * Always answers that no account is linked, so no external sign-in ever succeeds here, whereas
     * the real service connects the account linked to the external one.
     */
    void externalConnect(StubServer.Call call) throws IOException {
        call.error(521, 521, "Aucun compte n'est lié à ce compte externe");
    }

    void whoAmI(StubServer.Call call) throws IOException {
        if (call.account == null) {
            call.clearSessionCookie();
            call.error(401, 401, "Non connecté");
        } else {
            call.setSessionCookie(call.sessionId);
            call.json(connection(call.account));
        }
    }

    void logout(StubServer.Call call) throws IOException {
        store.closeSession(call.sessionId);
        call.clearSessionCookie();
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Vous êtes déconnecté");
        call.json(answer);
    }

    void create(StubServer.Call call) throws IOException {
        String email = call.param("email");
        String password = call.param("password");
        if (email == null || !email.contains("@") || password == null || call.param("firstName") == null || call.param("lastName") == null) {
            call.error(400, 400, "Champs obligatoires manquants");
        } else if (!call.boolParam("cgu")) {
            call.error(525, 525, "Les conditions générales doivent être acceptées");
        } else if (store.account(email) != null) {
            call.error(523, 523, "Un compte existe déjà avec cette adresse e-mail");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("email", email);
            data.addProperty("password", password);
            data.addProperty("username", email.substring(0, email.indexOf('@')));
            data.addProperty("subscriber", false);
            data.addProperty("essential", false);
            data.add("rights", new JsonArray());
            data.addProperty("cguValidated", true);
            JsonObject profile = new JsonObject();
            JsonObject title = new JsonObject();
            title.addProperty("id", call.intParam("title", 0));
            profile.add("title", title);
            profile.addProperty("firstName", call.param("firstName"));
            profile.addProperty("lastName", call.param("lastName"));
            profile.addProperty("email", email);
            profile.addProperty("hasAuthorizedWebsiteEmailing", call.boolParam("websiteEmailing"));
            profile.addProperty("hasAuthorizedPartnersEmailing", call.boolParam("partnersEmailing"));
            data.add("profile", profile);
            Store.Account account = store.createAccount(data);
            call.setSessionCookie(store.openSession(account));
            JsonObject answer = new JsonObject();
            answer.add("user", user(account));
            answer.addProperty("shouldRestoreInAppPurchase", false);
            call.json(answer);
        }
    }

    /**
     * Only checks that the account exists and answers with the message; no e-mail is sent here,
     * though the answer says one was, as the real service does.
     */
    void resetPassword(StubServer.Call call) throws IOException {
        Store.Account account = store.account(call.param("email"));
        if (account == null) {
            call.error(521, 521, "Aucun compte n'existe avec cette adresse e-mail");
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "Un e-mail pour choisir un nouveau mot de passe a été envoyé à " + account.email());
            call.json(answer);
        }
    }

    void modifyPassword(StubServer.Call call) throws IOException {
        String newPassword = call.param("newPassword");
        if (call.account == null) {
            call.error(401, 401, "Non connecté");
        } else if (!string(call.account.data, "password").equals(call.param("oldPassword"))) {
            call.error(524, 524, "Mot de passe actuel incorrect");
        } else if (newPassword == null || newPassword.length() < 6) {
            call.error(400, 400, "Le nouveau mot de passe doit faire au moins 6 caractères");
        } else {
            call.account.data.addProperty("password", newPassword);
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "Mot de passe modifié");
            call.json(answer);
        }
    }

    void capabilities(StubServer.Call call) throws IOException {
        Store.Account account = call.account;
        boolean subscriber = account != null && account.subscriber();
        JsonObject answer = new JsonObject();
        answer.addProperty("isSubscriber", subscriber);
        answer.addProperty("hasEssential", account != null && Store.bool(account.data, "essential", false));
        answer.addProperty("shouldAdsBeDisplayed", !subscriber);
        answer.addProperty("promoteInApp", !subscriber);
        answer.addProperty("promoteKiosk", account == null || !account.data.getAsJsonArray("rights").toString().contains("kiosk:"));
        answer.add("rights", account == null ? new JsonArray() : account.data.get("rights"));
        call.json(answer);
    }

    void datalayer(StubServer.Call call) throws IOException {
        Store.Account account = call.account;
        JsonObject tags = new JsonObject();
        tags.addProperty("connected", account != null);
        tags.addProperty("subscriber", account != null && account.subscriber());
        JsonObject answer = new JsonObject();
        answer.add("xiti", tags);
        answer.add("ga", tags.deepCopy());
        call.json(answer);
    }

    void userData(StubServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, 401, "Non connecté");
            return;
        }
        if (call.method.equals("POST")) {
            JsonObject profile = call.account.data.getAsJsonObject("profile");
            for (String name : new String[]{"firstName", "lastName", "phoneNumber", "address", "zipCode", "townName", "townKey", "country", "birthday"}) {
                if (call.param(name) != null) profile.addProperty(name, call.param(name));
            }
            for (String name : new String[]{"hasAuthorizedWebsiteEmailing", "hasAuthorizedPartnersEmailing"}) {
                if (call.param(name) != null) profile.addProperty(name, call.boolParam(name));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "Informations enregistrées");
            call.json(answer);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("user", user(call.account));
        call.json(answer);
    }

    void profileLayout(StubServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, 401, "Non connecté");
            return;
        }
        JsonObject layout = store.profile.deepCopy();
        layout.addProperty("helloMessage", string(layout, "helloMessage")
                .replace("{firstName}", string(call.account.data.getAsJsonObject("profile"), "firstName")));
        JsonArray messages = new JsonArray();
        String audience = call.account.subscriber() ? "subscriber" : "nonSubscriber";
        for (JsonElement message : layout.getAsJsonArray("messages")) {
            if (audience.equals(string(message.getAsJsonObject(), "for"))) {
                message.getAsJsonObject().remove("for");
                messages.add(message);
            }
        }
        layout.add("messages", messages);
        call.json(layout);
    }

    /** Read-later items of the account; a POST merges the app's items, the newest date of each key winning (the posted one at equal dates, dates being in seconds). */
    void readLater(StubServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, 401, "Non connecté");
            return;
        }
        JsonElement body = call.jsonBody();
        if (body == null && call.param("items") != null) body = JsonParser.parseString(call.param("items"));
        if (body != null && body.isJsonObject()) body = body.getAsJsonObject().get("items");
        List<JsonObject> items = new ArrayList<>();
        synchronized (call.account) {
            if (body != null && body.isJsonArray()) {
                for (JsonElement element : body.getAsJsonArray()) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject known = call.account.readLater.get(string(item, "key"));
                    if (known == null || !OffsetDateTime.parse(string(item, "date")).isBefore(OffsetDateTime.parse(string(known, "date")))) {
                        call.account.readLater.put(string(item, "key"), item);
                    }
                }
            }
            for (JsonObject item : call.account.readLater.values()) {
                if ("ADDED".equals(string(item, "state"))) items.add(item);
            }
        }
        items.sort(Comparator.comparing((JsonObject item) -> OffsetDateTime.parse(string(item, "date"))).reversed());
        JsonObject answer = new JsonObject();
        answer.add("items", array(items));
        call.json(answer);
    }

    void inAppPage(StubServer.Call call) throws IOException {
        JsonObject answer = store.config.getAsJsonObject("inAppPage").deepCopy();
        answer.addProperty("isConnected", call.account != null);
        answer.addProperty("isSubscriber", call.account != null && call.account.subscriber());
        call.json(answer);
    }

    /**
     * Always refuses the token, so no in-app purchase is ever found here, where the real service
     * looks the order up.
     */
    void purchaseOrder(StubServer.Call call) throws IOException {
        call.error(411, 411, "Aucun achat ne correspond au jeton " + call.param("token", ""));
    }

    void customerAreaPage(StubServer.Call call) throws IOException {
        if (call.account == null) {
            call.html(401, "Espace client", "<p>Connectez-vous pour accéder à votre espace client.</p>");
            return;
        }
        JsonObject profile = call.account.data.getAsJsonObject("profile");
        String page = call.path.substring(Routes.AUTHENTICATED_WEBSITE.length());
        call.html(200, "Espace client", "<p>" + string(profile, "firstName") + " " + string(profile, "lastName") + " (" + call.account.email() + ")</p>"
                + "<p>Abonnement : " + (call.account.subscriber() ? "Numérique, actif" : "aucun") + "</p><p>Rubrique : " + page + "</p>");
    }
}
