/*
 * Shows a cancellable dialog asking the user to rate the app. The rate button records an analytics
 * tag and opens the app's store page through NavigationUtils. The decline button records a decline
 * tag and dismisses the dialog. Cancelling the dialog records that same decline tag, so a back
 * press counts the same as the decline button.
 */
package com.e_i.presse.view.rate;

import android.content.DialogInterface;
import android.view.View;

import com.e_i.presse.R;
import com.e_i.presse.core.view.CustomDialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.NavigationUtils;

public class RateDialog extends CustomDialogFragmentBase {
    /**
     * Cancelable is set to true so that the onCancel override below can run when the user backs
     * out.
     */
    public static RateDialog newInstance() {
        RateDialog frag = new RateDialog();
        frag.setCancelable(true);
        return frag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rate_app_layout;
    }

    @Override
    public void getInitialTextViewId(View viewParent) {}

    @Override
    public void getPositiveTextViewIdAndListener(View viewParent) {
        CustomTextView rateApp = viewParent.findViewById(R.id.rate_app_button);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.INSTANCE.tagClickOnRateAppButton();
                NavigationUtils.openApplicationPlayStorePage(getContext());
            }
        });

        CustomTextView dontRateApp = viewParent.findViewById(R.id.dont_rate_app_button);
        dontRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.INSTANCE.tagClickOnDontRateAppButton();
                // Calling dismiss does not go through onCancel, so the decline tag is recorded
                // once rather than twice.
                dismiss();
            }
        });
    }

    @Override
    public void getNegativeTextViewIdAndListener(View viewParent) {}

    @Override
    public void onCancel(DialogInterface dialog) {
        AnalyticsHelper.INSTANCE.tagClickOnDontRateAppButton();
        super.onCancel(dialog);
    }
}
