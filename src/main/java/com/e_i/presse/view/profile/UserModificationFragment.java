/*
 * Shows the stored account email, two password fields and buttons, all routed through a single
 * onClick that dispatches on the view id. Changing the password first requires both fields to be
 * non-empty. It then shows the loading view and watches the repository's LiveData until a final
 * resource arrives. On success it stores the new password, clears the fields and confirms; on
 * failure it shows the error message or a generic text. Logout keeps the loading view up until the
 * repository's logout ends, then reports the disconnection whatever the outcome. The view fields
 * are set in onCreateView and nulled in onDestroyView.
 */
package com.e_i.presse.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.view.FragmentBase;
import com.google.android.material.snackbar.Snackbar;

/**
 * The account without the customer area: the account's email, the password change, the unsubscribe form and
 * the logout.
 */
public class UserModificationFragment extends FragmentBase<UserModificationFragment.Listener> implements View.OnClickListener {

    /**
     * Both password fields are read when the button is pressed and cleared only after a successful
     * change.
     */
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private View loadingView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_user_modification_layout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            final TextView emailTextView = view.findViewById(R.id.email_textview);
            // The email is read from storage once, when the view is created, and does not update
            // while the screen is shown.
            emailTextView.setText(getUserRepository().getUserEmailStorage());
            oldPasswordEditText = view.findViewById(R.id.old_password_edittext);
            newPasswordEditText = view.findViewById(R.id.new_password_edittext);
            loadingView = view.findViewById(R.id.loading_view);
            view.findViewById(R.id.back_button).setOnClickListener(this);
            view.findViewById(R.id.modify_password_button).setOnClickListener(this);
            view.findViewById(R.id.unsubscribe_button).setOnClickListener(this);
            view.findViewById(R.id.logout_button).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsHelper.INSTANCE.tagProfileScreen();
    }

    @Override
    public void onDestroyView() {
        oldPasswordEditText = null;
        newPasswordEditText = null;
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Every button shares this handler; an id not listed below does nothing.
        final int id = view.getId();
        if (id == R.id.back_button) {
            if (listener != null) {
                listener.userHasClickedOnBackButton();
            }
        } else if (id == R.id.modify_password_button) {
            modifyPassword();
        } else if (id == R.id.unsubscribe_button) {
            if (listener != null) {
                listener.userHasClickedOnUnsubscribe();
            }
        } else if (id == R.id.logout_button) {
            // The loading view stays visible until the logout LiveData delivers a final resource.
            loadingView.setVisibility(View.VISIBLE);
            AnalyticsHelper.Menu.INSTANCE.tagMenuLogOut();
            getUserRepository().logoutUser().observe(getViewLifecycleOwner(), resource -> {
                // Any final resource, success or error, hides the loading view and reports the
                // user as disconnected.
                if (resource != null && resource.isFinal()) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.userHasDisconnected();
                    }
                }
            });
        }
    }

    private void modifyPassword() {
        final String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();
        // If either field is empty, a snackbar is shown and no request is sent. No other check is
        // made on the passwords here.
        if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
            Snackbar.make(getView(), R.string.account_error_no_password, Snackbar.LENGTH_LONG).show();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The observer is bound to the view's lifecycle, so a result that arrives after the view
        // is gone is not delivered.
        getUserRepository().modifyUsersPassword(oldPassword, newPassword).observe(getViewLifecycleOwner(), resource -> {
            // The getView check also makes sure the fields and the loading view used below still
            // exist.
            if (resource != null && resource.isFinal() && getView() != null) {
                loadingView.setVisibility(View.GONE);
                if (resource.isSuccess()) {
                    // The new password is handed to the repository only after the server has
                    // accepted the change.
                    getUserRepository().setUserPassword(newPassword);
                    oldPasswordEditText.getText().clear();
                    newPasswordEditText.getText().clear();
                    Snackbar.make(getView(), R.string.account_message_passwordmodified, Snackbar.LENGTH_LONG).show();
                } else {
                    // A message is only taken from a ResourceError. Any other failure, or an empty
                    // message, falls back to common_error_unknow.
                    final String message = resource instanceof ResourceError ? ((ResourceError) resource).message : null;
                    Snackbar.make(getView(), StringUtils.isEmpty(message) ? getString(R.string.common_error_unknow) : message,
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private UserRepository getUserRepository() {
        // Every repository call on this screen goes through the application's single
        // UserRepository.
        return BaseApplication.getApplication().getUserRepository();
    }

    /**
     * Clicks of the account screen.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        /**
         * Called after logout once its LiveData delivers a final resource, whether logout
         * succeeded or not.
         */
        void userHasDisconnected();

        void userHasClickedOnUnsubscribe();
    }
}
