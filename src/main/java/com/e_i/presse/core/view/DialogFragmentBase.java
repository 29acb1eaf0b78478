package com.e_i.presse.core.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Dialog showing the view createView() gives (the layout getLayoutId() names). Its listener is the
 * one a subclass set, else the parent fragment or the activity when it is a
 * DialogFragmentBaseListener; it is told when the dialog is cancelled and when it is dismissed.
 */
public abstract class DialogFragmentBase<T extends DialogFragmentBase.DialogFragmentBaseListener> extends DialogFragment {
    public interface DialogFragmentBaseListener {
        void userHasDismissedDialog(DialogFragmentBase source);

        default void userHasCancelledDialog(DialogFragmentBase source) {
        }
    }

    protected T listener;

    public abstract int getLayoutId();

    public View createView() {
        return LayoutInflater.from(requireContext()).inflate(getLayoutId(), null);
    }

    /** The positive button's action; true when the dialog may close. */
    public boolean handlePositiveButtonClick() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof DialogFragmentBaseListener) {
                listener = (T) parent;
            } else if (context instanceof DialogFragmentBaseListener) {
                listener = (T) context;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.userHasCancelledDialog(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.userHasDismissedDialog(this);
    }
}
