/*
 * Collects which of five feedback options the user ticked. On send, the checkbox states are copied
 * into fields, the listener receives this dialog and can read them through the getters, then the
 * dialog is dismissed; close dismisses without telling the listener.
 */
package com.e_i.presse.view.rate;

import android.view.View;
import android.widget.CheckBox;

import com.e_i.presse.R;
import com.e_i.presse.core.view.DialogFragmentBase;

/**
 * What the user dislikes (ads, technical issues, design, contents, other), sent as feedback.
 */
public class DontAppreciateDialog extends DialogFragmentBase<DontAppreciateDialog.Listener> {

    /**
     * All five stay false until send is clicked; they hold the ticks as of that click, not the
     * live checkbox state.
     */
    private boolean isAdOptionSelected;
    private boolean isTechnicalOptionSelected;
    private boolean isDesignOptionSelected;
    private boolean isContentOptionSelected;
    private boolean isMiscellaneousOptionSelected;

    public static DontAppreciateDialog newInstance(Listener listener) {
        final DontAppreciateDialog dialog = new DontAppreciateDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dont_appreciate_app_layout;
    }

    @Override
    public View createView() {
        final View view = super.createView();
        final CheckBox adCheckBox = view.findViewById(R.id.ad_option_checkbox);
        final CheckBox technicalCheckBox = view.findViewById(R.id.technical_option_checkbox);
        final CheckBox designCheckBox = view.findViewById(R.id.design_option_checkbox);
        final CheckBox contentCheckBox = view.findViewById(R.id.content_option_checkbox);
        final CheckBox miscellaneousCheckBox = view.findViewById(R.id.miscellaneous_option_checkbox);
        // The fields are written before the listener is called, so its getters already return the
        // new values.
        view.findViewById(R.id.send_button).setOnClickListener(v -> {
            isAdOptionSelected = adCheckBox.isChecked();
            isTechnicalOptionSelected = technicalCheckBox.isChecked();
            isDesignOptionSelected = designCheckBox.isChecked();
            isContentOptionSelected = contentCheckBox.isChecked();
            isMiscellaneousOptionSelected = miscellaneousCheckBox.isChecked();
            if (listener != null) {
                listener.userHasClickedOnSendButton(this);
            }
            dismiss();
        });
        // Closing leaves the fields unchanged and calls no listener.
        view.findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Returns the value copied on the last send, false if send was never clicked.
     */
    public boolean isAdOptionSelected() {
        return isAdOptionSelected;
    }

    public boolean isTechnicalOptionSelected() {
        return isTechnicalOptionSelected;
    }

    public boolean isDesignOptionSelected() {
        return isDesignOptionSelected;
    }

    public boolean isContentOptionSelected() {
        return isContentOptionSelected;
    }

    public boolean isMiscellaneousOptionSelected() {
        return isMiscellaneousOptionSelected;
    }

    /**
     * Told when the feedback is sent.
     */
    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener {
        /**
         * The source is this dialog, so its option getters can be read from here.
         */
        void userHasClickedOnSendButton(DialogFragmentBase source);
    }
}
