/*
 * Asks the email of an account whose password is lost and hands it to the listener only when the
 * trimmed text matches the platform's email pattern. An invalid address leaves the dialog open
 * with an error on the field; cancel just closes it.
 */
package com.e_i.presse.view.connection;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.e_i.presse.R;
import com.e_i.presse.core.view.DialogFragmentBase;

/**
 * Asks the email of an account whose password is lost; a valid address is handed to the listener.
 */
public class LostPasswordDialog extends DialogFragmentBase<LostPasswordDialog.LostPasswordDialogListener> {

    private EditText emailEditText;

    public static LostPasswordDialog newInstance(LostPasswordDialogListener listener) {
        final LostPasswordDialog dialog = new LostPasswordDialog();
        // Set directly on the listener field inherited from the base class, not passed through
        // arguments.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_lost_password_layout;
    }

    @Override
    public View createView() {
        final View view = super.createView();
        emailEditText = view.findViewById(R.id.email_edittext);
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.validate_button).setOnClickListener(v -> {
            // Trimmed first, so spaces around the address do not fail the pattern.
            final String email = emailEditText.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.setError(getString(R.string.account_error_invalid_email));
            } else {
                // The dialog closes after a valid address even when no listener is set.
                if (listener != null) {
                    listener.userHasValidateLostEmail(email);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Told when a valid email is submitted.
     */
    public interface LostPasswordDialogListener extends DialogFragmentBase.DialogFragmentBaseListener {
        void userHasValidateLostEmail(String email);
    }
}
