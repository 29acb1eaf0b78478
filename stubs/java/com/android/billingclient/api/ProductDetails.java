// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): a product of the store and its subscription offers.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    private final String productId;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    /**
     * Play Billing parses these from the store's reply; here the id and offers are handed in.
     */
    ProductDetails(String productId, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }
}
