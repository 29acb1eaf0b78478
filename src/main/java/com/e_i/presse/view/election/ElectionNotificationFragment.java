/*
 * Shows the towns the user is subscribed to for election notifications, lets the user remove one,
 * and only lets them add a town after checking notification permission and consent. onCreateView
 * binds the views and creates the adapter. onActivityCreated then gets the view model and observes
 * two streams: the subscription list, which is handed to the adapter, and the election
 * configuration, which drives the loading view and either sets the toolbar title or sends the user
 * back. The observers use loadingView, toolbar and the adapter, so onCreateView must have bound
 * them first. Add-town clicks go through the permission checks to the host listener, and delete
 * clicks from the adapter go to the view model.
 */
package com.e_i.presse.view.election;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;
import com.e_i.presse.view.common.MessageDialog;
import com.e_i.presse.view.utils.NavigationUtils;

import java.util.List;

public class ElectionNotificationFragment extends FragmentBase<ElectionNotificationFragment.Listener> implements View.OnClickListener, CustomToolbar.Listener, ElectionSubscriptionAdapter.Listener {

    /**
     * Only the add-town callback is declared here; userHasClickedOnBackButton, which this fragment
     * also calls, comes from the base listener interface.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnAddNewTown();
    }

    private LoadingView loadingView;
    private CustomToolbar toolbar;
    private CustomTextView addTownButton;
    private RecyclerView townRecyclerView;
    private ElectionSubscriptionAdapter electionSubscriptionAdapter;
    private ElectionNotificationFragmentViewModel viewModel;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_notification_list_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    /**
     * Detaches this fragment from the button and the toolbar, and drops the view references so the
     * fragment does not keep the destroyed view hierarchy; the later null checks on
     * townRecyclerView depend on this.
     */
    @Override
    public void onDestroyView() {
        addTownButton.setOnClickListener(null);
        toolbar.setListener(null);
        toolbar = null;
        addTownButton = null;
        townRecyclerView = null;
        electionSubscriptionAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnRightButton() {
        // Nothing to do
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Guarded because the toolbar callback can arrive after onDestroyView has cleared the list
        // reference.
        if (townRecyclerView != null) {
            townRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        if(listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory takes both repositories from the application; ViewModelProvider returns the
        // instance already stored for this fragment when one exists, so the factory only runs on
        // first creation.
        ElectionNotificationFragmentViewModel.Factory factory = new ElectionNotificationFragmentViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(ElectionNotificationFragmentViewModel.class);
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and never touch the view fields cleared in onDestroyView.
        if (getViewLifecycleOwner() != null) {
            viewModel.getSubscribedTowns().observe(getViewLifecycleOwner(), new Observer<List<ElectionSubscription>>() {
                @Override
                public void onChanged(@Nullable List<ElectionSubscription> electionSubscriptionList) {
                    // A null list is ignored, so the adapter keeps showing its previous contents.
                    if(electionSubscriptionList != null) {
                        electionSubscriptionAdapter.submitList(electionSubscriptionList);
                    }
                }
            });

            viewModel.getElectionConfiguration().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ElectionConfiguration>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ElectionConfiguration> electionConfigurationResource) {
                    // Any non-final state shows the loading view. For example, a loading emission
                    // shows the spinner; a later final success hides it and sets the title; a
                    // final failure hides it and leaves the screen.
                    if(electionConfigurationResource != null && electionConfigurationResource.isFinal()) {
                        loadingView.setVisibility(View.GONE);
                        // A final result that failed, or that succeeded without data, closes the
                        // screen through the host listener.
                        if(electionConfigurationResource.isSuccess()
                                && electionConfigurationResource.getData() != null) {
                            ElectionConfiguration electionConfiguration = electionConfigurationResource.getData();
                            toolbar.setLabelText(electionConfiguration.getSettingsTitle());
                            // This runs on every final successful value the observer receives,
                            // including the last value LiveData delivers again to a new observer
                            // after the view is recreated.
                            AnalyticsHelper.INSTANCE.tagElectionSettingsScreen(electionConfiguration.getKey());
                        } else {
                            // No configuration, go back
                            listener.userHasClickedOnBackButton();
                        }
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The add-town button is the only view that registers this fragment as its click listener, so
     * any click here means "add a town"; nothing happens until a host listener is attached.
     */
    @Override
    public void onClick(View v) {
        // Only one click action
        if(listener != null) {
            checkRgpdAndNotificationAuthorisation();
        }
    }

    /**
     * Check if we have necessary authorisation to add a town and change notification preference
     */
    private void checkRgpdAndNotificationAuthorisation() {
        // The checks run in order: system notifications first, then consent, then the add. Without
        // a context the permission check is skipped. With no stored authorisation the consent
        // check is skipped. The consent dialog appears only when both OneSignal and Batch are
        // refused; if either one is authorised, adding proceeds.
        if(getContext() != null && !NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            // Notification are not authorised. Open system notification setting
            showSettingsDialog();
        } else if(SessionData.getUserAuthorisation() != null
                && !SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised()
                && !SessionData.getUserAuthorisation().isBatchAuthorised()) {
            // No notification consent, open CMP
            showCMPDialog();
        } else {
            // Reached only when notifications are enabled or cannot be checked, and consent is
            // given or unknown.
            listener.userHasClickedOnAddNewTown();
        }
    }

    /**
     * The positive button grants both consents but does not go on to add a town, so the user has
     * to tap the add button again.
     */
    private void showCMPDialog() {
        // Both dialogs are shown only while the fragment has a view, and through the child
        // fragment manager.
        if(getView() != null) {
            MessageDialog messageDialog = MessageDialog.Companion.newInstance(getString(R.string.settings_notifications_no_CMP_title),
                    getString(R.string.settings_notifications_no_CMP_message),
                    getString(R.string.common_action_cancel), getString(R.string.common_action_approve),
                    new MessageDialog.Listener() {
                        @Override
                        public void handlePositiveButtonClickActions() {
                            // Set One signal and Batch consent to true
                            DidomiHelper.INSTANCE.setOneSignalConsent();
                            DidomiHelper.INSTANCE.setBatchConsent();
                        }
                    });
            messageDialog.show(getChildFragmentManager(), "rgpd");
        }
    }

    /**
     * The title is a format string filled with the application name. The positive button, labelled
     * with the settings string, opens the system notification settings for this app's context.
     */
    private void showSettingsDialog() {
        if(getView() != null) {
            MessageDialog messageDialog = MessageDialog.Companion.newInstance(String.format(getString(R.string.settings_notifications_no_notification_title), getString(R.string.app_name)),
                    getString(R.string.settings_notifications_no_notification_message),
                    getString(R.string.common_action_cancel), getString(R.string.settings_label_title),
                    new MessageDialog.Listener() {
                        @Override
                        public void handlePositiveButtonClickActions() {
                            // Open notification setting screen
                            NavigationUtils.openSystemNotificationSettings(getContext());
                        }
                    });
            messageDialog.show(getChildFragmentManager(), "settings");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are bound only when the base class returns a root; with a null root every field
        // stays null.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if(root != null) {
            loadingView = root.findViewById(R.id.loading_view);
            addTownButton = root.findViewById(R.id.add_city_button);
            addTownButton.setOnClickListener(this);
            toolbar = root.findViewById(R.id.toolbar);
            // This generic title is replaced by the configuration's settings title once the
            // configuration has loaded.
            toolbar.setLabelText(getString(R.string.settings_label_electionnotification));
            toolbar.setListener(this);
            // The adapter calls back into this fragment for deletes through
            // userHasClickedOnDeleteCitySelected.
            electionSubscriptionAdapter = new ElectionSubscriptionAdapter(this);
            townRecyclerView = root.findViewById(R.id.city_recyclerview);
            townRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            townRecyclerView.setAdapter(electionSubscriptionAdapter);
            townRecyclerView.setNestedScrollingEnabled(false);
        }
        return root;
    }

    /**
     * The position comes from the adapter. The view model checks that it is in range, so an
     * out-of-date position that falls outside the list does nothing.
     */
    @Override
    public void userHasClickedOnDeleteCitySelected(int position) {
        if(viewModel != null) {
            viewModel.removeAndUnsubscribeTown(position);
        }
    }
}
