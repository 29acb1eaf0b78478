/*
 * Drives the connection screen: email, Facebook and Google login, account creation, password reset
 * and purchase restoration. Each action asks a repository or helper for a LiveData of ResourceBase
 * and relays it into one of the mediator fields, mostly wrapped in an Event, then drops the source
 * once a final resource has arrived. Typed credentials wait in pendingEmail and pendingPassword
 * until setCurrentUser confirms the account, and only then reach the repository. connectionType
 * records which kind of attempt ran last, so a device-limit retry can replay an email login or
 * hand an external type back to the screen.
 */
package com.e_i.presse.view.connection;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ConnectionType;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.googlesignin.GoogleSignInHelper;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.facebook.CallbackManager;

/**
 * Login, account creation and password reset of the connection screen, through the user repository.
 */
public class ConnectionFragmentViewModel extends ViewModel {

    /**
     * Builds the view model from the application's repositories and helpers; whatever modelClass
     * is asked for, it returns this class through an unchecked cast.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private final BaseApplication application;
        private final boolean fromInAppScreen;

        public Factory(BaseApplication application, boolean fromInAppScreen) {
            this.application = application;
            this.fromInAppScreen = fromInAppScreen;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ConnectionFragmentViewModel(application.getUserRepository(), application.getBillingHelper(),
                    application.getGoogleSignInHelper(), application.getOrderRepository(), fromInAppScreen);
        }
    }

    private final UserRepository userRepository;
    private final BillingHelper billingHelper;
    private final GoogleSignInHelper googleSignInHelper;
    private final PurchaseOrderRepository purchaseOrderRepository;
    private final boolean fromInAppScreen;
    /**
     * Lives as long as the view model, which outlasts configuration changes, so the same manager
     * handles results after the fragment is recreated.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Results wrapped in Event so a result is handled once, even when an observer re-subscribes
     * and receives the last value again.
     */
    private final MediatorLiveData<Event<ResourceBase<ConnectionDto>>> userConnection = new MediatorLiveData<>();
    private final MediatorLiveData<Event<ResourceBase<CreateAccountDto>>> formSubmission = new MediatorLiveData<>();
    private final MediatorLiveData<Event<ResourceBase<PurchaseOrderDto>>> inAppPurchaseRestoration = new MediatorLiveData<>();
    /**
     * Unlike the other relays, raw resources without Event, so a new observer receives the last
     * reset result again.
     */
    private final MediatorLiveData<ResourceBase<String>> resetEmailLiveData = new MediatorLiveData<>();
    /**
     * Holds a type only for a moment: disconnectUserFromOtherDevice sets it and resets it to null,
     * so observers must skip null.
     */
    private final MutableLiveData<ConnectionType> deviceLimitLiveData = new MutableLiveData<>();

    private boolean shouldDisplayAccountCreation;
    /**
     * Read and cleared by the next connectUserWithGoogle, so a reset request applies to one Google
     * attempt only.
     */
    private boolean resetDevicesForGoogleConnection;
    /** The external account of the last attempt, null for email and password. */
    private ConnectionType connectionType;
    private String email;
    private String password;
    /** The values typed in the form, stored once the account is known. */
    private String pendingEmail;
    private String pendingPassword;

    private ConnectionFragmentViewModel(UserRepository userRepository, BillingHelper billingHelper,
                                        GoogleSignInHelper googleSignInHelper,
                                        PurchaseOrderRepository purchaseOrderRepository, boolean fromInAppScreen) {
        this.userRepository = userRepository;
        this.billingHelper = billingHelper;
        this.googleSignInHelper = googleSignInHelper;
        this.purchaseOrderRepository = purchaseOrderRepository;
        this.fromInAppScreen = fromInAppScreen;
        // Coming from the in-app screen starts on account creation.
        this.shouldDisplayAccountCreation = fromInAppScreen;
        // Prefilled from storage; afterwards only setCurrentUser changes these two fields.
        email = userRepository.getUserEmailStorage();
        password = userRepository.getUserPasswordStorage();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public LiveData<ConnectionType> getDeviceLimitLiveData() {
        return deviceLimitLiveData;
    }

    public String getEmail() {
        return email;
    }

    public LiveData<Event<ResourceBase<CreateAccountDto>>> getFormSubmission() {
        return formSubmission;
    }

    public LiveData<Event<ResourceBase<PurchaseOrderDto>>> getInAppPurchaseRestoration() {
        return inAppPurchaseRestoration;
    }

    public String getPassword() {
        return password;
    }

    public LiveData<ResourceBase<String>> getResetEmailLiveData() {
        return resetEmailLiveData;
    }

    public Intent getsignInIntent() {
        return googleSignInHelper.getSignInIntent();
    }

    public LiveData<Event<ResourceBase<ConnectionDto>>> getUserConnection() {
        return userConnection;
    }

    public LiveData<String> getUserEmail() {
        return userRepository.getUserEmail();
    }

    public LiveData<String> getUserPassword() {
        return userRepository.getUserPassword();
    }

    public boolean isFromInAppScreen() {
        return fromInAppScreen;
    }

    /** An anonymous account (created by a purchase) has no email the user typed. */
    public boolean isRealAccount() {
        return !userRepository.isUserAnonymous();
    }

    public void connectUser(String email, String password, boolean hasValidatedCgu, boolean resetDevices) {
        // Clears the external type and keeps the typed credentials for a device-limit retry and
        // for setCurrentUser.
        connectionType = null;
        pendingEmail = email;
        pendingPassword = password;
        // The repository takes resetDevices before hasValidatedCgu, the reverse of this method's
        // parameter order.
        observeConnection(userRepository.connectUser(email, password, resetDevices, hasValidatedCgu));
    }

    public void connectUserWithFacebook(String token, boolean resetDevices) {
        connectionType = ConnectionType.FACEBOOK;
        pendingEmail = null;
        pendingPassword = null;
        observeConnection(userRepository.connectUserWithFacebookAccount(token, resetDevices));
    }

    public void connectUserWithGoogle(Intent data) {
        connectionType = ConnectionType.GOOGLE;
        pendingEmail = null;
        pendingPassword = null;
        // The flag is read before it is cleared, so only this attempt resets the devices.
        observeConnection(googleSignInHelper.connectUser(data, resetDevicesForGoogleConnection));
        resetDevicesForGoogleConnection = false;
    }

    /** Retries the last connection with the devices reset: Facebook and Google go back through their SDK. */
    public void disconnectUserFromOtherDevice(ConnectionType type) {
        // An email login is replayed at once with the pending credentials, hasValidatedCgu and
        // resetDevices both true; an external type is emitted instead, for the screen to restart
        // that SDK's flow.
        if (type == null) {
            connectUser(pendingEmail, pendingPassword, true, true);
        } else {
            // setValue dispatches synchronously on the main thread, so an active observer receives
            // the type and then the null; an inactive one only ever sees null.
            deviceLimitLiveData.setValue(type);
            deviceLimitLiveData.setValue(null);
        }
    }

    public void logOutOfFacebookIfConnected() {
        userRepository.disconnectUserFromFacebook();
    }

    public void restoreInAppPurchase() {
        final LiveData<ResourceBase<PurchaseOrderDto>> source = billingHelper.restorePurchase();
        // Null resources are skipped; a final one removes the source before being dispatched, so
        // nothing later from that source arrives.
        inAppPurchaseRestoration.addSource(source, resource -> {
            if (resource != null) {
                if (resource.isFinal()) {
                    inAppPurchaseRestoration.removeSource(source);
                }
                inAppPurchaseRestoration.setValue(new Event<>(resource));
            }
        });
    }

    public void setCurrentPurchaseOrder(PurchaseOrder purchaseOrder) {
        purchaseOrderRepository.setPurchaseOrder(purchaseOrder);
    }

    /** Called once an account is connected or created: it becomes the session's user. */
    public void setCurrentUser(User user) {
        // Facebook and Google attempts clear pendingEmail, so the stored credentials change only
        // after an email login or an account creation.
        if (pendingEmail != null) {
            email = pendingEmail;
            password = pendingPassword;
            userRepository.setUserEmail(pendingEmail);
            userRepository.setUserPassword(pendingPassword);
        }
        // Any confirmed connection marks the account as no longer anonymous.
        userRepository.setUserAnonymous(false);
        userRepository.setCurrentUser(user);
    }

    public void setResetDevicesForGoogleConnection(boolean value) {
        resetDevicesForGoogleConnection = value;
    }

    public void setShouldDisplayAccountCreation(boolean value) {
        shouldDisplayAccountCreation = value;
    }

    public boolean shouldDisplayAccountCreation() {
        return shouldDisplayAccountCreation;
    }

    public void submitUserData(int title, String lastName, String firstName, String email, String password,
                               boolean hasValidatedCgu, boolean hasAuthorizedWebsiteEmailing,
                               boolean hasAuthorizedPartnersEmailing, boolean isUserAuthenticated) {
        // As in connectUser, the form's email and password wait in the pending fields until
        // setCurrentUser.
        connectionType = null;
        pendingEmail = email;
        pendingPassword = password;
        AnalyticsHelper.INSTANCE.tagClickCreationUserAccount();
        final LiveData<ResourceBase<CreateAccountDto>> source = userRepository.createUserAccount(title, lastName, firstName,
                email, password, hasValidatedCgu, hasAuthorizedWebsiteEmailing, hasAuthorizedPartnersEmailing);
        formSubmission.addSource(source, resource -> {
            if (resource != null) {
                if (resource.isFinal()) {
                    formSubmission.removeSource(source);
                }
                formSubmission.setValue(new Event<>(resource));
            }
        });
    }

    public void submitUserResetEmail(String email) {
        final LiveData<ResourceBase<String>> source = userRepository.resetUserPassword(email);
        resetEmailLiveData.addSource(source, resource -> {
            // Unlike the other relays, a null resource is forwarded too, and the source is removed
            // only on a final one.
            if (resource != null && resource.isFinal()) {
                resetEmailLiveData.removeSource(source);
            }
            resetEmailLiveData.setValue(resource);
        });
    }

    public void tagFacebookConnection() {
        AnalyticsHelper.INSTANCE.tagFacebookConnection();
    }

    public void tagGoogleConnection() {
        AnalyticsHelper.INSTANCE.tagGoogleConnection();
    }

    public void tagPasswordForgotten() {
        AnalyticsHelper.INSTANCE.tagPasswordForgotten();
    }

    private void observeConnection(final LiveData<ResourceBase<ConnectionDto>> source) {
        // Only email attempts are tagged here, including replays from
        // disconnectUserFromOtherDevice; Facebook and Google use their own tag methods.
        if (connectionType == null) {
            AnalyticsHelper.INSTANCE.tagRegularConnection();
        }
        // Each call adds a fresh source, so an earlier attempt still pending keeps emitting into
        // the same mediator until it reaches a final resource.
        userConnection.addSource(source, resource -> {
            if (resource != null) {
                if (resource.isFinal()) {
                    userConnection.removeSource(source);
                }
                userConnection.setValue(new Event<>(resource));
            }
        });
    }
}
