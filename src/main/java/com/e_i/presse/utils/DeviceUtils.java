package com.e_i.presse.utils;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.ei.utils.EiCookieManager;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The user's session on this device: the IdSes cookie that the servers set on connection.
 */
public class DeviceUtils {

    private static final String SESSION_COOKIE_NAME = "IdSes";

    /** True while the session of this run is known as authenticated. */
    public static boolean isUserConnected() {
        return SessionData.isUserAuthenticated() || isUserAuthenticated();
    }

    /** True when the cookie jar holds a session cookie with a value for the JSON API. */
    public static boolean isUserAuthenticated() {
        HttpUrl url = HttpUrl.parse(ApplicationData.getJsonWebserviceBaseUrl());
        if (url == null) return false;
        for (Cookie cookie : EiCookieManager.INSTANCE.loadForRequest(url)) {
            if (SESSION_COOKIE_NAME.equals(cookie.name()) && !cookie.value().isEmpty()) return true;
        }
        return false;
    }

    /** Forgets the session: its cookie and the stored password (the reader's consent stays, it is not the account's). */
    public static void handleUserDisconnection() {
        HttpUrl url = HttpUrl.parse(ApplicationData.getJsonWebserviceBaseUrl());
        if (url != null) {
            Cookie expired = new Cookie.Builder().name(SESSION_COOKIE_NAME).value("").domain(url.host()).path("/").expiresAt(0).build();
            EiCookieManager.INSTANCE.saveFromResponse(url, Collections.singletonList(expired));
        }
        BaseApplication.getApplication().getUserRepository().setUserPassword("");
    }
}
