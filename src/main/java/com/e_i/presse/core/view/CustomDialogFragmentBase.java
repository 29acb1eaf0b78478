package com.e_i.presse.core.view;

import android.view.View;

/** Dialog whose view the subclass sets up in three steps: its text, then its two buttons. */
public abstract class CustomDialogFragmentBase extends DialogFragmentBase<DialogFragmentBase.DialogFragmentBaseListener> {
    public abstract void getInitialTextViewId(View viewParent);

    public abstract void getPositiveTextViewIdAndListener(View viewParent);

    public abstract void getNegativeTextViewIdAndListener(View viewParent);

    @Override
    public View createView() {
        View view = super.createView();
        getInitialTextViewId(view);
        getPositiveTextViewIdAndListener(view);
        getNegativeTextViewIdAndListener(view);
        return view;
    }
}
