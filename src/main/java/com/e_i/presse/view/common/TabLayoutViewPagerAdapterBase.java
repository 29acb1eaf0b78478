package com.e_i.presse.view.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of a tabbed screen, each with the title its tab shows.
 */
public abstract class TabLayoutViewPagerAdapterBase extends FragmentStateAdapter {
    public TabLayoutViewPagerAdapterBase(@NonNull Fragment fragment) {
        super(fragment);
    }

    public abstract String getItemTitle(int position);
}
