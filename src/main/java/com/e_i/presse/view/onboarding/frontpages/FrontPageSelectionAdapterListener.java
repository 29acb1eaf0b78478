package com.e_i.presse.view.onboarding.frontpages;

/**
 * Told whether a front page is selected each time the selection changes.
 */
public interface FrontPageSelectionAdapterListener {
    void userHasClickedOnPosition(boolean isEnabled);
}
