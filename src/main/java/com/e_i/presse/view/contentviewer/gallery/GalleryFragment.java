/*
 * Shows a full-screen, swipeable gallery of a content's images with ads mixed in, an HTML caption
 * legend and an "n/total" counter in a transparent toolbar. The host sets content and imageList,
 * onCreateView wires the views, and onActivityCreated builds the view model. The view model's item
 * list then fills the adapter, or closes the gallery when it is empty. Each page change stores the
 * position in the view model and refreshes the legend, the counter and the analytics tag. The
 * adapter gets ad views on demand through one GamAdLoader that follows the fragment's pause,
 * resume and destroy, and a tap toggles the overlay group.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.nativeads.gam.GamAdLoader;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.ZoomViewPager;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import kotlin.Unit;

/**
 * GalleryFragment: Gallery view of images
 */
public class GalleryFragment extends FragmentBase<GalleryFragment.Listener> implements
        ViewPager.OnPageChangeListener,
        GalleryViewAdapter.Listener,
        GalleryViewAdapter.Provider,
        CustomToolbar.Listener {

    /**
     * Scoped to this fragment, so the pager position it stores outlives a recreated view.
     */
    private GalleryFragmentViewModel viewModel;
    /**
     * Must be assigned, together with content, before onActivityCreated; both are read only when
     * the view model is first created.
     */
    public List<Image> imageList;
    public ContentBase content;
    private Group galleryGroup;
    private GalleryViewAdapter adapter;
    private GamAdLoader adLoaderHelper;
    private CustomTextView textViewLegend;
    private ZoomViewPager viewPager;
    private CustomToolbar toolbar;

    @Override
    public int getFragmentLayout () {
        return R.layout.fragment_gallery_layout;
    }


    /**
     * Builds a fresh loader whenever the field is null, for example after onDestroyView cleared
     * it, so every lifecycle callback gets a non-null loader.
     */
    private GamAdLoader getAdLoaderHelper() {
        if (adLoaderHelper == null) {
            adLoaderHelper = new GamAdLoader(getActivity());
        }
        return adLoaderHelper;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            // Each new view gets its own loader, replacing any earlier one, since onDestroyView
            // destroys and drops the loader.
            adLoaderHelper = new GamAdLoader(getActivity());

            //creating adapter and assigning it
            adapter = new GalleryViewAdapter(this, this);

            textViewLegend = view.findViewById(R.id.gallery_legend);
            toolbar = view.findViewById(R.id.toolbar);
            galleryGroup = view.findViewById(R.id.gallery_group);
            viewPager = view.findViewById(R.id.picture_view_pager);

            toolbar.setToolbarTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.invariant_white));
            toolbar.setToolbarLeftButtonImage(ContextCompat.getDrawable(toolbar.getContext(), R.drawable.ic_close), ContextCompat.getColor(toolbar.getContext(), R.color.invariant_white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            toolbar.setListener(this);

            // Items are pushed into the adapter later, by the images observer in
            // onActivityCreated.
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);

            //forward link clicks in the legend to the listener
            TextExtensionsKt._handleUrlClicks(textViewLegend, link -> {
                // The lambda returns Unit because the Kotlin extension expects a function
                // returning Unit.
                listener.userHasClickedOnLink(link);
                return Unit.INSTANCE;
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // content and imageList are used only when the provider holds no view model yet; an
        // existing instance keeps its own items and position.
        GalleryFragmentViewModel.Factory factory = new GalleryFragmentViewModel.Factory(BaseApplication.getApplication(), content, imageList);
        viewModel = new ViewModelProvider(this, factory).get(GalleryFragmentViewModel.class);

        if (getViewLifecycleOwner() != null) {
            viewModel.getZoom().observe(getViewLifecycleOwner(), new Observer<Float>() {
                @Override
                public void onChanged(@Nullable Float aFloat) {
                }
            });

            viewModel.getImages().observe(getViewLifecycleOwner(), new Observer<List<GalleryFragmentViewModel.GalleryItem>>() {
                @Override
                public void onChanged(@Nullable List<GalleryFragmentViewModel.GalleryItem> images) {
                    if  ((images != null) && (images.size() > 0)) {
                        adapter.setItems(images);
                        // Restores the stored position, 0 on first creation, after the items are
                        // set so that the pager already has that page.
                        viewPager.setCurrentItem(viewModel.getPosition());
                        setLegendText();
                        toolbar.setLabelText(getImageCounter(viewModel.getPosition()));
                        AnalyticsHelper.INSTANCE.tagContentGalleryScreen(viewModel.getContent());
                        // Only the smallest key of the ad table, ad number 0, is loaded here;
                        // later ads are loaded one ahead in getDfpAdAtPosition.
                        if ((viewModel.getDfpAdList() != null) && viewModel.getDfpAdList().size() > 0) {
                            getAdLoaderHelper().loadAdAtPositionHandleFullScreen(0, viewModel.getDfpAdList().get(viewModel.getDfpAdList().keyAt(0)), getAvailableWidth());
                        }
                    } else {
                        // A null or empty list leaves nothing to show, so the gallery closes
                        // itself through the back callback.
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }

    }

    /**
     * Converts the pager's pixel width, or the screen width while the pager is unmeasured, into dp
     * for the ad request; for example 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private int getAvailableWidth() {
        int width;
        float density = getResources().getDisplayMetrics().density;

        //the available width is provided in dp
        if ((viewPager != null) && (viewPager.getMeasuredWidth() != 0)) {
            width = viewPager.getMeasuredWidth();
        } else {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }

        return (int) (width / density);
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
    
    /**
     * Returns the counter of the item at a pager index, such as "3/10"; ad items hold an empty
     * counter, and the ad label is used only when there is no list or the index is past its end.
     */
    private String getImageCounter(int index) {
        if  (viewModel != null) {
            List<GalleryFragmentViewModel.GalleryItem> images = viewModel.getImages().getValue();
            if ((images != null) && (images.size() > 0)  && (index < images.size())) {
                return images.get(index).imageCounter;
            }
        }
        return getString(R.string.contentlist_label_ad);
    }

    /**
     * Falls back to an empty caption, which is also what ad items carry.
     */
    private String getImageCaption(int index) {
        if  (viewModel != null) {
            List<GalleryFragmentViewModel.GalleryItem> images = viewModel.getImages().getValue();
            if ((images != null) && (images.size() > 0)  && (index < images.size())) {
                if (images.get(index).caption != null) return images.get(index).caption;
            }
        }
        return "";
    }

    /**
     * Display the image legend
     */
    private void setLegendText() {
        // The caption is HTML; compact mode separates block elements with single line breaks.
        textViewLegend.setText(Html.fromHtml(getImageCaption(viewModel.getPosition()), Html.FROM_HTML_MODE_COMPACT));
    }

    /*************************/
    /*  Ad management        */
    /*************************/

    @Override
    public AdManagerAdView getDfpAdAtPosition(int position) {
        // position is looked up as a key of the ad table, whose keys are the ad numbers 0, 1, 2
        // and so on; when no targeting exists for it, a blank ad view is returned so the adapter
        // still gets a view.
        if (viewModel != null && viewModel.getDfpAdList() != null && viewModel.getDfpAdList().size() > 0
                && viewModel.getDfpAdList().indexOfKey(position) >= 0) {

            //preload the next advertisement
            int nextPos = position + 1;
            // Requests ad n+1 while ad n is being shown, so the next ad is already loading when
            // the user reaches it.
            if (viewModel.getDfpAdList().indexOfKey(nextPos) >= 0) {
                AdTargeting targeting = viewModel.getDfpAdList().get(nextPos);
                if (targeting != null) {
                    getAdLoaderHelper().loadAdAtPosition(nextPos, targeting, getAvailableWidth());
                }
            }

            //and return the view of the current one
            AdTargeting targeting = viewModel.getDfpAdList().get(position);
            if (targeting != null) {
                return getAdLoaderHelper().loadAdAtPositionHandleFullScreen(position, targeting, getAvailableWidth());
            }
        }
        return new AdManagerAdView(getContext());
    }

    @Override
    public void onDestroyView() {

        // Destroys the loaded ads before the reference is cleared below.
        getAdLoaderHelper().onDestroy();

        //freeing up all memory references
        toolbar.setListener(null);
        toolbar = null;
        adLoaderHelper = null;
        adapter = null;
        galleryGroup = null;
        textViewLegend = null;
        // Unregisters the fragment before dropping the pager, so the pager no longer refers to the
        // fragment once its view is gone.
        viewPager.removeOnPageChangeListener(this);
        viewPager = null;

        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnToolbar() {
        //nothing to do here
    }

    @Override
    public void userHasClickedOnRightButton() {
        //no right button on toolbar
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // The pager index counts ad pages as well, so position, legend and counter all index the
        // same mixed item list.
        viewModel.setPosition(position);
        setLegendText();
        toolbar.setLabelText(getImageCounter(position));
        AnalyticsHelper.INSTANCE.tagContentGalleryScreen(viewModel.getContent());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //nothing to do
    }

    @Override
    public void onClick() {
        if (galleryGroup != null) {
            // A tap toggles the views in the overlay group between visible and gone.
            galleryGroup.setVisibility((galleryGroup.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Pause and resume reach the loader before the superclass call.
        getAdLoaderHelper().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        getAdLoaderHelper().onResume();
        super.onResume();
    }


    /************************/
    /*  Public interface    */
    /************************/

    /**
     * Listener for the Gallery fragment
     */
    public interface Listener extends FragmentBaseListener {

        /**
         * Called when a link is clicked in the legend
         *
          * @param link: the link the user clicked on
         */
        void userHasClickedOnLink(String link);
    }

}
