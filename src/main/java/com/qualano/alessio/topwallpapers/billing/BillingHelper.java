package com.qualano.alessio.topwallpapers.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Talks to the store's billing client for one activity. It connects at once; once connected the
 * listener hears it and gets the purchases owned, and again after each purchase flow that ends
 * with purchases. The response code stays -1 until the connection answers.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingConnected();

        /** A purchase consumed by query(token): its token and the response code. */
        void onPurchaseCompleted(String purchaseToken, int responseCode);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    private int billingClientResponseCode = -1;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        connect();
    }

    public void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingConnected();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void queryPurchases() {
        listener.onPurchasesUpdated(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener detailsListener) {
        billingClient.querySkuDetailsAsync(itemType, skuList, detailsListener);
    }

    /** oldSkus: the products this one replaces; in-app products replace none. */
    public void initiatePurchaseFlow(String skuId, List<String> oldSkus, String billingType) {
        billingClient.launchBillingFlow(activity, skuId, billingType);
    }

    /** Consumes the purchase of purchaseToken; the listener hears onPurchaseCompleted. */
    public void query(String purchaseToken) {
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                listener.onPurchaseCompleted(token, responseCode);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed flow brings no purchases and nothing changes.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        }
    }
}
