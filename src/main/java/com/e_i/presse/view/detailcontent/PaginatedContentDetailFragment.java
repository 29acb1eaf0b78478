/*
 * Lets the user swipe through a list of contents in a ViewPager. The adapter creates one
 * ContentDetailHolderFragment per position and records each live one in holders, keyed by
 * position. onPageSelected tags the swipe for analytics and tells the pages next to the new one to
 * preload. The holders report back through PagerListener: one call records that the interstitial
 * was requested, so pages created later stop asking for it, and the other turns the pager's swipe
 * off or on. currentPosition is kept across view recreation, so a rebuilt view reopens on the last
 * page seen.
 */
package com.e_i.presse.view.detailcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

/**
 * Pager over the contents of a list, opened at the clicked one. Each page is a
 * {@link ContentDetailHolderFragment} that loads its content; the pages beside the shown one are
 * loaded ahead. Only the page first opened may request an interstitial.
 */
public class PaginatedContentDetailFragment extends FragmentBase<FragmentBaseListener> implements ContentDetailHolderFragment.PagerListener, ViewPager.OnPageChangeListener {

    /**
     * Set by the opener before the view is created; null gives an empty pager.
     */
    public List<ContentLight> contents;
    /**
     * Index of the clicked content; a value out of range falls back to 0 when the view is first
     * created.
     */
    public int initialPosition = 0;

    private DetailViewPager viewPager;
    /**
     * -1 means no page has been chosen yet. It is set once in onCreateView and then follows
     * onPageSelected.
     */
    private int currentPosition = -1;
    private boolean interstitialWasRequested = false;
    /**
     * Holders the adapter currently has instantiated, keyed by position. Entries are removed in
     * destroyItem and cleared with the view, so preload only reaches live pages.
     */
    private final SparseArray<ContentDetailHolderFragment> holders = new SparseArray<>();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_paginated_content_detail_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            viewPager = view.findViewById(R.id.content_view_pager);
            if (currentPosition < 0) {
                // For example, with 5 contents an initialPosition of 7 gives 0, and an
                // initialPosition of 2 gives 2.
                currentPosition = contents != null && initialPosition >= 0 && initialPosition < contents.size() ? initialPosition : 0;
            }
            // Keeps one page alive on each side, so a neighbour's holder exists when preload looks
            // it up.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(new ContentPagerAdapter(getChildFragmentManager()));
            // The jump has no animation. It happens before this fragment is added as page
            // listener, so it is not tagged as a swipe.
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.addOnPageChangeListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The pager is unregistered and dropped, and holders is cleared, because the child pages
        // go away with this view.
        viewPager.removeOnPageChangeListener(this);
        viewPager = null;
        holders.clear();
        super.onDestroyView();
    }

    @Override
    public void interstitialWasRequested() {
        interstitialWasRequested = true;
    }

    @Override
    public void disablePagerScroll(boolean disable) {
        if (viewPager != null) {
            // Read by DetailViewPager's touch overrides; the call is ignored while no view exists.
            viewPager.pagingEnabled = !disable;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe is tagged only when the page really changes and its index is in the list;
        // selecting the same page again tags nothing.
        if (position != currentPosition && contents != null && position < contents.size()) {
            AnalyticsHelper.Content.INSTANCE.tagSwipeToArticle(contents.get(position).getUrl());
        }
        currentPosition = position;
        // The pages now beside the shown one render their page ahead.
        preload(position - 1);
        preload(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Does nothing for a position whose page is not instantiated.
     */
    private void preload(int position) {
        ContentDetailHolderFragment holder = holders.get(position);
        if (holder != null) {
            holder.preload();
        }
    }

    private class ContentPagerAdapter extends FragmentStatePagerAdapter {

        ContentPagerAdapter(FragmentManager fragmentManager) {
            // In this mode the pager reports the shown page through setUserVisibleHint instead of
            // limiting the other pages' lifecycle.
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            ContentDetailHolderFragment fragment = new ContentDetailHolderFragment();
            fragment.content = contents.get(position);
            fragment.contentList = contents;
            // Only the page at initialPosition asks for an interstitial, and only until some
            // holder has reported a request. If that page is rebuilt after a request, it gets
            // false.
            fragment.shouldDisplayInterstitial = position == initialPosition && !interstitialWasRequested;
            // Pages created off screen are marked as preloaded; the page currently shown is not.
            fragment.isPreloaded = position != currentPosition;
            fragment.setUserPath(getUserPath());
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The adapter may return a fragment restored from saved state instead of one from
            // getItem, so the listener is wired here to cover both cases.
            ContentDetailHolderFragment fragment = (ContentDetailHolderFragment) super.instantiateItem(container, position);
            fragment.setPagerListener(PaginatedContentDetailFragment.this);
            holders.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page is removed before the teardown, so preload cannot reach a page that is
            // being destroyed.
            holders.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, which keeps getItem from being called on it.
            return contents != null ? contents.size() : 0;
        }
    }

    /**
     * Pager whose swipe can be turned off while a page scrolls content of its own sideways.
     */
    public static class DetailViewPager extends ViewPager {
        boolean pagingEnabled = true;

        public DetailViewPager(@NonNull Context context) {
            super(context);
        }

        public DetailViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While paging is disabled, the pager neither intercepts nor handles touches, which
            // leaves the gesture to the page's own content.
            return pagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pagingEnabled && super.onTouchEvent(ev);
        }
    }
}
