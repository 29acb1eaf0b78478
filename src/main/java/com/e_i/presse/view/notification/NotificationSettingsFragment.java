package com.e_i.presse.view.notification;

import com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment;

/**
 * The notification choice of the onboarding, from the settings: the choices are saved when the screen is left,
 * and the tab bar stays.
 */
public class NotificationSettingsFragment extends NotificationSelectionFragment {

    @Override
    public void onPause() {
        if (viewModel != null && notificationSettingsView != null) {
            save();
        }
        super.onPause();
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return false;
    }
}
