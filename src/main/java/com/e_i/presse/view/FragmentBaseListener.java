package com.e_i.presse.view;

/**
 * What the activity does for the app's fragments besides handling the back button.
 */
public interface FragmentBaseListener extends com.e_i.presse.core.view.FragmentBaseListener {
    void setStatusBarBackgroundColor(boolean shouldStatusBarBeColorized);
}
