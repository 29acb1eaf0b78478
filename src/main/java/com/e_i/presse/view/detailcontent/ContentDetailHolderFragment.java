/*
 * Hosts one content item inside a pager page. It loads the content through its view model, then
 * picks a child detail fragment by the content's type, or a restricted one when the user lacks
 * access, and swaps it into the holder layout. Observers on the view model drive display,
 * analytics tagging and interstitial ad requests, while screenCanBeTagged and the user-visible
 * hint together keep a screen view from being tagged twice during paging. The public fields must
 * be set before onActivityCreated, because the view model factory reads them there. The parent
 * pager is reached back through a weakly held PagerListener for interstitial and scroll events.
 */
package com.e_i.presse.view.detailcontent;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Gallery;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.common.CustomWebView;
import com.e_i.presse.view.detailcontent.nativeviews.audio.AudioDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.gallery.GalleryDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.live.LiveDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.survey.SurveyDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.video.VideoDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.ArticleDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RestrictedDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichContentDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichLiveDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.WebContentDetailFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ContentDetailHolderFragment extends LoadingFragmentBase implements RichLiveDetailFragment.RefreshListener, CustomWebView.NestedScrollListener {

    private static final String FRAGMENT_TAG = "content";

    /**
     * content, contentList, trackingProperties and shouldDisplayInterstitial are only read when
     * the factory is built in onActivityCreated, so later changes do not reach an existing view
     * model.
     */
    public ContentLight content;
    public List<ContentLight> contentList;
    public HashMap<String, String> trackingProperties;
    public boolean shouldDisplayInterstitial = false;
    /**
     * Unlike the fields above, this is read each time displayContent builds a web child, and
     * preload sets it on the child directly.
     */
    public boolean isPreloaded = false;

    private ContentDetailHolderFragmentViewModel viewModel;
    //To not have leaks in the activity, it is better to keep the listener maintained by weak ref
    private WeakReference<PagerListener> pagerListener;

    /**
     * Set to false right after a screen view is tagged, and back to true when the page is hidden
     * or paused, so each visit tags at most once.
     */
    private boolean screenCanBeTagged = true;
    /**
     * The child most recently shown by displayContent; it is cleared in onDestroyView, so preload
     * and the restricted page view do nothing while there is no view.
     */
    private Fragment holdedFragment = null;

    public ContentDetailHolderFragment() {
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_not_loaded_content_layout;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a configuration change ViewModelProvider returns the existing view model for this
        // fragment, and this factory is then not used.
        ContentDetailHolderFragmentViewModel.Factory factory = new ContentDetailHolderFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, shouldDisplayInterstitial, getUserPath(), trackingProperties);
        viewModel = new ViewModelProvider(this, factory).get(ContentDetailHolderFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            // Observers are bound to the view lifecycle, so they are removed automatically when
            // the view is destroyed and re-added on the next onActivityCreated.
            viewModel.getContent().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentBaseResource) {
                    // Runs for every emission so the loading, network error and no data views
                    // follow failures too; the child is only built on success with data.
                    handleLoading(contentBaseResource);
                    if (contentBaseResource != null && contentBaseResource.isSuccess() && contentBaseResource.getData() != null) {
                        displayContent(contentBaseResource.getData());
                        handleAnalyticsTag();
                        // The content and the interstitial flag can arrive in either order, so
                        // each observer tries the request with the other's current value;
                        // getContentIfNotHandled ensures the ad is requested at most once per
                        // event.
                        handleLoadingOfInterstitial(viewModel.shouldLoadInterstitialAd().getValue(), contentBaseResource);
                    }
                }
            });

            viewModel.shouldLoadInterstitialAd().observe(getViewLifecycleOwner(), new Observer<Event<Boolean>>() {
                @Override
                public void onChanged(@Nullable Event<Boolean> booleanEvent) {
                    if (booleanEvent != null) {
                        handleLoadingOfInterstitial(booleanEvent, viewModel.getContent().getValue());
                    }
                }
            });

            viewModel.getUser().observe(getViewLifecycleOwner(), new Observer<User>() {
                @Override
                public void onChanged(@Nullable User user) {
                }
            });

            viewModel.getPurchaseOrder().observe(getViewLifecycleOwner(), new Observer<PurchaseOrder>() {
                @Override
                public void onChanged(@Nullable PurchaseOrder purchaseOrder) {
                }
            });
        }
    }

    /**
     * Does nothing until the view model exists and the content is non-null, since every child
     * reads the content list and user path from it.
     */
    private void displayContent(ContentBase content) {
        if (content == null || viewModel == null) {
            return;
        }

        FragmentBase fragment = null;

        if (content.getHasUserAccessToContent()) {
            // The first matching type wins; content of none of these types leaves fragment null
            // and the holder keeps whatever it showed before.
            if (content instanceof Article) {
                ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                articleDetailFragment.content = content;
                articleDetailFragment.contentList = viewModel.getContentList();
                fragment = articleDetailFragment;
            } else if (content instanceof Audio) {
                AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
                audioDetailFragment.content = content;
                audioDetailFragment.contentList = viewModel.getContentList();
                fragment = audioDetailFragment;
            } else if (content instanceof Gallery) {
                GalleryDetailFragment galleryDetailFragment = new GalleryDetailFragment();
                galleryDetailFragment.content = content;
                galleryDetailFragment.contentList = viewModel.getContentList();
                fragment = galleryDetailFragment;
            } else if (content instanceof Live) {
                LiveDetailFragment liveDetailFragment = new LiveDetailFragment();
                liveDetailFragment.content = content;
                liveDetailFragment.contentList = viewModel.getContentList();
                fragment = liveDetailFragment;
            } else if (content instanceof RichContent) {
                RichContentDetailFragment richContentDetailFragment = new RichContentDetailFragment();
                richContentDetailFragment.content = content;
                richContentDetailFragment.contentList = viewModel.getContentList();
                fragment = richContentDetailFragment;
            } else if (content instanceof RichLive) {
                RichLiveDetailFragment richLiveDetailFragment = new RichLiveDetailFragment();
                richLiveDetailFragment.content = content;
                richLiveDetailFragment.contentList = viewModel.getContentList();
                // The RichLive child reports refreshed content back through contentHasBeenUpdate.
                richLiveDetailFragment.setRefreshListener(this);
                fragment = richLiveDetailFragment;
            } else if (content instanceof Survey) {
                SurveyDetailFragment surveyDetailFragment = new SurveyDetailFragment();
                surveyDetailFragment.content = content;
                surveyDetailFragment.contentList = viewModel.getContentList();
                fragment = surveyDetailFragment;
            } else if (content instanceof Video) {
                VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
                videoDetailFragment.content = content;
                videoDetailFragment.contentList = viewModel.getContentList();
                fragment = videoDetailFragment;
            }
        } else {
            RestrictedDetailFragment restrictedDetailFragment = new RestrictedDetailFragment();
            restrictedDetailFragment.content = content;
            restrictedDetailFragment.contentList = viewModel.getContentList();
            fragment = restrictedDetailFragment;
        }

        if (fragment != null) {
            fragment.setUserPath(viewModel.getUserPath());
            // The child gets the holder's current visibility so its own behaviour matches the page
            // that is actually on screen.
            fragment.setUserVisibleHint(getUserVisibleHint());

            // Web children need the preload flag and this fragment as nested scroll listener,
            // which lets isNestedScrolling forward their scrolling to the pager.
            if (fragment instanceof WebContentDetailFragment) {
                ((WebContentDetailFragment)fragment).isPreloaded = isPreloaded;
                ((WebContentDetailFragment)fragment).setNestedScrollListener(this);
            }

            // The tag lets setUserVisibleHint find the child again, and commitAllowingStateLoss
            // lets the swap go through even after state was saved, at the cost of it not being
            // restored.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_holder, fragment, FRAGMENT_TAG)
                    .setPrimaryNavigationFragment(fragment)
                    .commitAllowingStateLoss();

            holdedFragment = fragment;
        }
    }

    /**
     * Requests the interstitial only when the event still holds true and the content has loaded,
     * since ad targeting is built from the loaded content.
     */
    private void handleLoadingOfInterstitial(Event<Boolean> event, ResourceBase<ContentBase> contentBaseResource) {
        if (event != null && contentBaseResource != null && contentBaseResource.isSuccess() && contentBaseResource.getData() != null) {
            // Consumes the event, so a second call with the same event returns null and requests
            // nothing.
            Boolean shouldRequestInterstitialAd = event.getContentIfNotHandled();

            if (shouldRequestInterstitialAd != null && shouldRequestInterstitialAd) {
                AdHelper.INSTANCE.loadInterstitialAd(getActivity(), AdHelper.INSTANCE.getTargetingForInterstitialAdOfContent(contentBaseResource.getData()));

                // The weak reference may already be cleared, so the pager is only told when it is
                // still alive.
                if (pagerListener != null && pagerListener.get() != null) {
                    pagerListener.get().interstitialWasRequested();
                }
            }
        }
    }

    /**
     * For example, the pager shows this page and tags it, setting the flag to false; when the
     * content then loads, the observer calls this again and is skipped. After swiping away and
     * back, the flag is true again and a new view is tagged.
     */
    @Override
    public void handleAnalyticsTag() {
        //It is possible to have tagScreenView that are called twice in pager.
        //To avoid that, the tag will not be called if the events are not sent in the good order.

        if (getUserVisibleHint() && viewModel != null && screenCanBeTagged) {
            viewModel.tagScreenView();
            screenCanBeTagged = false;

            // A restricted page also sends its own page view event alongside the screen view.
            if (holdedFragment != null && holdedFragment instanceof RestrictedDetailFragment) {
                ((RestrictedDetailFragment)holdedFragment).hitPageViewEvent();
            }
        }
    }

    //Method called each time that we scroll the pager. We need to tag the content when we want that.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            handleAnalyticsTag();
        } else {
            //Current content is not visible. We allow to tag the content if the user give the focus again to the content
            screenCanBeTagged = true;
        }

        // The child fragment manager is only used while attached; before that, displayContent
        // later passes the hint to a new child itself.
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);

            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    //Allow to retag the activity if the user pause the app and make it stop
    @Override
    public void onPause() {
        super.onPause();

        // Resuming after a pause counts as a new view, so the next visible hint tags again.
        screenCanBeTagged = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so nothing uses a child whose view is being torn down.
        holdedFragment = null;

        super.onDestroyView();
    }

    //Receive information from holded fragment on pager scrolling
    @Override
    public void isNestedScrolling(boolean isNestedScrolling) {
        // While a web child scrolls internally, the pager's own swiping is turned off, and turned
        // back on when it stops.
        if (pagerListener != null && pagerListener.get() != null) {
            pagerListener.get().disablePagerScroll(isNestedScrolling);
        }
    }

    //Used to communicate with parent pager
    public void setPagerListener(PagerListener listener) {
        // A null listener is ignored and the previous one is kept.
        if (listener != null) {
            pagerListener = new WeakReference<>(listener);
        }
    }

    @Override
    public void contentHasBeenUpdate(@NonNull ContentBase contentBase) {
        //Reload web content (RichLive)
        if (viewModel != null) {
            //Remove observer to get the new livedata...
            viewModel.getContent().removeObservers(getViewLifecycleOwner());
            // Only the content observers are removed; the interstitial, user and purchase order
            // observers stay attached.
            viewModel.contentHasBeenUpdated(contentBase);
        }
    }

    /**
     * Only web children can be preloaded; other content types ignore this call.
     */
    public void preload() {
        //User is currently reading another content, but we want to preload the webView so we specify it
        if (holdedFragment != null && holdedFragment instanceof WebContentDetailFragment) {
            WebContentDetailFragment detailFragment = (WebContentDetailFragment)holdedFragment;
            detailFragment.isPreloaded = true;
            detailFragment.preloadWebView();
        }
    }

    @Override
    public void refreshAfterUserClickOnNetworkError() {
        if (viewModel != null) {
            // Reloads with the current authentication state, so access is checked again if the
            // user signed in meanwhile.
            viewModel.refreshContent(SessionData.isUserAuthenticated());
        }
    }

    /**
     * Implemented by the parent pager and held through a WeakReference by this fragment.
     */
    public interface PagerListener {
        void interstitialWasRequested();
        void disablePagerScroll(boolean disable);
    }
}
