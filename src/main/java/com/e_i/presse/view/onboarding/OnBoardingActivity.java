package com.e_i.presse.view.onboarding;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.onboarding.frontpages.FrontPageSelectionFragment;
import com.e_i.presse.view.onboarding.notification.NotificationSelectionFragment;

/**
 * First-launch steps: the front page choice, then the notification channels. The screen closes
 * once the channels are saved, or when they cannot be loaded.
 */
public class OnBoardingActivity extends ActivityBase
        implements FrontPageSelectionFragment.Listener, NotificationSelectionFragment.Listener {

    private static final String FRONT_PAGE_SELECTION_TAG = "front_page_selection";
    private static final String NOTIFICATION_SELECTION_TAG = "notification_selection";

    /** The onboarding on screen, if any. */
    private static OnBoardingActivity shown;

    @Override
    public int getActivityLayout() {
        return R.layout.activity_on_boarding;
    }

    @Override
    public void handleDeepLink(Uri uri) {
        // NOOP
    }

    @Override
    public void setStatusBarBackgroundColor(boolean darkBackground) {
        // NOOP
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch MainActivity and its front page both start the onboarding, and single top
        // merges the two starts only while this screen is on top (not with the version screen started
        // between them): a second one, or one after the onboarding was done, closes at once.
        if (savedInstanceState == null && (shown != null || SessionData.onBoardingHasBeenDisplayed())) {
            finish();
            return;
        }
        shown = this;

        // After a recreation the fragment manager restores the steps itself.
        if (savedInstanceState == null) {
            FrontPageSelectionFragment frontPageSelectionFragment = new FrontPageSelectionFragment();
            frontPageSelectionFragment.isInSettingsMode = false;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.on_boarding_container, frontPageSelectionFragment, FRONT_PAGE_SELECTION_TAG)
                    .commit();

            // MainActivity leaves the consent notice to this screen when it starts it.
            DidomiHelper.INSTANCE.setUpNotice(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (shown == this) shown = null;
        super.onDestroy();
    }

    @Override
    public void userHasClickedOnFinish() {
        // The front page step stays in the back stack, so back returns to it.
        addFragmentToViewIdAndToBackstack(getSupportFragmentManager().findFragmentByTag(FRONT_PAGE_SELECTION_TAG),
                new NotificationSelectionFragment(), R.id.on_boarding_container, NOTIFICATION_SELECTION_TAG);
    }

    @Override
    public void userHasClickedOnTerminate() {
        finish();
    }

    @Override
    public void getNotificationListHasFailed() {
        finish();
    }

    @Override
    public void userHasClickedOnBackButton() {
        onBackPressed();
    }
}
