/*
 * Adds app-wide fragment stacking and deep-link intake on top of the core activity base. Fragments
 * are pushed into a container view with shared enter, exit and pop animations. checkForDeepLink
 * passes the URI of a VIEW intent to the subclass's handleDeepLink and reports notification opens
 * when the intent carries a notification id. It then empties the intent so the same link is not
 * handled twice. onNewIntent runs that check first and only afterwards hands the intent to
 * BatchHelper.
 */
package com.e_i.presse.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.notification.BatchHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;

public abstract class ActivityBase extends com.e_i.presse.core.view.ActivityBase implements FragmentBaseListener {
    /**
     * Does nothing when id is 0, because no container view can be targeted. Otherwise the new
     * fragment is added on top of the current one rather than replacing it. The back stack entry
     * is named by tag, so a back press reverses this transaction with the pop animations.
     */
    public void addFragmentToViewIdAndToBackstack(Fragment actualFragment, @NonNull Fragment fragment, int id, String tag) {
        if (id != 0) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_animation,
                    R.anim.fragment_exit_animation,
                    R.anim.fragment_pop_enter_animation,
                    R.anim.fragment_pop_exit_animation)
                    .add(id, fragment, tag)
                    .addToBackStack(tag)
                    .setPrimaryNavigationFragment(fragment);

            // The current fragment is hidden, not removed, so it keeps its view under the new one
            // and shows again when the entry is popped. A null actualFragment just skips this
            // step.
            if (actualFragment != null) {
                fragmentTransaction.hide(actualFragment);
            }
            fragmentTransaction.commit();
        }
    }

    public void checkForDeepLink(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Only ACTION_VIEW intents that carry a data URI are treated as deep links. Any other
            // action, or a missing data URI, leaves the intent untouched.
            if (!StringUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    handleDeepLink(data);
                    // OneSignal tracking needs a non-empty notification_id. The analytics click
                    // tag also needs a non-empty notification_title, so an id without a title is
                    // still reported to OneSignal but not tagged.
                    if ((intent.getExtras() != null) && intent.hasExtra("notification_id")) {
                        String notificationId = intent.getExtras().getString("notification_id");
                        if (!StringUtils.isEmpty(notificationId)) {
                            OneSignalHelper.INSTANCE.trackNotificationOpened(notificationId);
                            String notificationTitle = intent.getExtras().getString("notification_title");
                            if (!StringUtils.isEmpty(notificationTitle)) {
                                AnalyticsHelper.INSTANCE.tagClickOnNotification(notificationTitle, notificationId);
                            }
                        }
                    }
                    // After the action, data and extras are cleared, the intent no longer matches
                    // ACTION_VIEW, so running checkForDeepLink on it again does nothing.
                    intent.setAction("");
                    intent.setData(null);
                    intent.replaceExtras(new Bundle());
                }
            }
        }
    }

    /**
     * Called once for each URI that checkForDeepLink accepts, before any notification tracking.
     */
    public abstract void handleDeepLink(Uri uri);

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForDeepLink(intent);
        BatchHelper.INSTANCE.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The location helper sees the result before the superclass dispatch. It receives only the
        // request code and the grant results, not the permission names.
        BaseApplication.getApplication().getLocationHelper().onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
