package com.qualano.alessio.topwallpapers.model;

import com.android.billingclient.api.h;

/**
 * Holds the id, title and price copied from details at construction. With no setters, these never
 * change.
 */
public class ProductInfo {
    private String productId;
    private String price;
    private String title;

    public ProductInfo(h details, String
            purchaseToken) {
        this.productId = details.d();
        String priceCurrencyCode = details.e();
        this.title = details.b();
        this.price = details.a();
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return getPrice() + " " + getTitle();
    }
}
