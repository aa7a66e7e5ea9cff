package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's Purchase (not served by any registry): a product the user owns,
 * named by its SKU, with the token that consumes it.
 */
public class Purchase {

    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
