// Stand-in for Play Billing's Purchase (com.android.billingclient.api): never made, as no purchase ever completes here.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String purchaseToken;
    private final List<String> products;

    private Purchase(String purchaseToken, List<String> products) {
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }
}
