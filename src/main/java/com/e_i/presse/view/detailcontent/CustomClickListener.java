package com.e_i.presse.view.detailcontent;

import android.view.View;

/**
 * Click listener that remembers the index of the element it was set on.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private final int index;

    public CustomClickListener(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
