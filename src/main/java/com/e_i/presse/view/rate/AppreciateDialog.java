/*
 * A cancelable dialog that tags the rate screen when its view is built and tags each of its three
 * buttons when clicked. Like and dislike dismiss the dialog first and then call the listener;
 * remind-later calls userHasCancelledDialog with this dialog and only then dismisses it.
 */
package com.e_i.presse.view.rate;

import android.view.View;

import com.e_i.presse.R;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;

/**
 * "Do you like the app?": yes leads to the store rating, no to the feedback form; later (or back) postpones
 * the question.
 */
public class AppreciateDialog extends DialogFragmentBase<AppreciateDialog.Listener> {

    public static AppreciateDialog newInstance(Listener listener) {
        final AppreciateDialog dialog = new AppreciateDialog();
        dialog.listener = listener;
        // Cancelable, so the back button can close the dialog as well as the buttons.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_appreciate_app_layout;
    }

    @Override
    public View createView() {
        final View view = super.createView();
        AnalyticsHelper.INSTANCE.tagRateScreen();
        view.findViewById(R.id.like_app_button).setOnClickListener(v -> {
            AnalyticsHelper.INSTANCE.tagClickOnLikeAppButton();
            dismiss();
            // The listener may be absent; the dialog still closes.
            if (listener != null) {
                listener.userHasClickedOnLikeAppButton();
            }
        });
        view.findViewById(R.id.dont_like_app_button).setOnClickListener(v -> {
            AnalyticsHelper.INSTANCE.tagClickOnDontReallyLikeAppButton();
            dismiss();
            if (listener != null) {
                listener.userHasClickedOnDontLikeAppButton();
            }
        });
        view.findViewById(R.id.remind_later_button).setOnClickListener(v -> {
            AnalyticsHelper.INSTANCE.tagClickOnRemindMeLater();
            if (listener != null) {
                // Unlike the other buttons, the listener is told while the dialog is still shown,
                // and dismiss follows.
                listener.userHasCancelledDialog(this);
            }
            dismiss();
        });
        return view;
    }

    /**
     * The answer to the question.
     */
    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener {
        void userHasClickedOnLikeAppButton();

        void userHasClickedOnDontLikeAppButton();
    }
}
