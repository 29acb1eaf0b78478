/*
 * Launch popup of an election: it shows the election name and has two buttons. One tells the
 * listener to open the town settings; the other closes the popup and records an analytics tag.
 * Build it through newInstance, which sets the listener and the configuration that the view and
 * the tags read. Closing with the button and cancelling are tagged as separate events, both with
 * the election key and the popup campaign key.
 */
package com.e_i.presse.view.election;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;

/**
 * The launch popup of an election: it offers to follow towns for result alerts.
 */
public class ElectionDialog extends DialogFragmentBase<ElectionDialog.Listener> {

    private ElectionConfiguration electionConfiguration;

    public static ElectionDialog newInstance(Listener listener, ElectionConfiguration electionConfiguration) {
        final ElectionDialog dialog = new ElectionDialog();
        // Plain fields rather than arguments, so a dialog recreated by the system starts with both
        // null; the null checks below keep that case from failing.
        dialog.listener = listener;
        dialog.electionConfiguration = electionConfiguration;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_election_layout;
    }

    @Override
    public View createView() {
        final View view = super.createView();
        final TextView titleTextView = view.findViewById(R.id.title_textview);
        // With no configuration the title is left blank.
        titleTextView.setText(electionConfiguration != null ? electionConfiguration.getName() : "");
        view.findViewById(R.id.settings_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.userHasCLickedOnGoToSettings();
            }
            // The dialog is dismissed whether or not a listener is set.
            dismiss();
        });
        view.findViewById(R.id.close_button).setOnClickListener(v -> {
            // Both keys are null when the configuration is missing and are passed to the tag as
            // null.
            AnalyticsHelper.INSTANCE.tagClickOnClosePopUp(getElectionKey(), getCampaignKey());
            dismiss();
        });
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancel comes from back or an outside tap. The close button calls dismiss, which does not
        // reach onCancel, so each path is tagged only once.
        AnalyticsHelper.INSTANCE.tagCancelPopUp(getElectionKey(), getCampaignKey());
        super.onCancel(dialog);
    }

    private String getElectionKey() {
        return electionConfiguration != null ? electionConfiguration.getKey() : null;
    }

    private String getCampaignKey() {
        return electionConfiguration != null ? electionConfiguration.getPopupCampaignKey() : null;
    }

    /**
     * Told when the user wants to choose the towns to follow.
     */
    public interface Listener extends DialogFragmentBase.DialogFragmentBaseListener {
        void userHasCLickedOnGoToSettings();
    }
}
