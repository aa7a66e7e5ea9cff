/*
 * Holds the product id, localized price and title read once from a billing SkuDetails at
 * construction; toString joins price and title with a space for display.
 */
package com.qualano.alessio.topwallpapers.model;

import com.android.billingclient.api.SkuDetails;

public class ProductInfo {
    private String productId;
    private String price;
    private String title;

    public ProductInfo(SkuDetails details, String
            purchaseToken) {
        this.productId = details.getSku();
        String priceCurrencyCode = details.getPriceCurrencyCode();
        this.title = details.getTitle();
        this.price = details.getPrice();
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
