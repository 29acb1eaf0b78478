package com.e_i.presse.webservice.user.logout

import com.e_i.presse.utils.CookieUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This interceptor ensures that once a response reports the user as disconnected,
 * all the following requests are sent without their cookies.
 */
class CustomInterceptor : Interceptor {

    private var cookiesRemoved = false

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = if (cookiesRemoved) {
            CookieUtils.removeCookiesFromRequest(chain.request())
        } else {
            chain.request()
        }

        val response = chain.proceed(request)

        // Never reset once set: the request that got this response still carried cookies, and only
        // later requests through this instance are stripped.
        if (CookieUtils.getUserStateFromResponseHeader(response) == CookieUtils.UserState.DISCONNECTED) {
            cookiesRemoved = true
        }

        return response
    }
}
