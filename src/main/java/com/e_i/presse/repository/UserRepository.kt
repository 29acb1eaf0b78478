/*
 * Handles the user's account: connection by credentials, Facebook or Google token, account
 * creation, profile submission, password changes, capabilities and logout. Each network call is
 * handed to startWebService from RepositoryBase and reaches callers as LiveData of ResourceBase.
 * Locally kept values (email, password, capabilities, anonymous flag and opt-out flag) are read
 * and written through the injected storage objects, either as LiveData or synchronously. In this
 * class the signed-in user is held both as the observable currentUser and as the synchronous
 * currentUserValue, and only setCurrentUser updates them, together with analytics and Batch
 * segmentation.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.user.Profile
import com.e_i.presse.businessmodel.user.User
import com.e_i.presse.businessmodel.user.UserCapabilities
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.notification.BatchHelper
import com.e_i.presse.storage.preferences.AnonymousAccountStorage
import com.e_i.presse.storage.preferences.RGPDOptOutStorage
import com.e_i.presse.storage.preferences.UserCapabilitiesStorage
import com.e_i.presse.storage.preferences.UserEmailStorage
import com.e_i.presse.storage.preferences.UserPasswordStorage
import com.e_i.presse.utils.DeviceUtils
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto
import com.e_i.presse.webservice.user.accountcreation.CreateAccountWebservice
import com.e_i.presse.webservice.user.accountcreation.SendUserDataWebservice
import com.e_i.presse.webservice.user.capabilities.UserCapabilitiesWebservice
import com.e_i.presse.webservice.user.connection.ConnectWebservice
import com.e_i.presse.webservice.user.connection.ConnectionDto
import com.e_i.presse.webservice.user.connection.FacebookConnectWebService
import com.e_i.presse.webservice.user.connection.GoogleConnectWebService
import com.e_i.presse.webservice.user.connection.WhoAmIWebservice
import com.e_i.presse.webservice.user.customerArea.GetUserDataWebservice
import com.e_i.presse.webservice.user.customerArea.UserDataDto
import com.e_i.presse.webservice.user.logout.LogoutWebServiceListener
import com.e_i.presse.webservice.user.logout.LogoutWebservice
import com.e_i.presse.webservice.user.password.ModifyPasswordWebservice
import com.e_i.presse.webservice.user.password.ResetPasswordWebservice
import com.ei.webservice.WebService
import com.facebook.AccessToken
import com.facebook.login.LoginManager

/**
 * appExecutors goes only to RepositoryBase. newsletterRepository is used only to invalidate it
 * whenever the current user is set or cleared.
 */
class UserRepository(
    appExecutors: AppExecutors,
    private val newsletterRepository: NewsletterRepository,
    private val userEmailStorage: UserEmailStorage,
    private val userPasswordStorage: UserPasswordStorage,
    private val userCapabilitiesStorage: UserCapabilitiesStorage,
    private val rgpdOptOutStorage: RGPDOptOutStorage,
    private val anonymousAccountStorage: AnonymousAccountStorage
) : RepositoryBase(appExecutors) {
    /**
     * Updated with postValue, so observers may get a new user after currentUserValue already holds
     * it.
     */
    val currentUser: MutableLiveData<User?> = MutableLiveData<User?>()
    var currentUserValue: User? = null
        private set
    /**
     * Reads storage on every access with no caching, so it reflects the last setUserCapabilities
     * call and may be null.
     */
    val userCapabilities: UserCapabilities?
        get() = userCapabilitiesStorage.loadFromStorageSynchronized()

    init {
        // Posting null at construction gives observers an explicit "no user" value instead of
        // leaving the LiveData unset.
        currentUser.postValue(null)
    }

    fun fetchUserCapabilities(): LiveData<ResourceBase<UserCapabilities>> = startWebService<UserCapabilities>(UserCapabilitiesWebservice())
    fun autoConnect(): LiveData<ResourceBase<ConnectionDto>> {
        // Sends no credentials. The WhoAmI call lets the server identify the existing session, and
        // the reply has the same ConnectionDto shape as the other connection methods.
        return startWebService<ConnectionDto>(WhoAmIWebservice())
    }

    /**
     * Synchronous counterpart of isUserOptOut. It returns whatever storage holds, including null.
     */
    fun checkIfUserIsOptOut(): Boolean? {
        return rgpdOptOutStorage.loadFromStorageSynchronized()
    }

    fun connectUser(
        username: String?,
        password: String?,
        resetDevices: Boolean,
        validateCGU: Boolean
    ): LiveData<ResourceBase<ConnectionDto>> {
        return startWebService<ConnectionDto>(
            ConnectWebservice(username, password, resetDevices, validateCGU)
        )
    }

    fun connectUserWithFacebookAccount(
        tokenId: String?,
        resetDevices: Boolean
    ): LiveData<ResourceBase<ConnectionDto>> {
        // A null token is sent as an empty string, because the web service takes a non-null value.
        // The Google variant below does the same.
        return startWebService<ConnectionDto>(
            FacebookConnectWebService(tokenId ?: "", resetDevices)
        )
    }

    fun connectUserWithGoogleAccount(
        tokenId: String?,
        resetDevices: Boolean
    ): LiveData<ResourceBase<ConnectionDto>> {
        return startWebService<ConnectionDto>(
            GoogleConnectWebService(tokenId ?: "", resetDevices)
        )
    }

    fun createUserAccount(
        title: Int,
        lastName: String,
        firstName: String,
        email: String,
        password: String,
        hasValidatedCGU: Boolean,
        hasAuthorizedWebsiteEmailing: Boolean,
        hasAuthorizedPartnersEmailing: Boolean
    ): LiveData<ResourceBase<CreateAccountDto>> {
        return startWebService<CreateAccountDto>(
            CreateAccountWebservice(
                title,
                lastName,
                firstName,
                email,
                password,
                hasValidatedCGU,
                hasAuthorizedWebsiteEmailing,
                hasAuthorizedPartnersEmailing
            )
        )
    }

    fun disconnectUserFromFacebook() {
        // Acts only when external sign-in is enabled, the session authorisation exists and marks
        // Facebook as authorised, and the SDK holds an unexpired token. In every other case the
        // method does nothing.
        if (ApplicationData.shouldExternalSignInBeDisplayed() &&
            SessionData.getUserAuthorisation() != null &&
            SessionData.getUserAuthorisation()!!.isFacebookAuthorised
        ) {
            val token: AccessToken? = AccessToken.getCurrentAccessToken()
            if (token != null && !token.isExpired) {
                LoginManager.getInstance().logOut()
            }
        }
    }

    fun getUserData(): LiveData<ResourceBase<UserDataDto>> {
        return startWebService<UserDataDto>(
            GetUserDataWebservice()
        )
    }

    /**
     * The LiveData form of the stored email. getUserEmailStorage reads the same value
     * synchronously.
     */
    val userEmail: LiveData<String>
        get() = userEmailStorage.loadFromStorage()

    fun getUserEmailStorage(): String? {
        return userEmailStorage.loadFromStorageSynchronized()
    }

    val userPassword: LiveData<String>
        get() = userPasswordStorage.loadFromStorage()

    fun getUserPasswordStorage(): String? {
        return userPasswordStorage.loadFromStorageSynchronized()
    }

    /**
     * A missing stored value counts as not anonymous.
     */
    val isUserAnonymous: Boolean
        get() = anonymousAccountStorage.loadFromStorageSynchronized()?: false

    val isUserOptOut: LiveData<Boolean?>
        get() = rgpdOptOutStorage.loadFromStorage()

    /**
     * The LiveData returned here is separate from the one startWebService creates, which is
     * discarded. Callers receive only ResourceSuccess(""), posted from onServiceFinished. After
     * that post come the external sign-out, setCurrentUser(null), device handling and the session
     * flag reset, in that order.
     */
    fun logoutUser(): LiveData<ResourceBase<String?>> {
        val data = MutableLiveData<ResourceBase<String?>>()
        startWebService<String>(
            LogoutWebservice(object : LogoutWebServiceListener() {
                override fun onServiceFinished(webService: WebService) {
                    data.postValue(ResourceSuccess(""))
                    if (ApplicationData.shouldExternalSignInBeDisplayed()) {
                        disconnectUserFromFacebook()
                    }
                    setCurrentUser(null)
                    DeviceUtils.handleUserDisconnection()
                    SessionData.setIsUserAuthenticated(false)
                }
            })
        )
        return data
    }

    fun modifyUsersPassword(
        oldPassword: String,
        newPassword: String
    ): LiveData<ResourceBase<String?>> {
        return startWebService<String>(
            ModifyPasswordWebservice(oldPassword, newPassword)
        )
    }

    /**
     * The newsletter data is invalidated on every call. A null user and a user without
     * segmentation information both clear the Batch segmentation.
     */
    fun registerUserSegmentationInformation(user: User?) {
        newsletterRepository.invalidate()
        if (user?.segmentationInformation != null) {
            BatchHelper.registerUserSegmentationInformation(user.segmentationInformation)
        } else {
            BatchHelper.clearUserSegmentationInformation()
        }
    }

    fun resetUserPassword(email: String): LiveData<ResourceBase<String?>> {
        return startWebService<String>(
            ResetPasswordWebservice(email)
        )
    }

    /**
     * Needs a profile and a birthday that formats to a UTC string. If either is missing, an error
     * is posted at once and no request is sent. Otherwise the web service's results are forwarded
     * through a MediatorLiveData.
     */
    fun sendUserData(
        user: User,
        password: String,
        hasValidatedCGU: Boolean
    ): LiveData<ResourceBase<String>> {
        val response = MediatorLiveData<ResourceBase<String>>()
        val profile: Profile? = user.profile
        // The birthday is formatted before the check, so a birthday that formats to null also goes
        // to the error branch.
        val formattedBirthdate: String? = ParserUtils.formatDateInLineUtc(user.profile?.birthday)
        if (profile != null && formattedBirthdate != null) {
            ParserUtils.formatDateInLineUtc(user.profile!!.birthday)
            val data = startWebService<String>(
                SendUserDataWebservice(
                    profile.email,
                    password,
                    profile.country,
                    profile.zipCode,
                    profile.townName,
                    profile.townKey,
                    hasValidatedCGU,
                    profile.hasAuthorizedWebsiteEmailing,
                    profile.hasAuthorizedPartnersEmailing,
                    user.username,
                    profile.title.id,
                    profile.lastName,
                    profile.firstName,
                    formattedBirthdate,
                    profile.phoneNumber,
                    profile.address
                )
            )
            // MediatorLiveData observes the source only while response has active observers, so
            // results reach callers only once they observe the returned LiveData.
            response.addSource(data) { resource: ResourceBase<String> ->
                response.setValue(resource)
            }
        } else {
            // postValue lets the error be delivered even when this runs off the main thread.
            response.postValue(ResourceError<String>("Profile and birthdate cannot be null", 0))
        }
        return response
    }

    /**
     * Order: the LiveData post is queued, the synchronous field is set right away, analytics
     * records connection or disconnection, then segmentation and the newsletter refresh follow.
     * Passing null is how logout clears the user.
     */
    fun setCurrentUser(user: User?) {
        currentUser.postValue(user)
        currentUserValue = user
        if (user != null) {
            AnalyticsHelper.setUserConnected()
        } else {
            AnalyticsHelper.setUserDisconnected()
        }
        registerUserSegmentationInformation(user)
    }

    /**
     * These setters only write to their storage objects and do not touch currentUser or the
     * session. The synchronous getters above read the new values back.
     */
    fun setUserAnonymous(value: Boolean) {
        anonymousAccountStorage.saveToStorage(value)
    }

    fun setUserCapabilities(value: UserCapabilities?) {
        userCapabilitiesStorage.saveToStorage(value)
    }

    fun setUserEmail(email: String?) {
        userEmailStorage.saveToStorage(email)
    }

    fun setUserPassword(password: String?) {
        userPasswordStorage.saveToStorage(password)
    }

    fun storeIfUserIsOptOut(userIsOptOut: Boolean) {
        rgpdOptOutStorage.saveToStorage(userIsOptOut)
    }

}
