/*
 * Base fragment for native article detail screens: it shows a view model's item list in a
 * RecyclerView and wires up the action bar, the suggestion bar, the consent recollection banner
 * and the ad loaders. Views, the adapter and the scroll listener are built in onCreateView. The
 * view model and its observers come later, in onActivityCreated, so the handlers below check
 * viewModel for null or run only after that point. Every scroll delta is summed into a pixel
 * offset, and handleScrollChange uses it to choose which bottom element to show above the partner
 * ad. onDestroyView releases the loaders, drops view references and resets the scroll state so a
 * recreated view starts fresh.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.nativeads.adpartner.AdPartnerHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.consent.ConsentForceRecollectionView;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.DetailActionBarView;
import com.e_i.presse.view.detailcontent.SuggestionBar;

import java.util.List;

public abstract class NativeContentDetailFragment<T extends ContentDetailFragmentListener, VM extends NativeContentDetailFragmentViewModel> extends FragmentBase<T>
        implements  DetailActionBarView.Listener,
                    NativeAdapter.Listener,
                    NativeAdapter.Provider,
                    View.OnClickListener,
                    ConsentForceRecollectionView.Listener {

    /**
     * Vertical scroll offset in pixels, built only by summing onScrolled dy values: for example,
     * dy 30 then dy -10 gives 20.
     */
    private int recyclerViewScroll = 0;
    private int oldRecyclerViewScroll = 0;

    /**
     * The partner ad's top in content coordinates (its window y plus the scroll offset when
     * measured); 0 means not measured yet, and canDisplayBottomElement treats 0 as no limit.
     */
    private int partnerAdTopPosition = 0;
    protected boolean wasDisplayContentCalled = false;
    /**
     * Result of checkIfRecollectionMustBeDisplayed, read on each scroll to give the recollection
     * view priority over the suggestion bar.
     */
    private boolean displayRecollection = false;
    private boolean userIsSubscriber = false;

    /**
     * Starts true, so the recollection banner stays hidden until the view model reports that ad
     * purposes are refused.
     */
    private boolean adPurposesAuthorized = true;

    protected VM viewModel;

    public ContentBase content;
    public List<ContentLight> contentList;

    protected DetailActionBarView detailActionBar;
    protected SuggestionBar suggestionBar;

    protected RecyclerView recyclerView;
    protected NativeAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    protected View loadingView;

    /**
     * Set once an ad has loaded, so that the partner ad position is measured again on the next scroll.
     */
    private boolean adHasLoaded;

    /**
     * Created lazily by getGamAdLoader and set to null in onDestroyView, so the next view gets a
     * new loader.
     */
    private GamAdLoader gamAdLoader;
    private AdPartnerHelper.Loader partnerAdLoader;
    protected ConsentForceRecollectionView recollectionView;

    /**
     * Makes the recollection display tag fire at most once per fragment instance; onDestroyView
     * does not reset it.
     */
    private boolean recollectionDisplayTagged = false;
    /**
     * Last value passed to setUserVisibleHint, kept so an adapter created later in onCreateView
     * starts with the right on-screen state.
     */
    private boolean isScreenVisible = false;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_native_detail_layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        if (fragmentView != null) {
            detailActionBar = fragmentView.findViewById(R.id.detail_action_bar);
            detailActionBar.setListener(this);

            suggestionBar = fragmentView.findViewById(getSuggestionBarId());
            suggestionBar.setOnClickListener(this);

            recollectionView = fragmentView.findViewById(R.id.consent_forcerecollection_view);
            recollectionView.setListener(this);

            // The subclass builds the adapter around both loaders; the partner loader is created
            // lazily here and may be null.
            adapter = getAdapter(getGamAdLoader(), getPartnerAdLoader());
            adapter.setDisplayedOnScreen(isScreenVisible);
            recyclerView = fragmentView.findViewById(R.id.recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Change animations are turned off so items updated through submitList are rebound in
            // place without the default cross-fade.
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setSupportsChangeAnimations(false);
            }
            recyclerView.setItemAnimator(animator);
            // The listener is kept in a field so onDestroyView can remove it; the previous offset
            // is saved before dy is added, so handleScrollChange can tell the direction.
            recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    oldRecyclerViewScroll = recyclerViewScroll;
                    recyclerViewScroll += dy;
                    handleScrollChange(oldRecyclerViewScroll, recyclerViewScroll);
                }
            });

            loadingView = fragmentView.findViewById(R.id.loading_view);
        }

        return fragmentView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroyView() {
        getGamAdLoader().onDestroy();
        if (getPartnerAdLoader() != null) {
            getPartnerAdLoader().onDestroy();
        }

        detailActionBar.setListener(null);
        suggestionBar.setOnClickListener(null);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(null);
        detailActionBar = null;
        suggestionBar = null;
        adapter = null;
        gamAdLoader = null;
        partnerAdLoader = null;
        recyclerView = null;
        scrollListener = null;
        recollectionView = null;
        loadingView = null;
        // Scroll state and the ad position go back to 0 because a new view starts at the top and
        // the partner ad must be measured again.
        recyclerViewScroll = 0;
        oldRecyclerViewScroll = 0;
        partnerAdTopPosition = 0;
        wasDisplayContentCalled = false;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        getGamAdLoader().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        getGamAdLoader().onResume();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Nothing happens unless a suggestion has actually been delivered to the bar; the tag is
        // sent before navigation.
        if (view.getId() == R.id.suggestionbar && listener != null && suggestionBar != null && suggestionBar.getSuggestedContent() != null) {

            viewModel.tagSuggestionOpening(suggestionBar.getSuggestedContent());
            listener.userHasClickedOnSuggestedContent(suggestionBar.getSuggestedContent(), getUserPath(), contentList);
        }
    }

    // region AdapterListener management

    @Override
    public void adHasLoaded() {
        // The flag is never cleared in this class, so once an ad has loaded, every later scroll
        // measures the partner ad position again.
        adHasLoaded = true;
    }

    // endregion

    // region Observers initialisation

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // added again for the next view.
        viewModel = createViewModel();
        viewModel.getZoom().observe(getViewLifecycleOwner(), newZoom -> {
            if (getView() != null && newZoom != null) {
                handleZoomLevelChange(newZoom);
            }
        });

        viewModel.getNativeItemListLiveData().observe(getViewLifecycleOwner(), contentVBItems -> {
            if (contentVBItems != null) {

                // The partner loader gets the page URL and the RecyclerView before the list is
                // submitted, so it is set up when ad items are bound.
                if (getPartnerAdLoader() != null && viewModel.getContent() != null) {
                    getPartnerAdLoader().screenUrl = viewModel.getContent().getUrl();
                    getPartnerAdLoader().setRecyclerView(recyclerView);
                }

                adapter.submitList(contentVBItems);
            }
        });

        viewModel.shouldHideSubscriptionButton().observe(getViewLifecycleOwner(), hide -> {
            if (hide != null) {
                // The button shows only when the purchase feature is on and hide is true. For
                // example, hide true gives a visible button and userIsSubscriber false; hide false
                // gives a hidden button and userIsSubscriber true.
                boolean isVisible = ApplicationData.isPurchaseFeatureActivated() && hide;
                detailActionBar.setSubscribeButtonVisibility(isVisible);
                viewModel.refreshFloatingSubscribeButton(isVisible);
                userIsSubscriber = !hide; //since the hide flag is linked to the fact that the user is a subscriber or not
                checkIfRecollectionMustBeDisplayed();
            } else {
                detailActionBar.setSubscribeButtonVisibility(false);
            }
        });

        // Any change in ad consent re-evaluates whether the recollection banner must appear.
        viewModel.adPurposesAuthorized().observe(getViewLifecycleOwner(), hasAdPurposesAuthorized -> {
            if (hasAdPurposesAuthorized != null) {
                adPurposesAuthorized = hasAdPurposesAuthorized;
                checkIfRecollectionMustBeDisplayed();
            }
        });

        viewModel.readLaterSelectedLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean != null) {
                viewModel.refreshFloatingReadLaterButton(aBoolean);
            }
        });

        // The suggestion source may be absent; then the suggestion bar never receives content and
        // a click on it does nothing.
        if (viewModel.getSuggestedContent() != null) {
            viewModel.getSuggestedContent().observe(getViewLifecycleOwner(), contentSuggested -> {
                if (contentSuggested != null) {
                    suggestionBar.setSuggestedContent(contentSuggested);
                }
            });
        }

        viewModel.isUserConnectedLiveData().observe(getViewLifecycleOwner(), isUserConnected -> {
            if (isUserConnected != null && recollectionView != null) {
                recollectionView.handleUserStatus(isUserConnected);
            }
        });

        // The reduced state is stored in SessionData, which userHasClickedOnConsentFold writes,
        // and this observer applies it to the banner.
        SessionData.hasUserReducedConsentForceRecollectionView().observe(getViewLifecycleOwner(), minus -> {
            if (minus != null && recollectionView != null) {
                recollectionView.handleViewState(minus);
            }
        });

        // Counts a view when the fragment is already visible at creation; later visibility changes
        // are counted in setUserVisibleHint.
        if (getUserVisibleHint()) {
            viewModel.incrementContentViewCount();
        }

        //The comment button visibility depends on the content's comment visibility
        boolean isCommentButtonVisible = viewModel.isCommentsActivatedOnContent();
        // The badge is set only when comments are activated, so the comment count is read only in
        // that case.
        detailActionBar.setCommentButtonVisibility(isCommentButtonVisible);
        if (isCommentButtonVisible) {
            detailActionBar.setCommentNumberBadge(viewModel.getContent().getNumberOfComments());
        }
    }

    // endregion

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnShareButton() {
        ContentBase content = viewModel.getContent();
        if (content != null && getContext() != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is the title and URL on separate lines, sent through a system
            // chooser.
            shareIntent.putExtra(Intent.EXTRA_TEXT, content.getTitle() + "\n" + content.getUrl());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_label_title)));

            viewModel.tagClickOnShareBottom();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        if (listener != null && viewModel.getContent() != null) {
            viewModel.tagClickOnSubscriptionInToolBar(detailActionBar.getLabelSubscribeButton(), viewModel.getContent().getUrl());
            listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnZoom() {
        if (listener != null) {
            listener.userHasClickedOnDisplaySettingsButton();
        }
    }

    @Override
    public void userHasClickedOnCommentButton() {
        if (listener != null && viewModel != null && viewModel.getContent() != null) {
            viewModel.tagClickOnCommentBottom(false);
            listener.userHasClickedOnComments(viewModel.getContent());
        }
    }

    @Override
    public void userHasClickedOnMoreCommentButton() {
        if (listener != null && viewModel != null && viewModel.getContent() != null) {
            viewModel.tagClickOnCommentBottom(true);
            listener.userHasClickedOnComments(viewModel.getContent());
        }
    }

    @Override
    public void userHasClickedOnLink(String url) {
        if (listener != null) {
            listener.userHasClickedOnLink(url, null);
        }
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menuListContent) {
        if (listener != null) {
            listener.userHasClickedOnKeyword(menuListContent);
        }
    }

    @Override
    public void userHasClickedOnConsentFold(boolean expanded) {
        // The fold state is only stored here; the SessionData observer then updates the view.
        AnalyticsHelper.Content.INSTANCE.tagRecollectionFoldButton(expanded);
        SessionData.setHasUserReducedConsentForceRecollectionView(expanded);
    }

    @Override
    public void userHasClickedOnCMPButtonInConsent(boolean expanded) {
        if (listener != null) {
            AnalyticsHelper.Content.INSTANCE.tagRecollectionCMPButton(expanded);
            listener.userHasClickedOnCmpButton();
        }
    }

    @Override
    public void userHasClickedOnConnexionButtonInConsent(boolean expanded) {
        if (listener != null) {
            AnalyticsHelper.Content.INSTANCE.tagRecollectionConnectionButton(expanded);
            listener.userHasClickedOnConnexion();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButtonInConsent(boolean expanded) {
        // The tag is sent whenever a listener exists, but navigation also needs content for its
        // URL.
        if (listener != null) {
            AnalyticsHelper.Content.INSTANCE.tagRecollectionSubscribeButton(expanded);
            if (viewModel.getContent() != null) {
                listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
            }
        }
    }

    public void handleZoomLevelChange(float newZoom) {
        if (adapter != null) {
            adapter.setZoomLevel(newZoom);
        }
    }

    @Override
    public int getAvailableWidth() {
        // Returns the width in dp, using the RecyclerView's measured width once laid out and the
        // full screen width before that. For example, 1080 px at density 2.75 gives 392.7,
        // truncated to 392.
        float density = getResources().getDisplayMetrics().density;
        int width = recyclerView != null && recyclerView.getMeasuredWidth() != 0 ? recyclerView.getMeasuredWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
        float widthdp = width / density;
        return (int) widthdp;
    }

    public int getSuggestionBarId () {
        return R.id.suggestionbar;
    }

    public abstract NativeAdapter getAdapter(GamAdLoader gamAdLoader, AdPartnerHelper.Loader contentLoader);
    public abstract VM createViewModel();
    public abstract AdPartnerHelper.Loader instantiatePartnerAdLoader();

    // region Management of scroll in Recyclerview

    /**
     * Checks that the bottom of the screen, for the given scroll position, is still above the partner ad top position
     */
    private boolean canDisplayBottomElement(int boxPosition) {
        // Uses the display height, not the RecyclerView height. For example, scroll 500 plus
        // height 2000 gives 2500, which is allowed with an ad top of 3000 but not with 2400.
        int contentHeight = getResources().getDisplayMetrics().heightPixels;

        int newPos = boxPosition + contentHeight;
        return partnerAdTopPosition == 0 || newPos < partnerAdTopPosition;
    }

    /**
     * This method handles the appearance of a recollection block at the bottom of the screen.
     * The {@link #displayRecollection} flag keeps the result for the scroll handling.
     */
    private void checkIfRecollectionMustBeDisplayed() {
        if (recollectionView != null) {
            // The banner appears only when recollection is activated, the user is not a subscriber
            // and ad purposes are refused.
            displayRecollection = viewModel.isRecollectionActivated && !userIsSubscriber && !adPurposesAuthorized;

            if (!displayRecollection) {
                recollectionView.handleVisibility(false);
            } else {
                recollectionView.handleVisibility(true);
                // Tags only while the fragment is visible; if it is not, setUserVisibleHint sends
                // the tag when the fragment becomes visible.
                if (!recollectionDisplayTagged && getUserVisibleHint()) {
                    AnalyticsHelper.Content.INSTANCE.tagRecollectionDisplay();
                    recollectionDisplayTagged = true;
                }
            }
        }
    }

    private AdPartnerHelper.Loader getPartnerAdLoader() {
        // If the subclass returns null, the field stays null and instantiation is attempted again
        // on each call, so callers check for null.
        if (partnerAdLoader == null) {
            partnerAdLoader = instantiatePartnerAdLoader();
        }
        return partnerAdLoader;
    }

    private void handleScrollChange(int oldScrollPosition, int scrollPosition) {
        // The ad position is measured before deciding visibility, so this scroll already uses the
        // latest ad top.
        initInnerViewsMetrics(scrollPosition, adHasLoaded);

        // Moves of 5 pixels or less change nothing. For example, going from 100 to 104 is ignored,
        // while going from 100 to 110 is handled.
        if (Math.abs(scrollPosition - oldScrollPosition) > 5) {

            // The recollection view takes priority over the suggestion bar: the bar is hidden, and
            // the banner shows only while the bottom of the screen is above the ad.
            if (displayRecollection && recollectionView != null) {
                if (suggestionBar != null) {
                    suggestionBar.handleVisibility(false);
                }

                recollectionView.handleVisibility(canDisplayBottomElement(scrollPosition));
            } else if (suggestionBar != null) {
                // The suggestion bar appears only when scrolling up (offset decreasing) with the
                // bottom still above the ad; scrolling down always hides it.
                if (scrollPosition < oldScrollPosition) {
                    if (canDisplayBottomElement(scrollPosition)) {
                        suggestionBar.handleVisibility(true);
                        if (viewModel != null) {
                            viewModel.tagSuggestionShown(suggestionBar.getSuggestedContent());
                        }

                    } else {
                        suggestionBar.handleVisibility(false);
                    }

                } else {
                    suggestionBar.handleVisibility(false);
                }
            }
        }
    }

    private void initInnerViewsMetrics(int scrollPosition, boolean isPartnerAdLoaded) {
        // Measures only while no position is stored or after an ad has loaded, and only when the
        // adapter has a partner ad view.
        if (recyclerView != null && adapter != null && adapter.getPartnerAdView() != null && (partnerAdTopPosition == 0 || isPartnerAdLoaded)){
            int[] adLocation = new int[2];
            adapter.getPartnerAdView().getLocationInWindow(adLocation); //Position relative to the window
            // A y of 0 or less means the ad top is at or above the window top, so the stored
            // position is kept. For example, y 1800 at scroll 600 stores 2400.
            if (adLocation[1] > 0) {
                partnerAdTopPosition = adLocation[1] + scrollPosition;
            }
        }
    }

    // endregion

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is stored because the adapter may not exist yet; onCreateView applies it when
        // the adapter is created.
        isScreenVisible = isVisibleToUser;
        if (adapter != null) {
            adapter.setDisplayedOnScreen(isVisibleToUser);
        }

        if(isVisibleToUser) {
            if (viewModel != null) {
                viewModel.incrementContentViewCount();
            }

            // Sends the recollection display tag if the banner became visible while the fragment
            // was hidden.
            if (recollectionView != null && recollectionView.getVisibility() == View.VISIBLE && !recollectionDisplayTagged) {
                AnalyticsHelper.Content.INSTANCE.tagRecollectionDisplay();
                recollectionDisplayTagged = true;
            }
        }
    }

    public GamAdLoader getGamAdLoader() {
        // Created on demand for the current activity; onDestroyView clears it, so the next call
        // makes a new loader.
        if (gamAdLoader == null) {
            gamAdLoader = new GamAdLoader(getActivity());
        }
        return gamAdLoader;
    }
}
