/*
 * A fragment base that, once the base class has inflated the view, fills R.id.view_pager with the
 * subclass's adapter and links it to R.id.tab_layout so each tab shows the adapter's title for its
 * position. handleViewPagerSetup runs last, when adapter and mediator already exist; onDestroyView
 * detaches and clears all of it before the base class runs.
 */
package com.e_i.presse.view.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.e_i.presse.R;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Screen of swipeable pages (R.id.view_pager) under their tabs (R.id.tab_layout). The subclass
 * gives the pages, then may set the pager up further in handleViewPagerSetup.
 */
public abstract class TabLayoutFragmentBase2<T extends FragmentBaseListener> extends FragmentBase<T> {
    protected ViewPager2 viewPager;
    protected TabLayoutViewPagerAdapterBase adapter;
    private TabLayoutMediator tabLayoutMediator;

    public abstract TabLayoutViewPagerAdapterBase getViewPagerAdapter();

    public abstract void handleViewPagerSetup();

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        adapter = getViewPagerAdapter();
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Titles are asked for when attach builds the tabs and again whenever the adapter's data
        // changes.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getItemTitle(position)));
        tabLayoutMediator.attach();
        handleViewPagerSetup();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached first so the mediator stops rebuilding tabs from an adapter that is about to be
        // removed; the fields are then nulled for the next onCreateView.
        tabLayoutMediator.detach();
        viewPager.setAdapter(null);
        tabLayoutMediator = null;
        viewPager = null;
        adapter = null;
        super.onDestroyView();
    }
}
