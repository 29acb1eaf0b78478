/*
 * Builds the kiosk screen's item list and its load-state events by merging kiosk products fetched
 * from NewspaperRepository with the products stored on the device and an optional in-app promotion
 * card. The constructor registers every input as a source of one MediatorLiveData. Changes to the
 * user, favorite edition, selected home layout, purchase order or promotion flag call
 * refreshKiosk, which fetches products again and, on a final non-empty success, stores them and
 * calls handleFusionOfList. Downloaded-product changes only re-run handleFusionOfList over the
 * last stored products. getDatedEditionByCode maps a displayed element back to its dated edition.
 */
package com.e_i.presse.view.kiosk.catalog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.editorial.layout.HomeLayout;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedMilibrisProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.businessmodel.newspaper.KioskProducts;
import com.e_i.presse.businessmodel.newspaper.Universe;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct;
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.InAppPromotionElement;
import com.e_i.presse.view.kiosk.viewobjects.UniverseElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Package-private and built only through Factory, because the constructor is private.
 */
class CatalogFragmentViewModel extends ViewModel {

    private static final String KIOSK_URL = ApplicationData.getWebsiteBaseUrl() + "/liseuse/editions-numeriques";

    private final NewspaperRepository newspaperRepository;
    private final UserCapabilitiesHelper userCapabilitiesHelper;

    /**
     * Receives one event per emission of a refresh request: loading, success, no data, or the
     * repository's own failing resource. tagScreenView reads its latest value.
     */
    private final MutableLiveData<Event<ResourceBase>> loadStateLiveData;
    /**
     * Serves both as the posted item list and as the holder of every observed source.
     * MediatorLiveData only observes its sources while it has an active observer, so no callback
     * below runs before the fragment observes getDatedEditions.
     */
    private final MediatorLiveData<List<ElementBase>> datedEditionsLiveData;
    private final LiveData<User> userLiveData;
    private final LiveData<List<DownloadedProductBase>> downloadedEditionsLiveData;
    /**
     * Local copy of the downloaded products, cleared and refilled on each repository emission. It
     * is searched with indexOf, so whether a catalog edition counts as downloaded depends on
     * DatedEdition.equals accepting the downloaded product.
     */
    private final List<DownloadedProductBase> downloadedEditions;
    /**
     * The constructor already calls refreshKiosk, so the first user emission is only recorded and
     * triggers no second fetch.
     */
    private boolean wasUserDataSetAtLeastOnce = false;

    /**
     * Starts from the purchase feature flag. When that flag is off, no source is registered to
     * change it, so it stays false.
     */
    private boolean shouldDisplayInAppPromotion = ApplicationData.isPurchaseFeatureActivated();
    /**
     * Last successful product set whose universe map was not empty. While it is null,
     * handleFusionOfList posts nothing.
     */
    private KioskProducts kioskProducts;
    private User userValue;
    private Edition favoriteEdition;
    private String favoriteEditionCode;
    private HomeLayout homeLayout;
    private String editionMessageDisplay;
    private PurchaseOrder orderValue;

    /**
     * Properties for the kiosk screen analytics tag. tagScreenView sets them to null after the
     * first tag it sends.
     */
    private HashMap<String, String> trackingProperties;

    /**
     * Resolves every repository from BaseApplication once, when the factory is built, and hands
     * them to the private constructor.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final NewspaperRepository newspaperRepository;
        private final FavoriteEditionRepository favoriteEditionRepository;
        private final UserRepository userRepository;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final ScreenLayoutRepository screenLayoutRepository;
        private final PurchaseOrderRepository purchaseOrderRepository;
        private final HashMap<String, String> trackingProperties;

        public Factory(@NonNull BaseApplication baseApplication, HashMap<String, String> properties) {
            newspaperRepository = baseApplication.getNewsPaperRepository();
            favoriteEditionRepository = baseApplication.getFavoriteEditionRepository();
            userRepository = baseApplication.getUserRepository();
            userCapabilitiesHelper = baseApplication.getUserCapabilitiesHelper();
            screenLayoutRepository = baseApplication.getScreenLayoutRepository();
            purchaseOrderRepository = baseApplication.getOrderRepository();
            trackingProperties = properties;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not read. Every call builds a new CatalogFragmentViewModel with the
            // same repositories and tracking properties.
            return (T) new CatalogFragmentViewModel(
                    newspaperRepository,
                    favoriteEditionRepository,
                    userRepository,
                    userCapabilitiesHelper,
                    screenLayoutRepository,
                    purchaseOrderRepository,
                    trackingProperties);
        }
    }

    /**
     * Order matters here: the favorite edition and home layout snapshots are taken before the
     * first refreshKiosk, so that first request already uses them.
     */
    private CatalogFragmentViewModel(final NewspaperRepository newspaperRepository,
                                     final FavoriteEditionRepository favoriteEditionRepository,
                                     final UserRepository userRepository,
                                     final UserCapabilitiesHelper userCapabilitiesHelper,
                                     final ScreenLayoutRepository screenLayoutRepository,
                                     final PurchaseOrderRepository purchaseOrderRepository,
                                     final HashMap<String, String> trackingProperties) {
        this.newspaperRepository = newspaperRepository;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        downloadedEditions = new ArrayList<>();
        this.trackingProperties = trackingProperties;
        loadStateLiveData = new MutableLiveData<>();
        datedEditionsLiveData = new MediatorLiveData<>();

        // These snapshots are compared with equals against the first emissions of the favorite and
        // layout sources, so an emission equal to the snapshot does not trigger another fetch.
        favoriteEdition = favoriteEditionRepository.getFavoriteEditionValue();
        homeLayout = screenLayoutRepository.getSelectedHomeValue();

        refreshKiosk();
        downloadedEditionsLiveData = newspaperRepository.getDownloadedProducts();
        // A null or empty list empties the local copy, so previously downloaded items are shown as
        // not downloaded on the next merge.
        datedEditionsLiveData.addSource(downloadedEditionsLiveData, downloadedEditions -> {
            this.downloadedEditions.clear();
            if (downloadedEditions != null && downloadedEditions.size() > 0) {
                this.downloadedEditions.addAll(downloadedEditions);
            }
            handleFusionOfList();
        });

        userLiveData = userRepository.getCurrentUser();
        // Refreshes only on a real change after the first emission. Example: A then A gives no
        // refresh; A then null refreshes, since A is not equal to null; null then null gives
        // nothing; null then B refreshes.
        datedEditionsLiveData.addSource(userLiveData, newValue -> {
            if (wasUserDataSetAtLeastOnce) {
                if ((userValue == null) && (newValue != null)
                        || (userValue != null) && !userValue.equals(newValue)) {
                    userValue = newValue;
                    refreshKiosk();
                }
            } else {
                userValue = newValue;
            }
            wasUserDataSetAtLeastOnce = true;
        });

        if (ApplicationData.isPurchaseFeatureActivated()) {
            datedEditionsLiveData.addSource(userCapabilitiesHelper.getPromoteKioskLiveData(), shouldPromote -> {
                // shouldPromote is a Boolean compared with a boolean, so it is unboxed and
                // compared by value. Null emissions are ignored.
                if (shouldPromote != null && shouldPromote != shouldDisplayInAppPromotion) {
                    shouldDisplayInAppPromotion = shouldPromote;
                    refreshKiosk();
                }
            });
        }

        datedEditionsLiveData.addSource(favoriteEditionRepository.getFavoriteEdition(), edition -> {
            // A null favorite edition is ignored, so the previous favorite keeps being sent to
            // refreshKiosk.
            if (edition != null) {
                if (!edition.equals(favoriteEdition)) {
                    favoriteEdition = edition;
                    refreshKiosk();
                }
            }
        });

        datedEditionsLiveData.addSource(screenLayoutRepository.getSelectedHome(), layout -> {
            // As with the favorite edition, a null layout keeps the previous home edition code.
            if (layout != null) {
                if (!layout.equals(homeLayout)) {
                    homeLayout = layout;
                    refreshKiosk();
                }
            }
        });

        final LiveData<PurchaseOrder> orderLiveData = purchaseOrderRepository.getPurchaseOrder();
        // The current order is read synchronously. Unlike the user source, the first emission is
        // compared against this snapshot too, so it refreshes only if it differs.
        orderValue = orderLiveData.getValue();
        datedEditionsLiveData.addSource(orderLiveData, newValue -> {
            if ((orderValue == null) && (newValue != null)
                    || (orderValue != null) && !orderValue.equals(newValue)) {
                orderValue = newValue;
                refreshKiosk();
            }
        });

    }

    /**
     * Rebuilds the list with no download in progress, so every edition takes its state from
     * downloadedEditions alone.
     */
    public void handleFusionOfList() {
        handleFusionOfList(null);
    }

    /**
     * Builds the list in this order: the promotion card or the highlighted edition, then one
     * UniverseElement per universe in map order. A downloadingProduct that equals an edition
     * overrides that edition's download state. postValue allows calls from any thread; several
     * posts made before the main thread runs deliver only the last one.
     */
    public void handleFusionOfList(DownloadProduct downloadingProduct) {
        List<ElementBase> itemList = new ArrayList<>();

        if (kioskProducts != null) {
            // Reset on every merge, so the message stays null when the promotion replaces the
            // highlight or when the highlight has no message.
            editionMessageDisplay = null;
            favoriteEditionCode = kioskProducts.getFavoriteEditionCode();
            DatedEdition highLightDatedEdition = kioskProducts.getHighlightEdition();
            // The promotion takes the highlight's slot. The highlight contributes only its image
            // URL, or "" when it has none.
            if (shouldDisplayInAppPromotion) {
                itemList.add(new InAppPromotionElement(userCapabilitiesHelper.handleHasEssential(), userValue != null,
                        highLightDatedEdition != null && !StringUtils.isEmpty(highLightDatedEdition.getImageUrl()) ?
                                highLightDatedEdition.getImageUrl() : ""));
            } else if (highLightDatedEdition != null) {
                itemList.add(transformObjectInViewObject(highLightDatedEdition, downloadingProduct));

                // Only a non-empty message is kept; a list without one clears the previous message.
                if (highLightDatedEdition.getMessage() != null && !highLightDatedEdition.getMessage().isEmpty()) {
                    editionMessageDisplay = highLightDatedEdition.getMessage();
                }
            }
            // getUniverseMap returns a LinkedHashMap, so universes keep the insertion order from
            // the repository result.
            if (kioskProducts.getUniverseMap() != null && !kioskProducts.getUniverseMap().keySet().isEmpty()) {
                int index = 0;
                for (Universe universe : kioskProducts.getUniverseMap().keySet()) {
                    List<EditionElement> editionsElementList = new ArrayList<>();
                    List<DatedEdition> editions = kioskProducts.getUniverseMap().get(universe);
                    // A universe with no editions still produces a UniverseElement, holding an
                    // empty list.
                    if (editions != null && !editions.isEmpty()) {
                        for (DatedEdition datedEdition : editions) {
                            editionsElementList.add(transformObjectInViewObject(datedEdition, downloadingProduct));
                        }
                    }
                    // Only the first universe (index 0) can carry the favorite flag, and only when
                    // the application setting allows it.
                    itemList.add(new UniverseElement(universe.getLabel(), editionsElementList, index == 0 && ApplicationData.shouldKioskFavoriteBeDisplayed()));
                    index++;
                }
            }

            datedEditionsLiveData.postValue(itemList);
        }
    }

    // Returns a downloaded copy of the edition when it is stored locally, otherwise the edition itself
    private DatedEdition getDownloadedEditionIfExist(DatedEdition datedEdition) {
        DatedEdition _datedEdition = datedEdition;
        if (_datedEdition != null
                && downloadedEditions != null && !downloadedEditions.isEmpty()) {

            // indexOf calls _datedEdition.equals on each stored product. -1 means the edition was
            // never downloaded.
            int index = downloadedEditions.indexOf(_datedEdition);
            if (index != -1) {
                DownloadedProductBase downloadedProductBase = downloadedEditions.get(index);
                if (downloadedProductBase != null) {
                    // The copy gets the stored thumbnail, file and size. shouldBeUpdated is true
                    // only when the catalog version date is strictly later than the stored one.
                    // Example: a catalog version at 10:00 against a stored one at 09:00 gives
                    // true; equal times give false. Other DownloadedProductBase subclasses leave
                    // the catalog edition unchanged.
                    if (downloadedProductBase instanceof DownloadedMilibrisProduct) {
                        _datedEdition = new DownloadedMilibrisProduct(
                                _datedEdition,
                                downloadedProductBase.thumbnailPath,
                                downloadedProductBase.filePath,
                                downloadedProductBase.fileSize);
                        ((DownloadedProductBase) _datedEdition).shouldBeUpdated = datedEdition.getVersionDate()
                                .after(downloadedProductBase.getVersionDate());
                    } else if (downloadedProductBase instanceof DownloadedPdfProduct) {
                        _datedEdition = new DownloadedPdfProduct(
                                _datedEdition,
                                downloadedProductBase.thumbnailPath,
                                downloadedProductBase.filePath,
                                downloadedProductBase.fileSize);
                        ((DownloadedProductBase) _datedEdition).shouldBeUpdated = datedEdition.getVersionDate()
                                .after(downloadedProductBase.getVersionDate());
                    }
                }
            }
        }

        return _datedEdition;
    }

    /**
     * Returns null for a null edition. An active download matching the catalog edition takes
     * priority over stored state. Outside a download, the status passed on is ERROR with
     * percentage 0.
     */
    private EditionElement transformObjectInViewObject(DatedEdition datedEdition, DownloadProduct downloadingProduct) {
        EditionElement editionElement = null;
        if (datedEdition != null) {
            DatedEdition _datedEdition = getDownloadedEditionIfExist(datedEdition);

            boolean isDownloaded;
            boolean shouldBeUpdated;
            DownloadProductStatus downloadProductStatus = DownloadProductStatus.ERROR;
            float percentage;
            if (downloadingProduct != null && downloadingProduct.getData() != null
                    && downloadingProduct.getData().equals(datedEdition)) {
                // The download's own data replaces the stored copy. shouldBeUpdated is forced to
                // false while it is in progress or done.
                _datedEdition = downloadingProduct.getData();
                isDownloaded = downloadingProduct.getStatus() == DownloadProductStatus.SUCCESS;
                shouldBeUpdated = false;
                downloadProductStatus = downloadingProduct.getStatus();
                percentage = downloadingProduct.getDownloadPercentage();
            } else {
                isDownloaded = _datedEdition instanceof DownloadedProductBase;
                shouldBeUpdated = isDownloaded && ((DownloadedProductBase) _datedEdition).shouldBeUpdated;
                percentage = 0;
            }

            // A non-null getFormatMilibris marks the edition as that format. Otherwise the PDF
            // format supplies the requires-resource flag, and the element's later boolean is true.
            boolean isMilibrisEdition = _datedEdition.getFormatMilibris() != null;

            String editionCode = _datedEdition.getEdition().getCode();
            String editionLabel = _datedEdition.getEdition().getLabel();
            String pictureUrl;
            // A stored copy with a non-empty thumbnail path is shown from the local file.
            // Otherwise the image URL comes from the catalog edition passed in, not from the
            // download data.
            if (_datedEdition instanceof DownloadedProductBase && !StringUtils.isEmpty(((DownloadedProductBase) _datedEdition).thumbnailPath)) {
                pictureUrl = ImageUtils.getFileImageUrl(((DownloadedProductBase) _datedEdition).thumbnailPath);
            } else {
                pictureUrl = datedEdition.getImageUrl();
            }
            editionElement = new EditionElement(
                    editionCode,
                    editionLabel,
                    pictureUrl,
                    isDownloaded,
                    shouldBeUpdated,
                    downloadProductStatus,
                    percentage,
                    _datedEdition.getPublicationDate(),
                    (isMilibrisEdition ? _datedEdition.getFormatMilibris() : _datedEdition.getFormatPdf()).isRequiresResourceToBeViewed(),
                    false,
                    _datedEdition.getUniverse(),
                    !isMilibrisEdition,
                    _datedEdition.getMessage()
            );
        }

        return editionElement;
    }

    /**
     * Reverse lookup for a tapped element. The highlight must match code, publication date and
     * universe. Other editions are searched only in the element's universe, by code and date, and
     * the first match wins. Returns the downloaded copy when one exists, or null for an empty key
     * or no match. kioskProducts is read directly, so callers use elements from a posted list,
     * which only exists once kioskProducts is set.
     */
    public DatedEdition getDatedEditionByCode(EditionElement editionElement) {
        DatedEdition datedEdition = null;
        if (!StringUtils.isEmpty(editionElement.editionKey)) {
            if (kioskProducts.getHighlightEdition() != null
                    && editionElement.editionKey.equals(kioskProducts.getHighlightEdition().getEdition().getCode())
                    && editionElement.publicationDate.equals(kioskProducts.getHighlightEdition().getPublicationDate())
                    && editionElement.universe.equals(kioskProducts.getHighlightEdition().getUniverse())) {
                datedEdition = getDownloadedEditionIfExist(kioskProducts.getHighlightEdition());
            } else {
                LinkedHashMap<Universe, List<DatedEdition>> universeMap = kioskProducts.getUniverseMap();
                if (universeMap != null) {
                    List<DatedEdition> editionsList = universeMap.get(editionElement.universe);
                    if (editionsList != null && !editionsList.isEmpty()) {
                        for (DatedEdition datedEdition1 : universeMap.get(editionElement.universe)) {
                            if (datedEdition1.getEdition().getCode().equals(editionElement.editionKey)
                                    && datedEdition1.getPublicationDate().equals(editionElement.publicationDate)) {
                                datedEdition = getDownloadedEditionIfExist(datedEdition1);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return datedEdition;
    }

    public LiveData<List<ElementBase>> getDatedEditions() {
        return datedEditionsLiveData;
    }

    /**
     * Set during the last merge from a highlighted edition's non-empty message.
     */
    public String getEditionMessageDisplay() {
        return editionMessageDisplay;
    }

    /**
     * Copied from kioskProducts on each merge. It stays null until the first successful fetch.
     */
    public String getFavoriteEditionCode() {
        return favoriteEditionCode;
    }

    public LiveData<Event<ResourceBase>> getLoadState() {
        return loadStateLiveData;
    }

    /**
     * Asks the helper on each call instead of using a cached value.
     */
    public boolean isUserEssential() {
        return userCapabilitiesHelper.handleHasEssential();
    }

    @Override
    public void onCleared() {
        datedEditionsLiveData.removeSource(userLiveData);
        datedEditionsLiveData.removeSource(downloadedEditionsLiveData);
        super.onCleared();
    }

    /**
     * Each call adds a new one-shot source for a fresh repository request, sending "" when no
     * favorite or home code is known. Overlapping calls each complete on their own, and the last
     * final success to arrive sets kioskProducts.
     */
    public void refreshKiosk() {
        final String favoriteEditionString = favoriteEdition != null && !StringUtils.isEmpty(favoriteEdition.getCode()) ?
                favoriteEdition.getCode() : "";
        final String homeEditionString = homeLayout != null && !StringUtils.isEmpty(homeLayout.getEditionCode()) ?
                homeLayout.getEditionCode() : "";
        final LiveData<ResourceBase<KioskProducts>> liveData = newspaperRepository.getDatedEditions(favoriteEditionString, homeEditionString);
        datedEditionsLiveData.addSource(liveData, new Observer<ResourceBase<KioskProducts>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<KioskProducts> listResource) {
                if (listResource != null) {
                    Event<ResourceBase> res;
                    if (listResource.isFinal()) {
                        // Detaching on the final resource means later emissions of this request
                        // are ignored and sources don't pile up across refreshes.
                        datedEditionsLiveData.removeSource(liveData);
                        if (listResource.isSuccess() && listResource.getData() != null) {
                            // An empty universe map reports no data but keeps the previous
                            // kioskProducts, so the last posted list stays displayed.
                            if (!listResource.getData().getUniverseMap().isEmpty()) {
                                kioskProducts = listResource.getData();
                                handleFusionOfList();
                                res = new Event<>(new ResourceSuccess<>());
                            } else {
                                res = new Event<>(new ResourceNoData<>());
                            }
                        } else {
                            // Failures are forwarded as the repository's resource, wrapped in a
                            // new Event.
                            res = new Event<>(listResource);
                        }
                    } else {
                        res = new Event<>(new ResourceLoading<>());
                    }
                    // Posted for every non-null emission, including each intermediate loading
                    // state.
                    loadStateLiveData.postValue(res);
                }
            }
        });
    }

    /**
     * Delegates the decision about whether to refresh to the helper; a change in the promote flag
     * then reaches the source registered in the constructor.
     */
    public void refreshUserCapabilities() {
        userCapabilitiesHelper.checkIfUserCapabilitiesShouldBeRefresh();
    }

    public void removeEditionFromStorage(DownloadedProductBase downloadedProduct) {
        // Null is ignored. A single product is wrapped in a one-element list for the repository's
        // batch delete.
        if (downloadedProduct != null) {
            newspaperRepository.deleteDownloadProducts(Collections.singletonList(downloadedProduct));
        }
    }

    public void saveConsultationTime() {
        // Records the current time as the last kiosk consultation.
        newspaperRepository.setKioskLastConsultation(new Date());
    }

    /**
     * Tags only when the latest load event holds a success, so loading, no-data or failure states
     * send nothing. After the first tag the properties are set to null, so later tags pass null.
     */
    public void tagScreenView() {
        final Event<ResourceBase> resourceEvent = loadStateLiveData.getValue();
        if (resourceEvent != null
                && resourceEvent.peekContent() != null &&
                resourceEvent.peekContent().isSuccess()) {
            AnalyticsHelper.INSTANCE.tagKioskScreen(trackingProperties);

            trackingProperties = null;
        }
    }
}
