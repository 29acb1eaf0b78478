package com.e_i.presse.view.timeline;

/**
 * Taps on the timeline's contents, by adapter position.
 */
public interface TimelineAdapterListener {
    void userHasClickedOnItem(int adapterPosition);
}
