package com.e_i.presse.utils;

import com.e_i.presse.core.utils.StringUtils;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Cookies are sent in the Set-Cookie field (response) or Cookie field (request).
 * Format field : KEY=VALUE (optional);[OPTIONAL PARAMS];
 * In our case we will only be interested in our connection cookie and will only read its presence to determine
 * if the user is connected or not; we will not attempt to read its value.
 */

public class CookieUtils {

    /**
     * The '=' is part of the name, so startsWith cannot match another cookie whose name merely
     * begins with IdSes.
     */
    private static final String CONNECTED_COOKIE_NAME = "IdSes=";
    private static final String RESPONSE_COOKIE_HEADER_KEY = "Set-Cookie";
    private static final String REQUEST_COOKIE_HEADER_KEY = "Cookie";
    private static final String COOKIE_SEPARATOR = ";";

    public enum UserState {
        UNKNOWN,
        AUTHENTICATED,
        DISCONNECTED
    }

    /**
     * Results of doesCookieContainValue. A result of 0 means the cookie is not the connection
     * cookie, and it leaves the state unchanged.
     */
    private static final int VALUE_ABSENT = -1;
    private static final int VALUE_PRESENT = 1;


    public static UserState getUserStateFromResponseHeader(Response response) {
        // A null response gives a null list and so UNKNOWN.
        List<String> cookieList = response == null ? null : response.headers().values(RESPONSE_COOKIE_HEADER_KEY);
        return getUserStateFromResponseHeader(cookieList);
    }

    private static UserState getUserStateFromResponseHeader(List<String> cookieList) {
        UserState userState = UserState.UNKNOWN;

        if (cookieList != null && cookieList.size() > 0) {
            // Final state: AUTHENTICATED if any header holds a valued IdSes, else DISCONNECTED if
            // any holds an empty one, else UNKNOWN. A later AUTHENTICATED overrides an earlier
            // DISCONNECTED, never the reverse.
            for (String currCookie : cookieList) {
                if (doesCookieContainValue(extractCookieFromResponseHeader(currCookie), CONNECTED_COOKIE_NAME) == VALUE_ABSENT) {
                    // A connection cookie without value means a disconnected user. We keep checking the other headers,
                    // as a cookie with a value may still follow.
                    userState = UserState.DISCONNECTED;
                } else if (doesCookieContainValue(extractCookieFromResponseHeader(currCookie), CONNECTED_COOKIE_NAME) == VALUE_PRESENT) {
                    // A connection cookie with a value means an authenticated user; stop checking.
                    userState = UserState.AUTHENTICATED;
                    break;
                }
            }
        }
        return userState;
    }

    /**
     * Tells whether a single cookie (KEY=VALUE) is the given cookie and whether it has a value.
     *
     * @param stringCookie a single cookie, format: cook1=valcook1
     * @param cookieName   the name of the cookie to look for, including the '=' sign
     * @return VALUE_ABSENT if the cookie is found but has no value, VALUE_PRESENT if the cookie is found and has a value,
     * 0 if a cookie name was not specified or if the cookie string is empty or is another cookie
     */
    private static int doesCookieContainValue(String stringCookie, String cookieName) {
        if (StringUtils.isEmpty(stringCookie) || StringUtils.isEmpty(cookieName)) {
            return 0;
        }
        if (!stringCookie.startsWith(cookieName)) {
            return 0;
        }
        // Example: "IdSes=abc" has length 9, which exceeds the name's 6, so it is present.
        // "IdSes=" alone has length 6, so it is absent.
        if (stringCookie.length() > cookieName.length()) {
            // If the length of the whole cookie string is longer than just the cookie name, that means that the cookie has a value
            return VALUE_PRESENT;
        } else {
            return VALUE_ABSENT;
        }
    }

    /**
     * From a response cookie header, extract the first encountered cookie, with its value.
     *
     * @param cookie A string in the expected format: KEY=VALUE;...
     * @return a string representing the first encountered cookie (KEY=VALUE), if it exists, else null
     */
    private static String extractCookieFromResponseHeader(String cookie) {
        if (!StringUtils.isEmpty(cookie)) {
            // Attributes after the first ';' are dropped: "IdSes=; Path=/" yields "IdSes=", which
            // counts as absent.
            String[] cookiesArray = cookie.split(COOKIE_SEPARATOR);
            if (cookiesArray.length > 0) {
                return cookiesArray[0].trim();
            }
        }
        return null;
    }

    /**
     * Trimming is required because request cookies are joined by "; ". Without it " IdSes=x" would
     * fail the startsWith check.
     */
    private static String[] extractCookiesFromRequestHeader(String cookie) {
        if (!StringUtils.isEmpty(cookie)) {
            String[] cookiesArray = cookie.split(COOKIE_SEPARATOR);
            for (int i = 0; i < cookiesArray.length; i++) {
                cookiesArray[i] = cookiesArray[i].trim();
            }
            return cookiesArray;

        }
        return null;
    }

    /**
     * returns the user state for the requests, from a cookie that has been inserted in the request builder
     *
     * @param cookieString the cookie header value of the request
     */
    public static UserState getUserStateFromRequestHeader(String cookieString) {
        UserState userState = UserState.UNKNOWN;

        // This guard also keeps the split array non-null for the loop below.
        if (!StringUtils.isEmpty(cookieString)) {

            // first we split the cookies in the string in case there are several
            String[] cookieStringArray = extractCookiesFromRequestHeader(cookieString);

            for (String currentCookieString : cookieStringArray) {
                if (doesCookieContainValue(currentCookieString, CONNECTED_COOKIE_NAME) == VALUE_ABSENT) {
                    // A connection cookie without value means a disconnected user.
                    userState = UserState.DISCONNECTED;

                } else if (doesCookieContainValue(currentCookieString, CONNECTED_COOKIE_NAME) == VALUE_PRESENT) {
                    // A connection cookie with a value means an authenticated user; stop checking.
                    userState = UserState.AUTHENTICATED;
                    break;
                }
            }
        }
        return userState;
    }

    public static Request removeCookiesFromRequest(Request request) {
        // Removes every Cookie header and returns a new request. A null request is returned as
        // null.
        return request == null ? request : request.newBuilder().removeHeader(REQUEST_COOKIE_HEADER_KEY).build();
    }
}
