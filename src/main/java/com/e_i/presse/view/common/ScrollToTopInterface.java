package com.e_i.presse.view.common;

/**
 * A screen that can bring its list back to the first item, as when its tab is selected again.
 */
public interface ScrollToTopInterface {
    void scrollFragmentToTop();
}
