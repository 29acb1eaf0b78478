package com.e_i.presse.view.citylist;

/**
 * Taps on the towns of the list, by adapter position.
 */
public interface CityMenuAdapterListener {
    void userHasClickedOnElement(int position);
}
