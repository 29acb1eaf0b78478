package com.e_i.presse.view.connection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ConnectionType;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.webservice.purchase.PurchaseOrderDto;
import com.e_i.presse.webservice.user.accountcreation.CreateAccountDto;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Un fragment permettant à l'utilisateur de se connecter ou de créer un compte utilisateur.
 */
public class ConnectionFragment extends FragmentBase<ConnectionFragment.Listener> implements View.OnClickListener, CguFragment.CguFragmentListener,
        CustomToolbar.Listener {


    // *********************************************************************************************
    // ATTRIBUTES
    // *********************************************************************************************

    /** Code de résultat utilisé pour démarrer l'authentification via Google */
    private final static int RC_SIGN_IN = 2;

    /** Les propriétés de suivi transmises lors du tag de l'écran de connexion */
    public HashMap<String,String> trackingProperties = null;

    /** Le view modèle associé à cette vue. */
    private ConnectionFragmentViewModel viewModel;

    /** Indique si ce fragment est créé suite à une navigation depuis la liseuse */
    public boolean fromInAppAccountCreationScreen = false;

    /** Indique si ce fragment est créé dans le cadre d'une restauration d'achat */
    public boolean fromRestorationPurchaseProcess = false;

    // Views

    /** Le view englobant la vue de connexion */
    private View connectionView;

    /** La vue de connexion */
    private CardView connectionCardView;

    /** Le view permettant à l'utilisateur de saisir son email dans le cadre de la connexion. */
    private TextInputLayout connectionEmailInputLayout;

    /** Le view permettant à l'utilisateur de saisir son email dans le cadre de la connexion. */
    private TextInputEditText connectionEmailEditText;

    /** Le view permettant à l'utilisateur de saisir son mot de passe dans le cadre de la connexion. */
    private TextInputLayout connectionPasswordInputLayout;

    /** Le view permettant à l'utilisateur de saisir son mot de passe dans le cadre de la connexion. */
    private TextInputEditText connectionPasswordEditText;

    /** Le bouton de demande de remise de mot de passe. */
    private CustomTextView lostPassword;

    /** Le bouton de connexion à un compte. */
    private CardView connectButton;

    /** Le groupe permettant la gestion des différentes vues de connexion. */
    private Group connectionGroup;

    /** Le bouton de la part de facebook permettant de se connecter. */
    private LoginButton facebookLoginButton;

    /** Le bouton de connexion via Google */
    private SignInButton signInButton;

    /** Le séparateur entre les informations de connexion et les connexions externes */
    private View separatorView;

    /** Le view englobant la vue de création */
    private View accountCreationView;

    /** La vue de création d'un compte */
    private CardView accountCreationCardView;

    /** Le view permettant de saisir le nom de famille de l'utilisateur. */
    private TextInputLayout nameInputLayout;

    /** Le view permettant de saisir le nom de famille de l'utilisateur. */
    private TextInputEditText nameEditText;

    /** Le view permettant de saisir le prénom de l'utilisateur. */
    private TextInputLayout firstNameInputLayout;

    /** Le view permettant de saisir le prénom de l'utilisateur. */
    private TextInputEditText firstNameEditText;

    /** Le view permettant de saisir l'email dans le cadre de la création d'un compte. */
    private TextInputLayout accountCreationEmailInputLayout;

    /** Le view permettant de saisir l'email dans le cadre de la création d'un compte. */
    private TextInputEditText accountCreationEmailEditText;

    /** Le view permettant de saisir le mot de passe dans le cadre de la création d'un compte. */
    private TextInputLayout accountCreationPasswordInputLayout;

    /** Le view permettant de saisir le mot de passe dans le cadre de la création d'un compte. */
    private TextInputEditText accountCreationPasswordEditText;

    /** La checkbox permettant de souhaiter être tenu informé par email. */
    private CheckBox emailingAuthorizationCheckbox;

    /** La checkbox permettant de souhaiter être tenu informé par email au sujet des offres promotionnelles. */
    private CheckBox partnersEmailingAuthorizationCheckbox;

    /** La checkbox permettant d'accepter les CGU. */
    private CheckBox cguCheckBox;

    /** Le view affichant le lien vers les CGU. */
    private CustomTextView cguTextView;

    /** Le view permettant de valider la création d'un compte */
    private CardView createAccountButton;

    /** Le groupe permettant la gestion des différentes vues de création d'un compte. */
    private Group accountCreationGroup;

    /** La barre de traitement asynchrone en cours */
    private View loadingView;

    @SuppressWarnings("FieldCanBeLocal")
    private ScrollView scrollView;

    /** Le toast affiché à l'utilisateur lorsque des données invalides sont saisies */
    private Toast errorToast;

    // Section

    /** Les boutons radio pour choisir entre la connexion et la création d'un compte. */
    private RadioGroup connectionRadioGroup;
    private RadioButton connectionRadioButton;

    /** Les boutons radio pour choisir entre la connexion et la création d'un compte. */
    private RadioGroup createAccountRadioGroup;
    private RadioButton createAccountRadioButton;

    /** Les boutons radio pour choisir le genre de l'utilisateur */
    private RadioButton womenRadioButton;
    /**
     * One of the two title buttons must be checked to create an account; men maps to title code 1.
     */
    private RadioButton menRadioButton;

    /** La barre d'outils */
    private CustomToolbar toolbar;

    /** Valeur indiquant si les devices doivent être réinitialisés à la prochaine tentative de connexion */
    private boolean shouldResetDevices = false;

    // *********************************************************************************************
    // PUBLIC METHODS
    // *********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_connection_layout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory receives fromInAppAccountCreationScreen, so that flag must be set before
        // onActivityCreated. ViewModelProvider returns the existing view model for this owner
        // without calling the factory again, so a later change of the flag is not seen.
        final ConnectionFragmentViewModel.Factory factory = new ConnectionFragmentViewModel.Factory(BaseApplication.getApplication(), fromInAppAccountCreationScreen);
        viewModel = new ViewModelProvider(this, factory).get(ConnectionFragmentViewModel.class);

        // Section affichée
        showDesiredOption(viewModel.shouldDisplayAccountCreation());

        // Section courriel
        if (getViewLifecycleOwner() != null) {
            // The observers are bound to the view lifecycle. They stop when the view is destroyed
            // and are added again with the next view.
            viewModel.getUserEmail().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable final String email) {

                    // Only a non-empty email fills the field. A null or empty value leaves
                    // whatever the user typed.
                    if (!StringUtils.isEmpty(email) && connectionEmailEditText != null) {

                        // Ne renseigner l'email que pour un compte réel, hors restauration d'achat
                        if (!fromRestorationPurchaseProcess && viewModel.isRealAccount()) {
                            connectionEmailEditText.setText(email);
                        }
                    }
                }
            });

            // Section mot de passe
            viewModel.getUserPassword().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable final String password) {

                    if (connectionPasswordEditText != null) {

                        // Ne renseigner le mot de passe que pour un compte réel, hors restauration d'achat
                        if (!fromRestorationPurchaseProcess && viewModel.isRealAccount()) {
                            // A null password clears the field, but only for a real account
                            // outside the restoration process.
                            connectionPasswordEditText.setText(password != null ? password : "");
                        }
                    }
                }
            });

            // Section connexion
            viewModel.getUserConnection().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<ConnectionDto>>>() {
                @Override
                public void onChanged(@Nullable final Event<ResourceBase<ConnectionDto>> connectionDtoResourceEvent) {

                    if (connectionDtoResourceEvent != null) {

                        // peekContent reads the resource without consuming the event. The loader
                        // is therefore hidden even when the event was already handled, for
                        // instance when a new view observes the same LiveData again.
                        final ResourceBase<ConnectionDto> connection = connectionDtoResourceEvent.peekContent();

                        if (connection != null && connection.isFinal()) {

                            loadingView.setVisibility(View.GONE);

                            // getContentIfNotHandled returns the resource only once. The
                            // navigation and dialogs below do not replay when the view is
                            // recreated.
                            final ResourceBase<ConnectionDto> resource = connectionDtoResourceEvent.getContentIfNotHandled();

                            if (resource != null) {

                                if (resource.isSuccess()) {

                                    // Connexion réussie
                                    final ConnectionDto connectionDto = resource.getData();

                                    if (connectionDto != null) {

                                        // Anonymous accounts skip the terms check, user
                                        // registration and purchase restoration, and go straight
                                        // to the listener.
                                        if (connectionDto.isAnonymous()) {

                                            // Connexion anonyme
                                            if (listener != null) {
                                                listener.userHasSuccessfullyAuthenticated();
                                            }

                                        } else if (!connectionDto.getHasValidatedCgu()) {
                                            // Afficher l'écran de consultation des CGU
                                            showCgu(true);
                                        } else {

                                            // Reached only when the account has validated the
                                            // terms. Otherwise showCgu(true) opens them in
                                            // validation mode, and userHasValidatedCgu retries the
                                            // connection with hasValidatedCgu set to true.
                                            viewModel.setCurrentUser(connectionDto.getUser());

                                            // tag AppsFlyer
                                            AppsFlyerAnalyticsHelper.INSTANCE.logAccountLogin(getContext());

                                            // When restoration is requested, the in-app entry
                                            // restores at once with the loader shown. Other entry
                                            // points ask first through
                                            // showInAppPurchaseAssociationDialog. In both cases
                                            // the listener is told only after restoration ends or
                                            // is declined.
                                            if (connectionDto.getShouldRestoreInAppPurchase()) {
                                                if (viewModel.isFromInAppScreen()) {
                                                    if (loadingView != null) {
                                                        loadingView.setVisibility(View.VISIBLE);
                                                    }
                                                    if (viewModel != null) {
                                                        viewModel.restoreInAppPurchase();
                                                    }
                                                } else {
                                                    showInAppPurchaseAssociationDialog();
                                                }
                                            } else if (listener != null) {
                                                listener.userHasSuccessfullyAuthenticated();
                                            }
                                        }

                                    } else {
                                        // A success without a DTO only hides the loader. No
                                        // message is shown and the user stays on this screen.
                                        loadingView.setVisibility(View.GONE);
                                    }

                                } else {

                                    if (resource instanceof ResourceError) {

                                        final ResourceError resourceError = (ResourceError) resource;

                                        final int code = resourceError.returnCode;
                                        // Return codes 521 and 524 empty the password field before
                                        // the message is shown. The email stays filled.
                                        if (code == 521 || code == 524) {

                                            // Vider le champ du mot de passe
                                            if (connectionPasswordEditText.getText() != null) {
                                                connectionPasswordEditText.getText().clear();
                                            }
                                        }

                                        // Déconnecter de facebook
                                        viewModel.logOutOfFacebookIfConnected();

                                        // Afficher le message
                                        final String message = resourceError.message;

                                        // 526 is the code this screen treats as the device limit.
                                        // It opens the reset dialog instead of showing the server
                                        // message.
                                        if (resourceError.returnCode == 526) {

                                            // Afficher la popup de réinitialisation
                                            AnalyticsHelper.INSTANCE.tagDisplayOfDeviceLimitDialog(viewModel.getConnectionType());
                                            showDeviceLimitDialog();

                                        } else {
                                            // An empty or null server message falls back to the
                                            // generic connection error text.
                                            showMessageDialog(StringUtils.isEmpty(message) ? getString(R.string.common_error_connection) : message);
                                        }

                                    } else {
                                        showMessageDialog(getString(R.string.common_error_connection));
                                    }
                                }
                            }
                        }
                    }
                }
            });

            viewModel.getInAppPurchaseRestoration().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<PurchaseOrderDto>>>() {
                @Override
                public void onChanged(@Nullable final Event<ResourceBase<PurchaseOrderDto>> event) {

                    if (event != null) {

                        final ResourceBase<PurchaseOrderDto> resource = event.peekContent();

                        // Any state other than loading ends the restoration. Only a success
                        // reaches the listener; a failure leaves the user here with a snackbar.
                        if (resource != null && !resource.isLoading()) {

                            loadingView.setVisibility(View.GONE);

                            final ResourceBase<PurchaseOrderDto> resourceFinal = event.getContentIfNotHandled();

                            if (resourceFinal != null) {

                                if (resourceFinal.isSuccess()) {

                                    if (listener != null) {
                                        listener.userHasSuccessfullyAuthenticated();
                                    }

                                } else {
                                    showSnackbar(getView(), getString(R.string.common_error_unknow), Snackbar.LENGTH_LONG);
                                }
                            }
                        }
                    }
                }
            });

            viewModel.getResetEmailLiveData().observe(getViewLifecycleOwner(), new Observer<ResourceBase<String>>() {
                @Override
                public void onChanged(@Nullable final ResourceBase<String> resource) {

                    // This stream is not wrapped in an Event, so every delivery of a final
                    // resource shows a snackbar.
                    if (resource != null && resource.isFinal()) {

                        if (resource.isSuccess()) {

                            showSnackbar(getView(), getString(R.string.account_message_resetpwdsuccess), Snackbar.LENGTH_SHORT);

                        } else {
                            showSnackbar(getView(), getString(R.string.common_error_unknow), Snackbar.LENGTH_LONG);
                        }
                    }
                }
            });

            // Initialiser le bouton de connexion via Facebook
            if (facebookLoginButton != null &&
                    ApplicationData.shouldExternalSignInBeDisplayed() && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isFacebookAuthorised()) {
                // The Facebook callback is registered here only when external sign-in is shown and
                // Facebook is authorised for the user. The device-limit retry registers it again
                // before clicking.
                connectUserWithFacebook();
            }

            viewModel.getDeviceLimitLiveData().observe(getViewLifecycleOwner(), new Observer<ConnectionType>() {
                @Override
                public void onChanged(ConnectionType connectionType) {
                    if (connectionType != null) {
                        // FACEBOOK sets the reset flag before the callback is registered and the
                        // button clicked, so the next onSuccess passes it to the view model and
                        // clears it. performClick also goes through onClick, which shows the
                        // loader and tags a Facebook connection.
                        switch (connectionType) {
                            case FACEBOOK: {
                                shouldResetDevices = true;
                                connectUserWithFacebook();
                                facebookLoginButton.performClick();
                                break;
                            }
                            case GOOGLE: {
                                // Google keeps its reset flag in the view model, because the
                                // result arrives through onActivityResult rather than through a
                                // callback held by this class.
                                viewModel.setResetDevicesForGoogleConnection(true);
                                launchGoogleConnection();
                                break;
                            }
                            default: {
                                // On tente de nouveau une connection classique
                                if (viewModel != null) {
                                    // Any other type retries the classic login with the email and
                                    // password stored in the view model. The terms count as
                                    // accepted and devices are reset.
                                    viewModel.connectUser(viewModel.getEmail(), viewModel.getPassword(), true, true);
                                }
                                break;
                            }
                        }
                    }
                }
            });

            viewModel.getFormSubmission().observe(getViewLifecycleOwner(), new Observer<Event<ResourceBase<CreateAccountDto>>>() {
                @Override
                public void onChanged(@Nullable final Event<ResourceBase<CreateAccountDto>> resourceEvent) {

                    if (resourceEvent != null && resourceEvent.peekContent().isFinal()) {

                        loadingView.setVisibility(View.GONE);

                        final ResourceBase<CreateAccountDto> resource = resourceEvent.getContentIfNotHandled();

                        if (resource != null) {

                            // A success without data is handled as a failure. No-data and network
                            // errors get fixed texts. Any other failure is cast to ResourceError
                            // and its message is shown as is.
                            if (!resource.isSuccess() || resource.getData() == null) {

                                if (resource.isNoData()) {
                                    showDialog(getString(R.string.common_error_data));
                                } else if (resource.isNetworkError()) {
                                    showDialog(getString(R.string.commun_error_connexion));
                                } else {
                                    final ResourceError resourceError = (ResourceError) resource;
                                    showDialog(resourceError.message);
                                }

                            } else {

                                // Enregistrer l'utilisateur
                                viewModel.setCurrentUser(resource.getData().getUser());

                                // tag AppsFlyer
                                AppsFlyerAnalyticsHelper.INSTANCE.logAccountLogin(getContext());

                                // Same restoration rule as after a login. Without restoration, the
                                // success dialog is shown first and the listener is told only when
                                // it is confirmed.
                                if (resource.getData().getShouldRestoreInAppPurchase()) {
                                    if (viewModel.isFromInAppScreen()) {
                                        if (loadingView != null) {
                                            loadingView.setVisibility(View.VISIBLE);
                                        }
                                        if (viewModel != null) {
                                            viewModel.restoreInAppPurchase();
                                        }
                                    } else {
                                        showInAppPurchaseAssociationDialog();
                                    }
                                } else {
                                    formSubmissionSucceeded();
                                }
                            }
                        }
                    }
                }
            });
        }

        // tag de l'écran de connexion
        AnalyticsHelper.INSTANCE.tagConnectionScreen(trackingProperties);
        // The tracking properties are sent once and then dropped, so a later onActivityCreated
        // tags the screen without them.
        trackingProperties = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The Google result is handled only for RC_SIGN_IN and only when data is present. A result
        // without data is ignored here.
        if (requestCode == RC_SIGN_IN && data != null) {
            viewModel.connectUserWithGoogle(data);
        }
        // Every result is also passed to the Facebook callback manager, which handles only its own
        // request codes. setFragment(this) routes the login button's result to this method.
        viewModel.getCallbackManager().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.connection_view:
            case R.id.connection_radiobutton:
                // The group is cleared before the test, and showDesiredOption then sets both radio
                // buttons itself. The choice is stored in the view model, so onActivityCreated
                // shows the same section after recreation.
                connectionRadioGroup.clearCheck();
                if (!connectionRadioButton.isChecked()) {
                    viewModel.setShouldDisplayAccountCreation(false);
                    showDesiredOption(false);
                }
                break;

            case R.id.account_creation_view:
            case R.id.account_creation_radiobutton:
                createAccountRadioGroup.clearCheck();
                if (!createAccountRadioButton.isChecked()) {
                    viewModel.setShouldDisplayAccountCreation(true);
                    showDesiredOption(true);
                }
                break;

            case R.id.connection_button:
                // Essayer de se connecter
                launchUserConnection(false);
                break;

            case R.id.forgotten_password_button:

                // Dismissing the dialog does nothing. A validated email is sent to the view model,
                // and the outcome appears as a snackbar through getResetEmailLiveData.
                final LostPasswordDialog dialog = LostPasswordDialog.newInstance(new LostPasswordDialog.LostPasswordDialogListener() {
                    @Override
                    public void userHasDismissedDialog(final DialogFragmentBase dialogFragment) {
                    }

                    @Override
                    public void userHasValidateLostEmail(final String email) {
                        if (viewModel != null) {
                            viewModel.submitUserResetEmail(email);
                        }
                    }
                });
                dialog.show(getChildFragmentManager(), "change_password_with_email");
                // The tag is sent when the dialog opens, whether or not an email is submitted.
                viewModel.tagPasswordForgotten();
                break;

            case R.id.cgu_textview:
                // Afficher les CGU
                showCgu(false);
                break;

            case R.id.create_account_button:
                // Enregistrer le compte
                handleSubmissionClick();
                break;

            case R.id.facebook_login_button:
                // The Facebook login itself is started by LoginButton; this branch only shows the
                // loader and tags. The callback hides the loader on cancel, on error or when the
                // token is empty.
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                viewModel.tagFacebookConnection();
                break;

            case R.id.sign_in_button:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                viewModel.tagGoogleConnection();
                // A manual Google sign-in never resets devices. Only the device-limit retry sets
                // this flag to true, and this line stops that value from carrying over.
                viewModel.setResetDevicesForGoogleConnection(false);
                launchGoogleConnection();
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates getFragmentLayout(). If it returns null, nothing is set up and every
        // view field stays null.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            // Initialiser la barre d'outils
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setListener(this);
            toolbar.setLabelText(getString(R.string.account_label_title));

            // Section connexion

            // Initialiser la vue
            connectionCardView = view.findViewById(R.id.connection_cardview);

            // Initialiser les boutons radio
            connectionView = view.findViewById(R.id.connection_view);
            connectionView.setOnClickListener(this);
            connectionRadioGroup = view.findViewById(R.id.connection_radiogroup);
            connectionRadioButton = view.findViewById(R.id.connection_radiobutton);
            connectionRadioButton.setOnClickListener(this);

            // Initialiser le view d'email
            connectionEmailInputLayout = view.findViewById(R.id.email_inputlayout);
            // Désactiver les actions "copier coller"
            connectionEmailEditText = view.findViewById(R.id.email_edittext);
            // Copy and paste are disabled on every input of both forms.
            TextExtensionsKt._disableCopyAndPaste(connectionEmailEditText);

            // Initialiser le view de mot de passe
            connectionPasswordInputLayout = view.findViewById(R.id.password_inputlayout);
            // Désactiver les actions "copier coller"
            connectionPasswordEditText = view.findViewById(R.id.password_edittext);
            TextExtensionsKt._disableCopyAndPaste(connectionPasswordEditText);

            // Initialiser le bouton de connexion
            connectButton = view.findViewById(R.id.connection_button);
            connectButton.setOnClickListener(this);

            // Initialiser le libellé de demande de remise de mot de passe
            lostPassword = view.findViewById(R.id.forgotten_password_button);
            lostPassword.setOnClickListener(this);

            // Initialiser le groupe de vues
            connectionGroup = view.findViewById(R.id.connection_group);

            // Initialiser les boutons de connexion via Facebook et Google
            facebookLoginButton = view.findViewById(R.id.facebook_login_button);
            facebookLoginButton.setLoginText(getString(R.string.account_facebook_button_title));
            facebookLoginButton.setLogoutText(getString(R.string.ident_action_deconnection));
            // Only the email permission is requested from Facebook.
            facebookLoginButton.setPermissions("email");
            // setFragment(this) makes the login result come back through this fragment's
            // onActivityResult.
            facebookLoginButton.setFragment(this);
            facebookLoginButton.setOnClickListener(this);
            signInButton = view.findViewById(R.id.sign_in_button);
            signInButton.setSize(SignInButton.SIZE_WIDE);
            signInButton.setOnClickListener(this);
            separatorView = view.findViewById(R.id.separator_view);


            // Section création d'un compte

            // Initialiser la vue
            accountCreationCardView = view.findViewById(R.id.account_creation_cardview);
            // The creation card starts with the unselected colour. showDesiredOption recolours
            // both cards afterwards.
            accountCreationCardView.setBackgroundColor(getResources().getColor(R.color.discreet));

            // Initialiser les boutons radio
            accountCreationView = view.findViewById(R.id.account_creation_view);
            accountCreationView.setOnClickListener(this);
            createAccountRadioGroup = view.findViewById(R.id.account_creation_radiogroup);
            createAccountRadioButton = view.findViewById(R.id.account_creation_radiobutton);
            createAccountRadioButton.setOnClickListener(this);
            womenRadioButton = view.findViewById(R.id.women_radiobutton);
            menRadioButton = view.findViewById(R.id.men_radiobutton);

            // Initialiser le view de saisie du nom de l'utilisateur
            nameInputLayout = view.findViewById(R.id.family_name_inputlayout);
            // Désactiver les actions "copier coller"
            nameEditText = view.findViewById(R.id.family_name_edittext);
            TextExtensionsKt._disableCopyAndPaste(nameEditText);

            // Initialiser le view de saisie du prénom de l'utilisateur
            firstNameInputLayout = view.findViewById(R.id.first_name_inputlayout);
            // Désactiver les actions "copier coller"
            firstNameEditText = view.findViewById(R.id.first_name_edittext);
            TextExtensionsKt._disableCopyAndPaste(firstNameEditText);

            // Initialiser le view de saisie de l'email
            accountCreationEmailInputLayout = view.findViewById(R.id.account_creation_email_inputlayout);
            // Désactiver les actions "copier coller"
            accountCreationEmailEditText = view.findViewById(R.id.account_creation_email_edittext);
            TextExtensionsKt._disableCopyAndPaste(accountCreationEmailEditText);

            // Initialiser le view de saisie du mot de passe
            accountCreationPasswordInputLayout = view.findViewById(R.id.account_creation_password_inputlayout);
            // Désactiver les actions "copier coller"
            accountCreationPasswordEditText = view.findViewById(R.id.account_creation_password_edittext);
            TextExtensionsKt._disableCopyAndPaste(accountCreationPasswordEditText);

            // Initialiser les checkbox
            emailingAuthorizationCheckbox = view.findViewById(R.id.information_checkbox);
            partnersEmailingAuthorizationCheckbox = view.findViewById(R.id.special_offer_checkbox);
            cguCheckBox = view.findViewById(R.id.cgu_checkbox);

            // Initialiser le view contenant le lien vers les CGU
            cguTextView = view.findViewById(R.id.cgu_textview);
            TextExtensionsKt._underlineText(cguTextView);
            cguTextView.setOnClickListener(this);

            // Initialiser la vue soumettant les informations de création de compte
            createAccountButton = view.findViewById(R.id.create_account_button);
            createAccountButton.setOnClickListener(this);

            // Initialiser le groupe de vues pour la création de compte
            accountCreationGroup = view.findViewById(R.id.account_creation_group);

            if (ApplicationData.shouldDisplayGroupOptinNewslettersText()) {
                // Configurer les opt-in
                TextView informationTextView = view.findViewById(R.id.information_textview);
                TextView specialOfferTextView = view.findViewById(R.id.special_offer_textview);

                // LinkMovementMethod is required for the clickable span to receive touches.
                informationTextView.setMovementMethod(LinkMovementMethod.getInstance());
                specialOfferTextView.setMovementMethod(LinkMovementMethod.getInstance());

                String informationLabel = view.getContext().getString(R.string.account_label_newsletters_group);
                String informationActionText = view.getContext().getString(R.string.account_label_partners_group);
                String actionEndText = getString(R.string.account_label_ebra_group);

                // One span instance is attached to both opt-in texts, so both open the same
                // information dialog.
                ClickableSpan actionClick = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        showEBRAInfoDialog();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // super is not called, so ClickableSpan's default link colour and
                        // underline are not applied. The text is drawn in R.color.text.
                        ds.setColor(view.getResources().getColor(R.color.text));
                    }
                };

                TextExtensionsKt._setUnderlinedClickableTextAfterText(informationTextView, informationLabel, actionEndText, actionClick);
                TextExtensionsKt._setUnderlinedClickableTextAfterText(specialOfferTextView, informationActionText, actionEndText, actionClick);
            }


            // Initialiser l'indicateur des traitements asynchrones en cours
            loadingView = view.findViewById(R.id.loading_view);

            // View principale contenant tous les autres
            scrollView = view.findViewById(R.id.scrollview);
            // Hides the keyboard only on a move, not on a plain tap.
            scrollView.setOnTouchListener(new ScrollView.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {

                    // Cacher le clavier lorsqu'on scrolle
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.INSTANCE.hideKeyboard(view.getContext(), scrollView);
                    }
                    // Returning false leaves the touch to the ScrollView, so scrolling still
                    // works.
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Listeners are removed and all views released here. The view model, the public flags and
        // shouldResetDevices are kept.
        if (connectButton != null) {
            connectButton.setOnClickListener(null);
        }
        if (lostPassword != null) {
            lostPassword.setOnClickListener(null);
        }
        if (connectionRadioButton != null) {
            connectionRadioButton.setOnClickListener(null);
        }
        if (connectionView != null) {
            connectionView.setOnClickListener(null);
        }
        if (createAccountRadioButton != null) {
            createAccountRadioButton.setOnClickListener(null);
        }
        if (accountCreationView != null) {
            accountCreationView.setOnClickListener(null);
        }
        if (createAccountButton != null) {
            createAccountButton.setOnClickListener(null);
        }
        if (cguTextView != null) {
            cguTextView.setOnClickListener(null);
        }
        if (facebookLoginButton != null) {
            facebookLoginButton.setOnClickListener(null);
        }
        if (signInButton != null) {
            signInButton.setOnClickListener(null);
        }
        if (toolbar != null) {
            toolbar.setListener(null);
        }

        // Section connexion

        // Vue
        connectionView = null;
        connectionCardView = null;
        // Champs de saisie
        connectionEmailInputLayout = null;
        connectionEmailEditText = null;
        connectionPasswordInputLayout = null;
        connectionPasswordEditText = null;
        // Bouton de demande de remise de mot de passe
        lostPassword = null;
        // Bouton de connexion
        connectButton = null;
        // Groupe
        connectionGroup = null;
        // Facebook
        facebookLoginButton = null;
        signInButton = null;
        separatorView = null;

        // Création de compte

        // View
        accountCreationView = null;
        accountCreationCardView = null;
        // Champs de saisie
        nameInputLayout = null;
        nameEditText = null;
        firstNameInputLayout = null;
        firstNameEditText = null;
        accountCreationEmailInputLayout = null;
        accountCreationEmailEditText = null;
        accountCreationPasswordInputLayout = null;
        accountCreationPasswordEditText = null;
        // Checkbox
        emailingAuthorizationCheckbox = null;
        partnersEmailingAuthorizationCheckbox = null;
        cguCheckBox = null;
        // CGU
        cguTextView = null;
        // Bouton de création de compte
        createAccountButton = null;
        // Groupe
        accountCreationGroup = null;

        errorToast = null;
        connectionRadioGroup = null;
        connectionRadioButton = null;
        createAccountRadioGroup = null;
        createAccountRadioButton = null;
        womenRadioButton = null;
        menRadioButton = null;
        toolbar = null;
        loadingView = null;

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldSecureContentFragment() {
        return true;
    }

    /**
     * Afficher une boîte de dialogue
     *
     * @param message le message à afficher
     */
    public void showDialog(final String message) {
        // Dialog with the error title, used for account creation failures.
        final MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.common_label_error),
                message,
                getString(R.string.common_action_ok));
        dialog.show(getChildFragmentManager(), "errors");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userHasClickedOnRightButton() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userHasClickedOnToolbar() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userHasValidatedCgu() {
        // Nouvelle tentative de connexion
        launchUserConnection(true);
    }


    // *********************************************************************************************
    // INTERNAL METHODS
    // *********************************************************************************************

    //region Connexion

    /**
     * Connecter l'utilisateur via Facebook
     */
    private void connectUserWithFacebook() {

        // Each call registers a new callback on the button, using the view model's callback
        // manager.
        facebookLoginButton.registerCallback(viewModel.getCallbackManager(), new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // A result without a token only hides the loader; no error is shown.
                if (loginResult != null && !StringUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                    viewModel.connectUserWithFacebook(loginResult.getAccessToken().getToken(), shouldResetDevices);
                    // The reset flag is consumed by a single successful Facebook login, so later
                    // logins do not reset devices again.
                    shouldResetDevices = false;
                } else {
                    shouldResetDevices = false;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancel() {
                shouldResetDevices = false;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(FacebookException error) {

                // Enregistrer l'erreur
                LogHelper.INSTANCE.logCrash(error, "[Facebook] Erreur de connexion avec Facebook", LogHelper.LogLevel.WARNING);
                shouldResetDevices = false;

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                final MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.common_label_error),
                        getString(R.string.common_error_unknow),
                        getString(R.string.common_action_ok));
                dialog.show(getChildFragmentManager(), "facebook_connect_error");
            }
        });
    }

    /**
     * Lancer la connexion via Google
     */
    private void launchGoogleConnection() {
        // If the view model gives no intent, nothing is launched.
        final Intent connectionIntent = viewModel.getsignInIntent();
        if (connectionIntent != null) {
            startActivityForResult(connectionIntent, RC_SIGN_IN);
        }
    }

    /**
     * Essayer de connecter l'utilisateur
     *
     * @param hasValidatedCgu {@code true} si l'utilisateur a accepté les CGU, {@code false} sinon
     */
    private void launchUserConnection(final boolean hasValidatedCgu) {
        // Nothing is sent unless both fields pass validation. Errors are shown on the fields.
        if (validateConnectionInputs()) {

            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // Cacher le clavier
            ViewUtils.INSTANCE.hideKeyboard(getContext(), connectionPasswordEditText);
            ViewUtils.INSTANCE.hideKeyboard(getContext(), connectionEmailEditText);

            // Essayer de se connecter
            if (viewModel != null && connectionEmailEditText != null && connectionPasswordEditText != null) {
                // The third argument carries the terms acceptance. The last one is false here and
                // true only in the device-limit retry.
                viewModel.connectUser(connectionEmailEditText.getText().toString(), connectionPasswordEditText.getText().toString(), hasValidatedCgu, false);
            }
        }
    }

    /**
     * Afficher le lecteur des CGU
     *
     * @param mode {@code true} si les CGU doivent être en mode validation
     */
    private void showCgu(final Boolean mode) {
        // mode true opens the terms for validation after a login. false opens them for reading
        // from the link.
        if (listener != null) {
            listener.userWantsToReadCgu(mode, this);
        }
    }

    /**
     * Afficher une boîte de dialogue
     *
     * @param message le message à afficher
     */
    private void showMessageDialog(final String message) {
        // Same dialog as showDialog, but with the info title and its own tag.
        final MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.common_msg_info),
                message,
                getString(R.string.common_action_ok));
        dialog.show(getChildFragmentManager(), "connection_error");
    }

    /**
     * Afficher la boîte de dialogue d'information concernant le groupe EBRA
     */
    private void showEBRAInfoDialog() {
        final MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.account_label_group_description), getString(R.string.common_action_ok));
        dialog.show(getChildFragmentManager(), "info_EBRA");
    }

    /**
     * Indiquer si les données de connexion saisies par l'utilisateur sont correctes
     *
     * @return {@code true} si les données de connexion sont correctes, {@code false} sinon
     */
    private boolean validateConnectionInputs() {

        boolean areInputsValid;
        boolean emailIsValid = true;
        boolean passwordIsValid = true;

        // Email
        final String email = connectionEmailEditText.getText().toString();
        if (StringUtils.isEmpty(email)) {
            emailIsValid = false;
            connectionEmailInputLayout.setError(getResources().getString(R.string.account_error_no_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailIsValid = false;
            connectionEmailInputLayout.setError(getResources().getString(R.string.account_error_invalid_email));
        }
        // Disabling the error also removes one left over from an earlier attempt.
        connectionEmailInputLayout.setErrorEnabled(!emailIsValid);

        // Mot de passe
        if (StringUtils.isEmpty(connectionPasswordEditText.getText().toString())) {
            passwordIsValid = false;
            connectionPasswordInputLayout.setError(getResources().getString(R.string.account_error_no_password));
        }
        connectionPasswordInputLayout.setErrorEnabled(!passwordIsValid);

        // Both fields are checked before the results are combined, so an empty email and an empty
        // password show their errors together.
        areInputsValid = emailIsValid && passwordIsValid;

        return areInputsValid;
    }

    /**
     * Indiquer si les données de création d'un compte saisies par l'utilisateur sont correctes
     *
     * @return {@code true} si les données de création du compte sont correctes, {@code false} sinon
     */
    private boolean validateCreationInputs() {

        boolean areInputsValid;
        boolean nameIsValid = true;
        boolean firstNameIsValid = true;
        boolean emailIsValid = true;
        boolean passwordIsValid = true;
        boolean cguAreValid = true;
        // fieldWithErrorCount only records whether focus has been given. Focus goes to the first
        // invalid item in the order name, first name, email, password, terms.
        int fieldWithErrorCount = 0;

        final StringBuilder errorMessageBuilder = new StringBuilder();

        // Titre
        if (!menRadioButton.isChecked() && !womenRadioButton.isChecked()) {
            if (errorToast != null) {
                // The previous toast is cancelled so the new one replaces it instead of queueing
                // behind it.
                errorToast.cancel();
            }
            // A missing title gets no field error and no focus. It only goes into the toast.
            errorMessageBuilder.append(getString(R.string.account_error_no_title));
        }

        // Nom de l'utilisateur
        if (StringUtils.isEmpty(nameEditText.getText().toString())) {
            nameIsValid = false;
            nameInputLayout.setError(getString(R.string.account_error_no_name));
            // The name is checked first, so it always takes focus when empty.
            nameInputLayout.requestFocus();
            fieldWithErrorCount++;
        }
        nameInputLayout.setErrorEnabled(!nameIsValid);

        // Prénom de l'utilisateur
        if (StringUtils.isEmpty(firstNameEditText.getText().toString())) {
            firstNameIsValid = false;
            firstNameInputLayout.setError(getString(R.string.account_error_no_firstname));
            if (fieldWithErrorCount == 0) {
                fieldWithErrorCount++;
                firstNameInputLayout.requestFocus();
            }
        }
        firstNameInputLayout.setErrorEnabled(!firstNameIsValid);

        // Email de création de compte
        final String email = accountCreationEmailEditText.getText().toString();
        if (StringUtils.isEmpty(email)) {
            emailIsValid = false;
            if (fieldWithErrorCount == 0) {
                fieldWithErrorCount++;
                accountCreationEmailInputLayout.requestFocus();
            }
            accountCreationEmailInputLayout.setError(getResources().getString(R.string.account_error_no_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailIsValid = false;
            if (fieldWithErrorCount == 0) {
                fieldWithErrorCount++;
                accountCreationEmailInputLayout.requestFocus();
            }
            accountCreationEmailInputLayout.setError(getResources().getString(R.string.account_error_invalid_email));
        }
        accountCreationEmailInputLayout.setErrorEnabled(!emailIsValid);

        // Mot de passe de création de compte
        if (StringUtils.isEmpty(accountCreationPasswordEditText.getText().toString())) {
            passwordIsValid = false;
            accountCreationPasswordInputLayout.setError(getResources().getString(R.string.account_error_no_password));
            if (fieldWithErrorCount == 0) {
                fieldWithErrorCount++;
                accountCreationPasswordInputLayout.requestFocus();
            }
        }
        accountCreationPasswordInputLayout.setErrorEnabled(!passwordIsValid);

        // Acceptation des CGU
        if (!cguCheckBox.isChecked()) {
            cguAreValid = false;
            // The checkbox takes focus only when no field took it before. The counter is not
            // raised because nothing is checked after it.
            if (fieldWithErrorCount == 0) {
                cguCheckBox.requestFocus();
            }
            if (errorToast != null) {
                errorToast.cancel();
            }
            if (!StringUtils.isEmpty(errorMessageBuilder.toString())) {
                // Title and terms messages are joined by a newline. With both missing, the toast
                // shows two lines; with one missing, just that line.
                errorMessageBuilder.append("\n");
            }
            errorMessageBuilder.append(getString(R.string.account_error_no_cgau));
        }

        // Notifier l'utilisateur d'éventuelles erreurs
        if (!StringUtils.isEmpty(errorMessageBuilder.toString())) {
            errorToast = Toast.makeText(getContext(), errorMessageBuilder.toString(), Toast.LENGTH_SHORT);
            errorToast.show();
        }

        // Validité de l'ensemble des saisies
        areInputsValid = nameIsValid && firstNameIsValid &&
                (menRadioButton.isChecked() || womenRadioButton.isChecked()) &&
                cguAreValid &&
                emailIsValid &&
                passwordIsValid;

        // Title validity is recomputed from the radio buttons, since no flag tracks it.
        return areInputsValid;
    }

    /**
     * Afficher la boîte de dialogue des associations d'achats effectués via la liseuse à un compte utilisateur
     */
    private void showInAppPurchaseAssociationDialog() {

        MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.common_msg_info),
                getString(R.string.inapp_message_shouldrestore),
                getString(R.string.common_action_cancel),
                getString(R.string.common_action_ok), new MessageDialog.Listener() {
                    @Override
                    public void handleNegativeButtonClickActions() {
                        // Cancel clears the pending purchase order and still reports a successful
                        // authentication. Only the restoration is skipped.
                        if(viewModel != null) {
                            viewModel.setCurrentPurchaseOrder(null);
                        }
                        if (listener != null) {
                            listener.userHasSuccessfullyAuthenticated();
                        }
                    }

                    @Override
                    public void handlePositiveButtonClickActions() {
                        // OK starts the restoration. Its observer hides the loader and notifies
                        // the listener on success.
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        if (viewModel != null){
                            viewModel.restoreInAppPurchase();
                        }
                    }
                });
        dialog.show(getChildFragmentManager(), "restore_inapp_purchase");
    }

    //endregion

    //region Création de compte

    /**
     * Valider la demande de l'utilisateur lors de l'enregistrement autonome d'un compte
     */
    private void handleSubmissionClick() {

        // When validation fails, nothing is sent and the loader stays hidden.
        if (validateCreationInputs()) {

            // Afficher la progression du traitement
            loadingView.setVisibility(View.VISIBLE);
            // The title code is 1 for men and 2 otherwise. Validation has already required one of
            // the two buttons to be checked.
            viewModel.submitUserData(menRadioButton.isChecked() ? 1 : 2,
                    nameEditText.getText().toString(),
                    firstNameEditText.getText().toString(),
                    accountCreationEmailEditText.getText().toString(),
                    accountCreationPasswordEditText.getText().toString(),
                    cguCheckBox.isChecked(),
                    emailingAuthorizationCheckbox.isChecked(),
                    partnersEmailingAuthorizationCheckbox.isChecked(),
                    isUserAuthenticated());
        }
    }

    /**
     * La saisie des données de création de compte a abouti à la création d'un compte utilisateur
     */
    private void formSubmissionSucceeded() {

        // tag AppsFlyer
        AppsFlyerAnalyticsHelper.INSTANCE.logAccountCreation(getContext());

        final MessageDialog dialog = MessageDialog.Companion.newInstance(getString(R.string.common_msg_info),
                getString(R.string.account_message_registrationsuccess),
                getString(R.string.common_action_ok), new MessageDialog.Listener() {
                    @Override
                    public void handlePositiveButtonClickActions() {

                        // The listener is told only once the user confirms the success dialog, and
                        // only when the view model still exists.
                        if (listener != null && viewModel != null) {

                            // The account creation tag is sent only for the in-app entry.
                            if (viewModel.isFromInAppScreen()) {
                                // tag de création de compte
                                AnalyticsHelper.INSTANCE.userHasSuccessfullyCreatedAnAccount();
                            }

                            // Notifier l'authentification réussie
                            listener.userHasSuccessfullyAuthenticated();
                        }
                    }
                });
        dialog.show(getChildFragmentManager(), "validate_creation");
    }

    //endregion

    //region Section

    /**
     * Afficher l'option souhaitée
     *
     * @param shouldCreateAccountBeDisplayed {@code true} si la création de compte doit être affichée, {@code false} si la connexion doit être affichée
     */
    private void showDesiredOption(final boolean shouldCreateAccountBeDisplayed) {

        // Désélectionner les boutons radio
        connectionRadioGroup.clearCheck();
        // Both groups are cleared and both buttons set explicitly, so exactly one of the two is
        // checked whatever state the groups were in.
        createAccountRadioGroup.clearCheck();
        // Passer outre le mécanisme d'origine du bouton radio
        connectionRadioButton.setChecked(!shouldCreateAccountBeDisplayed);
        createAccountRadioButton.setChecked(shouldCreateAccountBeDisplayed);

        final boolean shouldConnectionBeDisplayed = connectionRadioButton.isChecked();
        final boolean shouldAccountCreationBeDisplayed = createAccountRadioButton.isChecked();

        // Afficher la section de connexion
        connectionGroup.setVisibility(shouldConnectionBeDisplayed ? View.VISIBLE : View.GONE);
        // External sign-in buttons appear only in the connection section and when the application
        // allows them. Each one also depends on the user's authorisation, and a null authorisation
        // hides both.
        if (shouldConnectionBeDisplayed && ApplicationData.shouldExternalSignInBeDisplayed()) {
            signInButton.setVisibility(SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleSignInAuthorised() ? View.VISIBLE : View.GONE);
            facebookLoginButton.setVisibility(SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isFacebookAuthorised() ? View.VISIBLE : View.GONE);
            // The separator shows only when at least one external button is visible.
            separatorView.setVisibility(signInButton.getVisibility() == View.VISIBLE || facebookLoginButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            signInButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
        // The selected section uses background_alt and the other uses discreet.
        connectionCardView.setBackgroundColor(getResources().getColor(shouldConnectionBeDisplayed ? R.color.background_alt : R.color.discreet));

        // Afficher la section de création d'un compte
        accountCreationGroup.setVisibility(shouldAccountCreationBeDisplayed ? View.VISIBLE : View.GONE);
        accountCreationCardView.setBackgroundColor(getResources().getColor(shouldAccountCreationBeDisplayed ? R.color.background_alt : R.color.discreet));
    }

    //endregion

    /**
     * Affiche un Snackbar avec le message spécifié.
     *
     * @param view     la Vue utilisée pour la Snackbar.
     * @param message  le message à afficher.
     * @param duration la durée du message.
     */
    private void showSnackbar(final View view, final String message, final int duration) {
        Snackbar.make(view, message, duration).show();
    }

    private void showDeviceLimitDialog() {
        // DEVICE_LIMIT_MESSAGE has one %s, filled with the application name.
        String messageToShow = String.format(DEVICE_LIMIT_MESSAGE, getString(R.string.app_name));
        MessageDialog dialog = MessageDialog.Companion.newInstance(
                getString(R.string.device_limit_label_title),
                messageToShow,
                getString(R.string.common_action_cancel),
                getString(R.string.device_limit_button_accept),
                new MessageDialog.Listener() {
                    @Override
                    public void handlePositiveButtonClickActions() {

                        if (viewModel != null) {
                            // The reset is tagged and requested for the connection type that hit
                            // the limit.
                            ConnectionType connectionType = viewModel.getConnectionType();
                            AnalyticsHelper.INSTANCE.tagUserHasResetDevices(connectionType);
                            viewModel.disconnectUserFromOtherDevice(connectionType);
                        }
                    }
                });
        dialog.show(getChildFragmentManager(), "device_limit");
    }

    /**
     * The text must keep exactly one %s for String.format in showDeviceLimitDialog.
     */
    private final String DEVICE_LIMIT_MESSAGE = "Vous pouvez lire %s sur un nombre limité d’appareils. En continuant sur cet appareil, vos autres appareils seront déconnectés.";

    // *********************************************************************************************
    // INNER TYPES
    // *********************************************************************************************

    /**
     * Interface de callback de cette vue.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {

        /**
         * L'utilisateur souhaite lire les CGU
         *
         * @param mode     {@code true} s'il elles doivent être validées, {@code false} sinon
         * @param fragment le fragment source
         */
        void userWantsToReadCgu(final Boolean mode, final FragmentBase fragment);

        /**
         * L'utilisateur s'est connecté
         */
        void userHasSuccessfullyAuthenticated();
    }
}
