/*
 * Runs the onboarding screen where the user picks push-notification channels. A view model
 * supplies the custom channel list, the Batch channel list, the primary subscription and a load
 * state as LiveData, and the fragment feeds them into a NotificationSettingsView. A loading
 * overlay stays up until both the custom list and the primary model have arrived. Toggling the
 * main switch checks the system notification permission, asking for it on API 33 and above, and
 * checks consent for OneSignal or Batch, showing a dialog when either is missing. Tapping the
 * accept button saves the choices to OneSignal and Batch, marks onboarding as displayed and tells
 * the listener.
 */
package com.e_i.presse.view.onboarding.notification;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.notification.NotificationModelSelected;
import com.e_i.presse.view.notification.NotificationSettingsView;
import com.e_i.presse.view.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationSelectionFragment extends FragmentBase<NotificationSelectionFragment.Listener> implements View.OnClickListener, NotificationSettingsView.Listener
{
    /**
     * Passed to the screen analytics tag in onActivityCreated and then set to null, so a later
     * onActivityCreated on the same instance tags with null properties.
     */
    public HashMap<String, String>    trackingProperties;

    /**
     * Set to true once the custom channel list arrives non-null and never reset here. Together
     * with primaryNotificationModel it decides when handleLoadingView hides the overlay.
     */
    private boolean                     modelsHaveLoaded = false;
    protected NotificationSelectionViewModel  viewModel;
    protected NotificationSettingsView        notificationSettingsView;

    private View    loadingView;
    private CustomTextView      terminateButton;
    /**
     * Latest primary subscription model from the view model. save puts it first in the saved list,
     * the switch handlers change its selection flag, and onDestroyView clears it.
     */
    private NotificationModelSelected primaryNotificationModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        NotificationSelectionViewModel.Factory    factory = new NotificationSelectionViewModel.Factory(BaseApplication.getApplication());

        // The view model is scoped to this fragment, so the same instance survives configuration
        // changes and the observers below reattach to its existing data.
        viewModel = new ViewModelProvider(this, factory).get(NotificationSelectionViewModel.class);

        // Setup the notification choice list.
        viewModel.getNotificationModelList().observe(getViewLifecycleOwner(), list -> {

            // A null list is treated as a load failure and reported to the listener instead of
            // being shown.
            if (list != null)
            {
                notificationSettingsView.setCustomChannels(list);
                modelsHaveLoaded = true;
                handleLoadingView();
            }
            else
            {
                if (listener != null)
                    listener.getNotificationListHasFailed();
            }
        });

        // Setup the Batch channel list.
        viewModel.getBatchChannelList().observe(getViewLifecycleOwner(), countryList -> {
            if (countryList != null)
                notificationSettingsView.setBatchChannels(countryList);
        });

        // Setup the main notification switch.
        viewModel.getPrimaryNotificationSubscribed().observe(getViewLifecycleOwner(), primaryNotificationModel -> {

            if (primaryNotificationModel != null) {

                // The observer can fire when the view is gone; these checks keep
                // notificationSettingsView and getContext from being used while null below.
                if (getView() == null)
                    return;

                if(getContext() == null)
                    return;

                // The panel is expanded only when system notifications are on, authorisation data
                // exists with consent for both OneSignal and Batch, and the primary model is
                // selected. Otherwise its height is forced to 0, which collapses the channel list.
                if (NotificationManagerCompat.from(getContext()).areNotificationsEnabled() && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised() && SessionData.getUserAuthorisation().isBatchAuthorised() && primaryNotificationModel.isSelected()) {
                    notificationSettingsView.setMainIsSelected(true);
                    notificationSettingsView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    notificationSettingsView.setMainIsSelected(false);
                    notificationSettingsView.getLayoutParams().height = 0;
                }

                this.primaryNotificationModel = primaryNotificationModel;
                handleLoadingView();
            }
        });

        // Notify the listener when the initial load has failed.
        viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), itemListLoadingState -> {

            // Only a final, unsuccessful state triggers the failure callback; intermediate states
            // are ignored, and the list observer above can also call the same callback.
            if (itemListLoadingState != null && itemListLoadingState.isFinal()) {
                if (!itemListLoadingState.isSuccess()) {
                    if (listener != null)
                        listener.getNotificationListHasFailed();
                }
            }
        });

        AnalyticsHelper.INSTANCE.tagNotificationSettingsScreen(trackingProperties);
        trackingProperties = null;
    }

    /**
     * Both the list observer and the primary-model observer call this method, so whichever arrives
     * last hides the overlay, provided the view still exists.
     */
    private void handleLoadingView() {
        if (loadingView != null && modelsHaveLoaded) {
            if (primaryNotificationModel != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if (listener != null)
        {
            // The choices are saved before the onboarding flag is set and the listener is called.
            // Clicks are ignored while no listener is attached.
            if (view.getId() == R.id.accept_button)
            {
                save();

                SessionData.setOnBoardingHasBeenDisplayed(true);
                listener.userHasClickedOnTerminate();
            }
        }
    }

    @Override
    public int getFragmentLayout()
    {
        return R.layout.fragment_notification_selection;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View    rootView = super.onCreateView(inflater, container, savedInstanceState);

        loadingView = rootView.findViewById(R.id.loading_view);

        terminateButton = rootView.findViewById(R.id.accept_button);

        if (terminateButton != null)
            terminateButton.setOnClickListener(this);

        // Unlike the accept button, this view is used without a null check here and in
        // onDestroyView, so the layout must contain it.
        notificationSettingsView = rootView.findViewById(R.id.v_notification_settings);
        notificationSettingsView.setListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        if (terminateButton != null)
        {
            terminateButton.setOnClickListener(null);
            terminateButton = null;
        }

        // Listeners are detached and references dropped so the fragment, which can outlive its
        // view, does not hold the destroyed view hierarchy.
        notificationSettingsView.setListener(null);
        notificationSettingsView = null;

        this.primaryNotificationModel = null;

        loadingView = null;

        super.onDestroyView();
    }

    @Override
    public boolean shouldHideBottomNavigationBar()
    {
        return true;
    }

    /**
     * Save modified parameters.
     */
    public void save()
    {
        List<NotificationModel> customChannelList = new ArrayList<>();

        // Unless the main switch is on and a primary model exists, an empty list is still passed
        // to OneSignal and Batch below. Example: with the switch on, custom channels A and B
        // selected and Batch channel C selected, customChannelList becomes [primary, A, B] and the
        // Batch keys become [C].
        if (primaryNotificationModel != null && notificationSettingsView != null && notificationSettingsView.getMainIsSelected()) {
            customChannelList.add(primaryNotificationModel.getNotificationModel());

            List<NotificationModelSelected> selectedCustomModels = notificationSettingsView.getSelectedChannels().get(NotificationSettingsView.ChannelType.CUSTOM);
            if (selectedCustomModels != null) {
                for (NotificationModelSelected notificationModelSelected : selectedCustomModels)
                    customChannelList.add(notificationModelSelected.getNotificationModel());
            }

            List<String> batchChannelsKeys = new ArrayList<>();
            List<NotificationModelSelected> selectedBatchModels = notificationSettingsView.getSelectedChannels().get(NotificationSettingsView.ChannelType.BATCH);
            // registerBatchChannels runs only when the selection map has a BATCH entry, even if
            // that entry's list is empty.
            if (selectedBatchModels != null) {
                for (NotificationModelSelected notificationModelSelected : selectedBatchModels) {
                    batchChannelsKeys.add(notificationModelSelected.getNotificationModel().getKey());
                }

                BatchHelper.INSTANCE.registerBatchChannels(batchChannelsKeys, true);
            }
        }

        // Enregistrer les préférences de notifications choisies par l'utilisateur dans OneSignal.
        OneSignalHelper.INSTANCE.handleUserSubscription(customChannelList);

        // Enregistrer les préférences de notifications choisies par l'utilisateur dans la base de données REDAC
        BatchHelper.INSTANCE.registerRedacChannels(customChannelList, true);
    }

    /**
     * Called when the user toggles the main notification switch.
     * @param value value
     */
    @Override
    public void userHasToggledMainNotificationSwitch(boolean value) {
        // Switching off clears every item in the view model's list and the primary model, reports
        // authorisation as false and collapses the panel.
        if (!value) {
            deselectAll();

            BatchHelper.INSTANCE.registerPushNotificationAuthorization(false);
            notificationSettingsView.getLayoutParams().height = 0;

        } else if (primaryNotificationModel != null) {

            // A null context is treated as notifications enabled, which skips the permission path.
            if(getContext() == null || NotificationManagerCompat.from(getContext()).areNotificationsEnabled() ) {
                onSystemNotificationEnabled();
            } else {
                // The switch is turned off first so it shows the denied state while the prompt or
                // dialog is pending.
                if (notificationSettingsView != null) {
                    notificationSettingsView.setMainIsSelected(false);
                    BatchHelper.INSTANCE.registerPushNotificationAuthorization(false);
                }

                // Below API 33 there is no runtime notification permission, so the user can only
                // be sent to system settings. From 33 on, the permission is requested and the
                // switch is turned back on if it is granted.
                if(Build.VERSION.SDK_INT < 33) {
                    // disallow -> prompt
                    showSettingsDialog();
                } else {
                    BatchHelper.INSTANCE.requestSystemPermission(getContext(), hasPermission -> {
                        if(hasPermission) {
                            notificationSettingsView.setMainIsSelected(true);
                            onSystemNotificationEnabled();
                        } else {
                            showSettingsDialog();
                        }
                    });
                }
            }
        }
    }

    private void onSystemNotificationEnabled() {

        // Consent given for at least one provider: enable notifications.
        if(SessionData.getUserAuthorisation() == null || SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised() || SessionData.getUserAuthorisation().isBatchAuthorised()) {
            if(primaryNotificationModel != null) {
                primaryNotificationModel.setSelected(true);
                BatchHelper.INSTANCE.registerPushNotificationAuthorization(true);
                notificationSettingsView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            // User should update CMP consent
            // notifications = false
            if (notificationSettingsView != null) {
                notificationSettingsView.setMainIsSelected(false);
                BatchHelper.INSTANCE.registerPushNotificationAuthorization(false);
            }

            // show update consent dialog
            showCMPDialog();
        }
    }

    /**
     * Set all models not selected.
     */
    private void deselectAll() {
        if (viewModel != null) {
            // The items inside the LiveData's current value are changed in place without setting a
            // new value. The same list is then pushed back into the view so it shows them
            // unselected.
            List<NotificationModelSelected> customNotificationList = viewModel.getNotificationModelList().getValue();

            if (customNotificationList != null && !customNotificationList.isEmpty()) {
                for (NotificationModelSelected item : customNotificationList) {
                    item.setSelected(false);
                }

                if (notificationSettingsView != null) {
                    notificationSettingsView.setCustomChannels(customNotificationList);
                }
            }

            if (primaryNotificationModel != null)
                primaryNotificationModel.setSelected(false);
        }
    }

    /**
     * Show dialog asking the user to give consent to the notification providers.
     */
    private void showCMPDialog() {
        // The dialog is skipped when the fragment has no view, for example after onDestroyView.
        if (getView() == null) return;
        MessageDialog cmpDialog = MessageDialog.Companion.newInstance(
                getString(R.string.settings_notifications_no_CMP_title),
                getString(R.string.settings_notifications_no_CMP_message),
                getString(R.string.common_action_cancel),
                getString(R.string.common_action_approve),
                new MessageDialog.Listener() {
                    @Override
                    public void handlePositiveButtonClickActions() {
                        // Approving grants consent for both providers through Didomi; the main
                        // switch stays off and must be toggled again.
                        DidomiHelper.INSTANCE.setOneSignalConsent();
                        DidomiHelper.INSTANCE.setBatchConsent();
                    }
                }
        );
        cmpDialog.show(getChildFragmentManager(), "rgpd");
    }

    /**
     * Show dialog when system notifications are disabled
     */
    private void showSettingsDialog() {
        if (getView() == null) return;
        MessageDialog cmpDialog = MessageDialog.Companion.newInstance(
                String.format(getString(R.string.settings_notifications_no_notification_title), getString(R.string.app_name)),
                getString(R.string.settings_notifications_no_notification_message),
                getString(R.string.common_action_cancel),
                getString(R.string.settings_label_title),
                new MessageDialog.Listener() {
                    @Override
                    public void handlePositiveButtonClickActions() {
                        NavigationUtils.openSystemNotificationSettings(getContext());
                    }
                }
        );
        cmpDialog.show(getChildFragmentManager(), "settings");
    }

    /**
     * Need to implement the relative presse listener to receive callback.
     */
    public interface Listener extends FragmentBaseListener
    {
        /**
         * Called after save when the user taps the accept button.
         */
        void userHasClickedOnTerminate();

        /**
         * Called when the channel list arrives null or the initial load ends unsuccessfully; both
         * paths can call it for the same load.
         */
        void getNotificationListHasFailed();
    }
}
