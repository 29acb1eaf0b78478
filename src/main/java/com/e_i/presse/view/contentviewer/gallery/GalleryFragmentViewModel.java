/*
 * Turns a content's image list into the gallery's item list, inserting ad slots when ads are
 * allowed. It also keeps the selected pager position and the ad targeting for each slot. The list
 * is built once in the constructor and published through LiveData. The fragment reads the list,
 * the ad table and the content, and writes the position on each page change. The Factory takes the
 * zoom repository and user capabilities from the application, so the provider can build the model
 * with its arguments.
 */
package com.e_i.presse.view.contentviewer.gallery;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.ZoomRepository;

import java.util.ArrayList;
import java.util.List;

class GalleryFragmentViewModel extends ViewModel {

    /**
     * Ads go before image indexes 1 and 5, then before every AD_SPACING-th index after 5: 10, 15,
     * 20 and so on.
     */
    private static final int FIRST_AD_POSITION = 1;
    private static final int AD_SPACING = 5;
    private static final int SECOND_AD_POSITION = 5;
    private static final String COUNTER_SEPARATOR = "/";

    private final UserCapabilitiesHelper userCapabilitiesHelper;
    private final LiveData<Float> zoomLiveData;
    private final MutableLiveData<List<GalleryItem>> imagesLiveData;
    private final int imageCount;
    private int position;
    private ContentBase content;
    private SparseArray<AdTargeting> dfpAdList;

    /**
     * Example with 12 images and ads shown: image 1/12, ad 0, images 2/12 to 5/12, ad 1, images
     * 6/12 to 10/12, ad 2, images 11/12 and 12/12, with table keys 0, 1 and 2 all holding the same
     * content targeting. A null or empty list yields an empty result.
     */
    private List<GalleryItem> convertImages(List<Image> images) {
        List<GalleryItem> result = new ArrayList<>();
        if ((images != null) && (images.size() > 0)) {

            //building the counter part of the legend:
            //each picture should have a text in the following format: "3/10"
            //where there are 10 images and the displayed image is the third.
            String constantVariableCounterPart = COUNTER_SEPARATOR + images.size();

            //showing ads only when the user is allowed to see them
            int adNumber = 0;
            boolean showAds = userCapabilitiesHelper.shouldAdsBeDisplayed()
                    && (SessionData.getUserAuthorisation() != null)
                    && SessionData.getUserAuthorisation().isGoogleAdsAuthorised();

            //for each image create an entry, possibly introducing advertisements in their correct position
            for (int i = 0; i < images.size(); i++) {
                if (showAds && ((i == FIRST_AD_POSITION)
                        || (i == SECOND_AD_POSITION)
                        || ((i > SECOND_AD_POSITION) && ((i - SECOND_AD_POSITION) % AD_SPACING == 0)))) {
                    // Without content no targeting can be built, so the slot is skipped and the ad
                    // number does not advance.
                    if (content != null) {
                        result.add(new AdItem(adNumber));
                        dfpAdList.put(adNumber, AdHelper.INSTANCE.getTargetingForAdOfGalleryOfContent(this.content));
                        adNumber++;
                    }
                }
                Image image = images.get(i);
                // Counters are 1-based while i is 0-based, so i = 2 of 10 images gives "3/10".
                result.add(new ImageItem((i + 1) + constantVariableCounterPart, image.getHtmlCaption(), image));
            }
        }
        return result;
    }

    public static class ImageItem extends GalleryItem {
        final Image image;

        private ImageItem(String imageCounter, String caption, Image image) {
            super(imageCounter, caption);
            this.image = image;
        }
    }

    public static class AdItem extends GalleryItem {
        final int adNumber;

        private AdItem(int adNumber) {
            // Ad items have an empty counter and caption, so the toolbar label and the legend are
            // blank on ad pages.
            super("", "");
            this.adNumber = adNumber;
        }
    }

    public static class GalleryItem {
        final String imageCounter;
        final String caption;

        private GalleryItem(String imageCounter, String caption) {
            this.imageCounter = imageCounter;
            this.caption = caption;
        }
    }

    private GalleryFragmentViewModel(ZoomRepository zoomRepository, ContentBase content, List<Image> images,
                                     UserCapabilitiesHelper userCapabilitiesHelper) {
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.zoomLiveData = zoomRepository.getZoom();
        this.content = content;
        // content and dfpAdList must be set before convertImages runs, because it reads content
        // and fills the table.
        this.dfpAdList = new SparseArray<>();
        this.imagesLiveData = new MutableLiveData<>();
        // postValue hands the list over later on the main thread, so getValue can still be null
        // right after construction; the fragment receives the list through its observer.
        this.imagesLiveData.postValue(convertImages(images));
        this.imageCount = (images != null) ? images.size() : 0;
        this.position = 0;
    }

    public ContentBase getContent() {
        return content;
    }

    public SparseArray<AdTargeting> getDfpAdList() {
        return dfpAdList;
    }

    public LiveData<List<GalleryItem>> getImages() {
        return imagesLiveData;
    }

    public int getPosition() {
        return position;
    }

    public LiveData<Float> getZoom () {
        return zoomLiveData;
    }

    public void setPosition (int position) {
        // Accepts 0 up to and including the list size; any other value leaves the position
        // unchanged.
        if ((position >= 0) && (position <= getImages().getValue().size())) {
            this.position = position;
        }
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ZoomRepository zoomRepository;
        private final List<Image> images;
        private final ContentBase content;
        private final UserCapabilitiesHelper userCapabilitiesHelper;

        @SuppressWarnings("ConstantConditions")
        public Factory(@NonNull BaseApplication application, ContentBase content, List<Image> images) {
            zoomRepository = application.getZoomRepository();
            this.content = content;
            this.images = images;
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create (@NonNull Class<T> viewModelClass) {
            // The requested class is not checked; this factory always builds a
            // GalleryFragmentViewModel.
            return (T) new GalleryFragmentViewModel(zoomRepository, content, images, userCapabilitiesHelper);
        }
    }

}
