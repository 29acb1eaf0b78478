/*
 * Loads one content item by URL through the content repository and republishes each non-null
 * loading state to the view. It reloads that content whenever the observed user or purchase order
 * changes to an unequal value. The constructor starts the first load before wiring mediators over
 * the user and purchase-order sources, and each change then calls refreshContent. When a final
 * successful load allows ads, a one-shot event asks the view to show an interstitial.
 * tagScreenView only acts once content has succeeded; it reports analytics with the tracking
 * properties, clears them so later calls send null, and records the item in navigation history.
 */
package com.e_i.presse.view.detailcontent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.user.User;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ContentDetailHolderFragmentViewModel extends ViewModel {
    /**
     * Each refreshContent call adds a fresh repository source to this mediator; that source is
     * removed once it delivers a final resource.
     */
    private final MediatorLiveData<ResourceBase<ContentBase>> contentLiveData;
    private final MediatorLiveData<User> userLiveData;
    private final MediatorLiveData<PurchaseOrder> inAppPurchaseLiveData;
    private final MutableLiveData<Event<Boolean>> interstitialLoadLiveData;

    private final ContentRepository contentRepository;
    private final NavigationHistoryHelper navigationHistoryHelper;
    private final ContentLight content;
    private final List<ContentLight> contentList;
    /**
     * Cleared after the first interstitial event is posted, so at most one interstitial is
     * requested per view model.
     */
    private boolean shouldLoadInterstitialAd;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    /**
     * Last user and order seen, compared with equals to decide whether a new emission is a real
     * change that needs a reload.
     */
    private User userValue;
    private PurchaseOrder orderValue;
    /**
     * Lets the first user emission pass without a reload, because the constructor has already
     * started one.
     */
    private boolean wasUserDataSetAtLeastOnce = false;
    private final UserPath userPath;
    private HashMap<String, String> trackingProperties;

    private boolean shouldDfpAdsBeDisplayed() {
        return userCapabilitiesHelper.shouldAdsBeDisplayed();
    }

    @SuppressWarnings("ConstantConditions")
    private ContentDetailHolderFragmentViewModel(ContentRepository contentRepository, UserRepository userRepository, PurchaseOrderRepository orderRepository, NavigationHistoryHelper navigationHistoryHelper, ContentLight content, List<ContentLight> contentList, boolean shouldLoadInterstitialAd, UserCapabilitiesHelper userCapabilitiesHelper, UserPath userPath, HashMap<String, String> sourceForTracking) {
        this.contentRepository = contentRepository;
        this.navigationHistoryHelper = navigationHistoryHelper;
        this.content = content;
        this.contentList = contentList;
        this.shouldLoadInterstitialAd = shouldLoadInterstitialAd;
        this.userCapabilitiesHelper = userCapabilitiesHelper;

        this.contentLiveData = new MediatorLiveData<>();
        this.interstitialLoadLiveData = new MutableLiveData<>();

        this.userPath = userPath;

        this.trackingProperties = sourceForTracking;

        // Runs before the user and order mediators exist, so the first load does not wait for
        // either source.
        this.refreshContent(SessionData.isUserAuthenticated());

        LiveData<User> user = userRepository.getCurrentUser();
        this.userValue = user.getValue();
        this.userLiveData = new MediatorLiveData<>();
        this.userLiveData.addSource(user, currentUser -> {
            // A change is null to non-null, or non-null to any unequal value including null; null
            // to null counts as no change.
            if (this.userValue == null && currentUser != null || (this.userValue != null && (!this.userValue.equals(currentUser)))) {
                this.userValue = currentUser;
                if (this.wasUserDataSetAtLeastOnce) {
                    this.refreshContent(SessionData.isUserAuthenticated());
                }
            }
            // The user is forwarded on every emission, changed or not, unlike the purchase order
            // below.
            this.wasUserDataSetAtLeastOnce = true;
            this.userLiveData.postValue(currentUser);
        });

        LiveData<PurchaseOrder> purchaseOrder = orderRepository.getPurchaseOrder();
        this.orderValue = purchaseOrder.getValue();
        this.inAppPurchaseLiveData = new MediatorLiveData<>();
        this.inAppPurchaseLiveData.addSource(purchaseOrder, order -> {
            // The order has no first-emission guard: if the snapshot taken at construction was
            // null and the source later emits an order, content reloads. An emission equal to the
            // snapshot is never forwarded, so observers only see later changes.
            if (this.orderValue == null && order != null || (this.orderValue != null && (!this.orderValue.equals(order)))) {
                this.orderValue = order;
                this.refreshContent(SessionData.isUserAuthenticated());
                this.inAppPurchaseLiveData.postValue(order);
            }
        });
    }

    /**
     * Uses setValue, so it must be called on the main thread; the value replaces whatever the
     * repository last delivered.
     */
    public void contentHasBeenUpdated(ContentBase updatedContent) {
        this.contentLiveData.setValue(new ResourceSuccess<>(updatedContent));
    }

    public LiveData<ResourceBase<ContentBase>> getContent() {
        return this.contentLiveData;
    }

    public List<ContentLight> getContentList() {
        return this.contentList;
    }

    public LiveData<PurchaseOrder> getPurchaseOrder() {
        return this.inAppPurchaseLiveData;
    }

    public LiveData<User> getUser() {
        return this.userLiveData;
    }

    public UserPath getUserPath() {
        return this.userPath;
    }

    public void refreshContent(boolean isUserAuthenticated) {
        if (this.content != null) {
            final LiveData<ResourceBase<ContentBase>> liveData = this.contentRepository.getContent(this.content.getUrl());
            // Intermediate states such as loading pass straight through; null resources are
            // dropped.
            this.contentLiveData.addSource(liveData, contentBaseResource -> {
                if (contentBaseResource != null) {
                    if (contentBaseResource.isFinal()) {
                        // Detaching on the final state stops later emissions of that repository
                        // LiveData from overwriting a newer load or an update set by
                        // contentHasBeenUpdated.
                        this.contentLiveData.removeSource(liveData);
                        if (contentBaseResource.isSuccess() && contentBaseResource.getData() != null) {
                            // All three must hold: the interstitial is still pending, the content
                            // allows ads, and the user's capabilities allow ads.
                            if (shouldLoadInterstitialAd && contentBaseResource.getData().getShouldAdsBeDisplayed() && shouldDfpAdsBeDisplayed()) {
                                this.interstitialLoadLiveData.postValue(new Event<>(true));
                                this.shouldLoadInterstitialAd = false;
                            }
                        }
                    }
                    this.contentLiveData.postValue(contentBaseResource);
                }
            });
        } else {
            // A view model built without content publishes no-data at once instead of loading.
            this.contentLiveData.postValue(new ResourceNoData<>());
        }
    }

    public LiveData<Event<Boolean>> shouldLoadInterstitialAd() {
        return this.interstitialLoadLiveData;
    }

    /**
     * Does nothing until the current value is a success with data, so calling it before the load
     * finishes records neither analytics nor history.
     */
    public void tagScreenView() {
        @SuppressWarnings("ConstantConditions")
        ResourceBase<ContentBase> resource = contentLiveData.getValue();
        if (resource != null) {
            if (resource.isSuccess() && resource.getData() != null) {
                ContentBase contentBase = resource.getData();
                AnalyticsHelper.INSTANCE.tagContentDetailScreen(contentBase, trackingProperties);
                this.trackingProperties = null;
                this.navigationHistoryHelper.addContentHistory(contentBase, new Date());
            }
        }
    }

    /**
     * Pulls repositories and helpers from the application so the view model itself takes no
     * Android context.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        @NonNull
        private final ContentRepository contentRepository;
        @NonNull
        private final UserRepository userRepository;
        @NonNull
        private final PurchaseOrderRepository orderRepository;
        @NonNull
        private final NavigationHistoryHelper navigationHistoryHelper;

        private final ContentLight content;
        private final List<ContentLight> contentList;
        private final boolean shouldLoadInterstitialAd;
        private final UserCapabilitiesHelper userCapabilitiesHelper;
        private final UserPath userPath;
        private final HashMap<String, String> trackingProperties;

        public Factory(@NonNull BaseApplication application, @NonNull ContentLight content, List<ContentLight> contentList, boolean shouldLoadInterstitialAd, UserPath userPath, HashMap<String, String> trackingProperties) {
            this.contentRepository = application.getContentRepository();
            this.userRepository = application.getUserRepository();
            this.orderRepository = application.getOrderRepository();
            this.navigationHistoryHelper = application.getNavigationHistoryHelper();
            this.content = content;
            this.contentList = contentList;
            // Interstitials stay allowed while the global configuration is not loaded yet
            this.shouldLoadInterstitialAd = (application.getGlobalConfigurationRepository().getValue() == null || application.getGlobalConfigurationRepository().getValue().getNativeGamAdsSwitchOn()) && shouldLoadInterstitialAd;
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.userPath = userPath;
            this.trackingProperties = trackingProperties;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not checked; this factory always builds this view model.
            return (T) new ContentDetailHolderFragmentViewModel(this.contentRepository, this.userRepository, this.orderRepository, this.navigationHistoryHelper, this.content, this.contentList, this.shouldLoadInterstitialAd, this.userCapabilitiesHelper, this.userPath, this.trackingProperties);
        }
    }
}
