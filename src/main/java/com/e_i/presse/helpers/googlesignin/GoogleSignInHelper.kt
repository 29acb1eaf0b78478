package com.e_i.presse.helpers.googlesignin

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.webservice.user.connection.ConnectionDto
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Sign-in with a Google account, offered only while the user consents to it: the sign-in screen's intent, then the
 * connection to the app's account with the token that screen returns. Withdrawing consent signs the account out.
 */
class GoogleSignInHelper(private val userRepository: UserRepository) {

    private var application: Application? = null
    private var client: GoogleSignInClient? = null

    /** Null without consent. */
    val signInIntent: Intent?
        get() {
            val context = application ?: return null
            val signInClient = client ?: GoogleSignIn.getClient(context,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).also { client = it }
            return signInClient.signInIntent
        }

    fun setUserConsent(application: Application, isAuthorized: Boolean) {
        this.application = if (isAuthorized) application else null
        if (!isAuthorized) {
            client?.signOut()
            client = null
        }
    }

    /** Connects with the account the sign-in screen returned in data; an error when it returned none. */
    fun connectUser(data: Intent?, resetDevices: Boolean): LiveData<ResourceBase<ConnectionDto>> {
        return try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            userRepository.connectUserWithGoogleAccount(account?.idToken, resetDevices)
        } catch (e: ApiException) {
            MutableLiveData(ResourceError(e.message, e.statusCode))
        }
    }
}
