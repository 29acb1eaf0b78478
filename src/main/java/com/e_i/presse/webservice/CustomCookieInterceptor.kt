/*
 * Inspects each HTTP response after its request runs and copies the user state read from its
 * headers into SessionData; a DISCONNECTED state also clears the current user and empties the
 * read-later storage. The response itself is passed back unchanged.
 */
package com.e_i.presse.webservice

import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.utils.CookieUtils
import com.ei.utils.Log
import okhttp3.Interceptor
import okhttp3.Response

class CustomCookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val state = CookieUtils.getUserStateFromResponseHeader(response)
        // An UNKNOWN state leaves the stored session flag and current user as they were.
        if (state != CookieUtils.UserState.UNKNOWN) {
            val isUserAuthenticated = state == CookieUtils.UserState.AUTHENTICATED
            Log.v("isUserAuthenticated: $isUserAuthenticated")
            SessionData.setIsUserAuthenticated(isUserAuthenticated)
            if (state == CookieUtils.UserState.DISCONNECTED) {
                BaseApplication.getApplication().userRepository.setCurrentUser(null)
                BaseApplication.getApplication().readLaterHelper.emptyStorage()
            }
        }
        return response
    }
}
