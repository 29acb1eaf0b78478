package com.e_i.presse.view.onboarding.frontpages;

/**
 * Told the position of the city the user tapped in the search results.
 */
public interface FrontPageCitySearchAdapterListener {
    void userHasClickedOnElement(int position);
}
