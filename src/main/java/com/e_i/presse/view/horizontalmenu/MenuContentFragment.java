/*
 * Shows a horizontal tab menu: a ViewPager of menu pages linked to a TabLayout, with a header
 * holding the app logo, an account button and a subscribe button. onCreateView finds the views and
 * wires the listeners. onActivityCreated gets the view model, observes the menu, selected home,
 * current user and subscribe-visibility streams, then asks for a menu refresh. Each menu emission
 * gets a front-page entry put before it and is handed to the adapter. Portal tabs then get a
 * skin-coloured indicator and a picto icon, loaded asynchronously with delayed retries. A gesture
 * detector on the pager tells horizontal swipes from tab taps, so swipe tags, click tags and
 * interstitial ads each fire on their own path.
 */
package com.e_i.presse.view.horizontalmenu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuCustomPage;
import com.e_i.presse.businessmodel.menu.MenuFrontPage;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.menu.MenuPortal;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.skin.SkinThemeHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuContentFragment extends FragmentBase<MenuContentFragment.Listener> implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, GestureDetector.OnGestureListener {
    /**
     * Limit on delayed re-runs of setPortalMenusPicto while some portal icon has not answered; the
     * counter is checked when a re-check is scheduled and raised after each re-run.
     */
    private static final int TAB_IMAGES_LOADING_RETRY_LIMIT = 5;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MenuPagerAdapter adapter;
    private MenuContentFragmentViewModel viewModel;
    private GestureDetector gestureDetector;
    /**
     * Last ViewPager scroll state; onTabSelected only tags clicks and loads interstitials while
     * the pager is idle, so a tab change made by a swipe in progress is left to onPageSelected.
     */
    private int scrollState = 0;
    private ImageView appLogoImageView;
    private ImageView accountButton;
    private TextView accountButtonTextView;
    private TextView subscribeButton;
    /**
     * Set by onScroll when the drag is at least as horizontal as vertical; onPageSelected uses it
     * to tag a swipe and then resets it.
     */
    private boolean userXSwiped = false;

    private MenuFrontPage menuFrontPage;
    /**
     * Working list built by initMenuList and filled from the view model; updateMenu hands it to
     * the adapter and sets it back to null, so it is non-null only between those two steps.
     */
    private List<MenuBase> menuList = null;
    private boolean menuHasLoaded;
    /**
     * Keyed by picto URL: false after Picasso's onPrepareLoad, true after a load or a failure. Any
     * false left when the delayed check runs triggers another attempt.
     */
    private HashMap<String, Boolean> tabImagesHaveResponded = new HashMap<>();
    private int tabImagesLoadingRetryCount = 0;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_menu_content;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MenuContentFragmentViewModel.Factory factory = new MenuContentFragmentViewModel.Factory(BaseApplication.getApplication());
        // Scoped to this fragment through ViewModelProvider, so the view model and its stored last
        // position outlive a configuration change.
        viewModel = new ViewModelProvider(this, factory).get(MenuContentFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            viewModel.getMenu().observe(getViewLifecycleOwner(), new Observer<ResourceBase<List<MenuBase>>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<List<MenuBase>> listResource) {
                    if (listResource != null) {
                        // A null adapter (view already destroyed) or a resource without data
                        // leaves the current tabs as they are.
                        if (adapter != null && listResource.getData() != null) {
                            // Each emission rebuilds the list from scratch with the front page
                            // first and the received items after it, so the front page always sits
                            // at index 0.
                            initMenuList();
                            menuList.addAll(listResource.getData());

                            menuHasLoaded = true;

                            updateMenu();
                        }
                    }
                }
            });

            viewModel.getSelectedHomeLiveData().observe(getViewLifecycleOwner(), homeLayout -> {
                if(homeLayout != null) {
                    // Keeps the front-page entry's URL in step with the selected home; an empty
                    // URL keeps the previous one.
                    if (menuFrontPage != null && !StringUtils.isEmpty(homeLayout.getUrl())) {
                        menuFrontPage.setUrl(homeLayout.getUrl());
                    }

                    // conditional display business logic to handle few cases
                    // first check the editionCode for WLDL84A, the VCM edition code
                    if (homeLayout.getEditionCode() != null && homeLayout.getEditionCode().equals("WLDL84A")) {
                        // if its VCM show another custom logo
                        appLogoImageView.setImageResource(R.drawable.ic_app_logo_vcm);
                        // The custom logo is shown untinted, while every other case tints the
                        // default logo with the main colour.
                        appLogoImageView.clearColorFilter();
                    } else {
                        appLogoImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.main));
                        appLogoImageView.setImageResource(R.drawable.ic_app_logo);
                    }
                } else {
                    appLogoImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.main));
                    appLogoImageView.setImageResource(R.drawable.ic_app_logo);
                }
            });

            viewModel.getCurrentUserLiveData().observe(getViewLifecycleOwner(), user -> {
                // Any non-null user counts as logged in; null means logged out.
                boolean userIsLoggedIn = user != null;

                if(accountButton != null) {
                    accountButton.setImageResource(userIsLoggedIn ? R.drawable.ic_connected_user : R.drawable.ic_user_icon);
                    if (getContext() != null) {
                        // The content description switches between the account label and the login
                        // action label, so accessibility follows the login state.
                        accountButton.setContentDescription(getContext().getString(userIsLoggedIn ? R.string.menu_label_account : R.string.ident_action_submit));
                    }
                }

                // display text only on tablet
                if (accountButtonTextView != null && getContext() != null && deviceIsTablet()) {
                    accountButtonTextView.setText(getContext().getString(userIsLoggedIn ? R.string.menu_label_account : R.string.ident_action_submit));
                }
            });
        }

        // The button is visible only when the purchase feature is on and the emitted value is
        // true; false or null makes it INVISIBLE, which keeps its space in the header layout.
        viewModel.shouldSubscribeButtonBeDisplayed().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    if (ApplicationData.isPurchaseFeatureActivated() && aBoolean) {
                        subscribeButton.setVisibility(View.VISIBLE);
                    } else {
                        subscribeButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    subscribeButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Requests a fresh menu; the result comes back through the getMenu observer registered
        // above.
        viewModel.refreshMenu();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getFragmentLayout(); when it returns null there is nothing to
        // wire.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if(v != null) {
            // Uses the child fragment manager, so page fragments follow this fragment's lifecycle.
            adapter = new MenuPagerAdapter(getChildFragmentManager());
            gestureDetector = new GestureDetector(getContext(), this);

            appLogoImageView = v.findViewById(R.id.menu_imageview);

            accountButtonTextView = v.findViewById(R.id.tv_account_button_text);

            viewPager = v.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every gesture callback returns false, so the detector never consumes the
                    // touch and the ViewPager still handles paging; the detector only records
                    // swipe direction.
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });

            tabLayout = v.findViewById(R.id.horizontal_menu_tablayout);
            // Creates the tabs from the adapter's page titles and keeps tab and page selection in
            // sync both ways.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(this);

            subscribeButton = v.findViewById(R.id.subscribe_button);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        // Tags the click with the button text and the URL of the page last stored
                        // by onPageSelected.
                        viewModel.tagClickOnSubscribeButton(subscribeButton.getText().toString(), adapter.getPageUrl(viewModel.getLastPosition()));
                        listener.userHasClickedOnSubscribeButton();
                    }
                }
            });

            accountButton = v.findViewById(R.id.iv_account_button);
            accountButton.setOnClickListener(view1 -> {
                if(listener != null) {
                    // The logged-in decision reads the current user at click time, so it always
                    // follows the latest login state.
                    if(viewModel != null && viewModel.getCurrentUserValue() != null) {
                        listener.userHasClickedOnProfile();
                        if(viewModel != null) {
                            viewModel.tagClickOnCustomerAreaButton();
                        }
                    }
                    else {
                        listener.userHasClickedOnConnexion();
                        if(viewModel != null) {
                            viewModel.tagClickOnConnectionButton();
                        }
                    }
                }
            });

            // on tablet the account text is clickable too
            if(deviceIsTablet()) {
                accountButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null) {
                            // The tablet text button decides through isUserAuthenticated() from
                            // the base class, while the icon button checks the view model's
                            // current user.
                            if (isUserAuthenticated()) {
                                listener.userHasClickedOnProfile();
                                if(viewModel != null) {
                                    viewModel.tagClickOnCustomerAreaButton();
                                }
                            }
                            else {
                                listener.userHasClickedOnConnexion();
                                if(viewModel != null) {
                                    viewModel.tagClickOnConnectionButton();
                                }
                            }
                        }
                    }
                });
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        // Listeners are removed before the references are dropped, so the pager and tab layout
        // stop calling back into this fragment.
        viewPager.removeOnPageChangeListener(this);
        viewPager = null;
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout = null;

        subscribeButton.setOnClickListener(null);
        subscribeButton = null;

        appLogoImageView = null;

        super.onDestroyView();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false here and in the other gesture callbacks lets the touch pass on to the
        // pager.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        scrollState = i;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The old position is read before it is overwritten, so the swipe tag can report both
        // pages. For example, a swipe from page 2 to page 3 stores 3 and tags title 3, URL 3 and
        // URL 2.
        int lastPositionValue = viewModel.getLastPosition();
        viewModel.setLastPosition(i);
        if(userXSwiped) {
            if(adapter != null && adapter.getPageTitle(i) != null
                    && adapter.getPageUrl(i) != null
                    && adapter.getPageUrl(lastPositionValue) !=null
            ) {
                viewModel.tagSwipe(adapter.getPageTitle(i).toString(), adapter.getPageUrl(i), adapter.getPageUrl(lastPositionValue));
            }
            userXSwiped = false;
        }

        // The indicator colour is recomputed on every page change, so leaving a portal tab
        // restores the default colour.
        setPortalMenuTabIndicatorColor(i);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Compares distanceX with distanceY: dx -30, dy 10 gives true, while dx 5, dy 20 gives
        // false. This fires repeatedly during a drag, so the last scroll event decides.
        userXSwiped = Math.abs(v) >= Math.abs(v1);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if(adapter != null) {
            // Passes the reselected position to the adapter, which handles a second tap on the
            // current tab.
            adapter.fragmentReselected(tab.getPosition());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
            if (tab != null && adapter != null) {
                // The item at the tapped position drives the interstitial targeting chosen below.
                MenuBase item = adapter.getItemData((tab.getPosition()));
                if (adapter.getPageTitle(tab.getPosition()) != null
                        && adapter.getPageUrl(tab.getPosition()) != null
                        && adapter.getPageUrl(viewModel.getLastPosition()) != null
                ) {
                    viewModel.tagClick(adapter.getPageTitle(tab.getPosition()).toString(), adapter.getPageUrl(tab.getPosition()), adapter.getPageUrl(viewModel.getLastPosition()));
                }

                // handle ad interstitial display, check if item is correctly retrieve and viewModel is not null
                if (item != null && viewModel != null && viewModel.shouldAdsBeDisplayed()) {

                    AdTargeting adTargeting = null;
                    if (item instanceof MenuFrontPage) {
                        // Front-page and custom-page targeting read their layouts from the screen
                        // layout repository; when the layout is null, no targeting is built and no
                        // ad loads.
                        HomeLayout layout = BaseApplication.getApplication().getScreenLayoutRepository().getSelectedHomeValue();
                        if (layout != null) {
                            adTargeting = AdHelper.INSTANCE.getTargetingForInterstitialInHeadlineScreen(layout);
                        }
                    }
                    else if(item instanceof MenuCustomPage) {
                        ScreenLayout layout = BaseApplication.getApplication().getScreenLayoutRepository().getUserCustomPageValue();
                        if(layout != null) {
                            adTargeting = AdHelper.INSTANCE.getTargetingForInterstitialInMyNewsScreen(layout);
                        }
                    }
                    else if(item instanceof MenuListContent) {
                        // List content targets by its keyword, and a portal targets by its URL.
                        adTargeting = AdHelper.INSTANCE.getTargetingForInterstitialAdOfList(((MenuListContent) item).getKeyword());
                    }
                    else if(item instanceof MenuPortal) {
                        adTargeting = AdHelper.INSTANCE.getTargetingForInterstitialAdOfList(((MenuPortal) item).getUrl());
                    }

                    if (adTargeting != null && getActivity() != null) {
                        AdHelper.INSTANCE.loadInterstitialAd(getActivity(), adTargeting);
                    }
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    private void initMenuList() {
        // The front-page label comes from a string resource; its URL is taken from the selected
        // home if one is already known.
        menuFrontPage = new MenuFrontPage(getString(R.string.topmenu_button_une));
        HomeLayout selectedHome = viewModel.getSelectedHomeLiveData().getValue();
        if (selectedHome != null && !StringUtils.isEmpty(selectedHome.getUrl())) {
            menuFrontPage.setUrl(selectedHome.getUrl());
        }
        menuList = new ArrayList<>();

        menuList.add(menuFrontPage);
    }

    /**
     * Set dynamically the TextView top indicator selected color if the tab item is a portal.
     */
    private void setPortalMenuTabIndicatorColor(int index) {
        if (adapter != null && getContext() != null) {

            // Resets to the main colour first, so any non-portal tab, or a portal without a theme,
            // shows the default indicator.
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.main));
            MenuBase item = adapter.getItemData(index);

            if (item instanceof MenuPortal){
                // set the color of tab indicator
                MenuPortal portalMenu = (MenuPortal) item;

                SkinThemeHelper.SkinTheme theme = SkinThemeHelper.INSTANCE.getSkin(portalMenu.getSkinKey(), getContext());
                if (theme != null) {
                    tabLayout.setSelectedTabIndicatorColor(theme.getMainColor());
                }
            }
        }
    }

    private void setPortalMenusPicto() {
        if (adapter != null) {
            // Maps tab position to skin key for each portal tab; the key resolves both the picto
            // URL and the indicator colour.
            Map<Integer, String> map = adapter.getPortalMenuPositionsAndKeys();

            if (!map.isEmpty() && viewModel != null && getContext() != null ) {

                for (Map.Entry<Integer, String> entry : map.entrySet()) {
                    final String pictoUrl;
                    SkinThemeHelper.SkinTheme theme = SkinThemeHelper.INSTANCE.getSkin(entry.getValue(), getContext());
                    if(theme != null) {
                        pictoUrl =  theme.getPictoUrl();
                    } else {
                        // With no skin theme the URL is null, and the HashMap then tracks the load
                        // under a null key.
                        pictoUrl = null;

                    }
                    // use global size for icons
                    int width = IntegerExtensionKt._toPixelFromDp(16, getContext());
                    int height = width;

                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            tabImagesHaveResponded.put(pictoUrl, true);
                            if (getContext() != null) {
                                Drawable icon = new BitmapDrawable(getContext().getResources(), bitmap);
                                if (tabLayout != null) {
                                    TabLayout.Tab tab = tabLayout.getTabAt(entry.getKey());
                                    if (tab != null) {
                                        // A custom view is built only once per tab, so retries
                                        // never replace an icon that is already shown.
                                        if (tab.getCustomView() == null) {
                                            TextView tv = new TextView(getContext());
                                            tv.setTextAppearance(R.style.horizontal_menu_tab_text);
                                            tv.setText(tab.getText());
                                            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                            // Puts the icon at the start of the label with 4 dp of
                                            // padding, and copies the tab's own text so the title
                                            // stays visible.
                                            tv.setCompoundDrawablePadding(IntegerExtensionKt._toPixelFromDp(4, getContext()));
                                            tv.setGravity(Gravity.CENTER_VERTICAL);
                                            tab.setCustomView(tv);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            tabImagesHaveResponded.put(pictoUrl, true);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            tabImagesHaveResponded.put(pictoUrl, false);
                        }
                    };

                    // Results arrive through the target's callbacks, which update
                    // tabImagesHaveResponded and attach the icon.
                    ImageLoadingUtils.loadFromUrlIntoTarget(pictoUrl, width, height, target);
                }
            }

            // Schedules one check 2000 ms later on the main thread, which re-runs the whole method
            // while any icon is still pending. The counter is never reset in this class, so all
            // menu updates share the limit.
            if(tabImagesLoadingRetryCount < TAB_IMAGES_LOADING_RETRY_LIMIT) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // icons were not correctly loaded on tab, load it again
                    if (tabImagesHaveResponded.containsValue(false)) {
                        setPortalMenusPicto();
                        tabImagesLoadingRetryCount += 1;
                    }
                }, 2000);
            }
        }
    }

    private void updateMenu() {
        if(menuList != null && menuHasLoaded) {
            // Detaching the tab listener while the menus are replaced keeps the resulting tab
            // changes from tagging clicks or loading interstitials.
            tabLayout.removeOnTabSelectedListener(this);
            adapter.setMenus(menuList);
            // Restores the page selected before the refresh, using the position stored by
            // onPageSelected.
            viewPager.setCurrentItem(viewModel.getLastPosition());
            tabLayout.addOnTabSelectedListener(this);
            // Clearing the list marks this emission as used; the next emission rebuilds it through
            // initMenuList.
            menuList = null;

            // load Portal picto
            setPortalMenusPicto();
        }
    }

    /**
     * Implemented by the host for the header buttons; the fragment only tags analytics and hands
     * navigation to these callbacks.
     */
    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnSubscribeButton();
        void userHasClickedOnProfile();
        void userHasClickedOnConnexion();
    }
}
