package com.e_i.presse.core.view;

/** What every fragment's listener (the activity) does for it. */
public interface FragmentBaseListener {
    void userHasClickedOnBackButton();
}
