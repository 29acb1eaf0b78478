/*
 * Builds the gallery pager's pages in code from `items`: an `AdItem` becomes a centred ad view
 * taken from `Provider`, and any other item an `ImageView` loaded from its URL. Each page view is
 * also the key object that `ViewPager` tracks, which is why `isViewFromObject` compares the two
 * directly. `getItemPosition` returns `POSITION_NONE`, so `setItems` makes the pager rebuild every
 * page.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.e_i.presse.R;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the full-screen gallery: a picture, or an ad the provider supplies by its ad number.
 * A tap on a picture goes to the listener.
 */
class GalleryViewAdapter extends PagerAdapter {

    interface Listener {
        void onClick();
    }

    interface Provider {
        AdManagerAdView getDfpAdAtPosition(int position);
    }

    /**
     * Weak references keep the adapter from holding its listener and provider alive. Once they are
     * collected, ad pages stay empty and taps do nothing.
     */
    private final WeakReference<Listener> listenerWeakReference;
    private final WeakReference<Provider> providerWeakReference;
    private List<GalleryFragmentViewModel.GalleryItem> items = new ArrayList<>();

    GalleryViewAdapter(Listener listener, Provider provider) {
        listenerWeakReference = new WeakReference<>(listener);
        providerWeakReference = new WeakReference<>(provider);
    }

    /**
     * The list is stored as given, not copied.
     */
    void setItems(List<GalleryFragmentViewModel.GalleryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // `instantiateItem` returns the page view itself, so a page matches its key only by
        // identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GalleryFragmentViewModel.GalleryItem item = items.get(position);
        View page;
        // Any item that is not an `AdItem` is cast to `ImageItem`, so only these two kinds are
        // handled.
        if (item instanceof GalleryFragmentViewModel.AdItem) {
            FrameLayout adContainer = new FrameLayout(container.getContext());
            Provider provider = providerWeakReference.get();
            if (provider != null) {
                // The ad is looked up by its own `adNumber`, not by the page's position in the
                // pager.
                AdManagerAdView adView = provider.getDfpAdAtPosition(((GalleryFragmentViewModel.AdItem) item).adNumber);
                // The same ad view can come back for a page that is built again, so it is taken
                // out of its old parent before being added, since a view can have only one parent.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // The ad keeps its natural size, centred in a frame that fills the page.
                adContainer.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            }
            page = adContainer;
        } else {
            ImageView imageView = new ImageView(container.getContext());
            GalleryFragmentViewModel.ImageItem imageItem = (GalleryFragmentViewModel.ImageItem) item;
            ImageLoadingUtils.loadImageFromUrl(imageView, imageItem.image.getUrl(), R.drawable.sh_placeholder, ImageView.ScaleType.FIT_CENTER);
            // The caption becomes the image's content description, which accessibility services
            // read out.
            imageView.setContentDescription(imageItem.image.getCaption());
            imageView.setOnClickListener(v -> {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().onClick();
                }
            });
            page = imageView;
        }
        // Every page, whether an ad or a picture, fills the pager.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the page also takes out the ad view it holds; a later `instantiateItem` for
        // that ad adds it again.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // `POSITION_NONE` makes the pager destroy and recreate every page after
        // `notifyDataSetChanged`, rather than keep pages it has already built.
        return POSITION_NONE;
    }
}
