package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Play Billing's BillingClient (not served by any registry). It answers unpaid: the
 * store's products come from products.properties beside this class, nothing is owned, and every
 * purchase flow ends with USER_CANCELED, unless a test has called setOwnedPurchaseForTest.
 * Answers arrive later on the main thread, as the real client's do.
 *
 * How to use it:
 *   BillingClient client = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();
 *   client.startConnection(stateListener)    then onBillingSetupFinished(BillingResponse.OK)
 *   client.isReady(), client.getConnectionState() (a ConnectionState), client.endConnection()
 *   client.querySkuDetailsAsync(SkuType.INAPP, skuList, skuDetailsResponseListener)
 *                                           then OK and the listed SKUs that the store sells
 *   client.launchBillingFlow(activity, sku, SkuType.INAPP)   returns OK when the flow starts (or
 *                                           SERVICE_DISCONNECTED, ITEM_UNAVAILABLE); then the
 *                                           PurchasesUpdatedListener gets USER_CANCELED and null
 *   client.queryPurchases(SkuType.INAPP)    the purchases owned, at once (none here)
 *   client.consumeAsync(purchaseToken, consumeResponseListener)
 *                                           then OK (no longer owned) or ITEM_NOT_OWNED
 * Response codes are in BillingResponse.
 */
public class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static Properties products;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Only tests call this: the given purchases are owned from now on (none given, nothing is).
     * queryPurchases lists them, a purchase flow for one of their SKUs ends OK with it, and
     * consuming one makes it no longer owned.
     */
    public static void setOwnedPurchaseForTest(Purchase... purchases) {
        synchronized (owned) {
            owned.clear();
            Collections.addAll(owned, purchases);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        state = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (state == ConnectionState.CONNECTING) {
                state = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skuList) {
            SkuDetails product = findProduct(sku);
            if (product != null) {
                details.add(product);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        if (!isReady()) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (findProduct(sku) == null) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        Purchase purchase = findOwned(sku, null);
        mainHandler.post(() -> {
            if (purchase == null) {
                purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                purchasesListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public List<Purchase> queryPurchases(String skuType) {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        Purchase purchase = findOwned(null, purchaseToken);
        if (purchase != null) {
            synchronized (owned) {
                owned.remove(purchase);
            }
        }
        int response = purchase == null ? BillingResponse.ITEM_NOT_OWNED : BillingResponse.OK;
        mainHandler.post(() -> listener.onConsumeResponse(response, purchaseToken));
    }

    private static Purchase findOwned(String sku, String purchaseToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static synchronized SkuDetails findProduct(String sku) {
        if (products == null) {
            products = new Properties();
            try (InputStream in = BillingClient.class.getResourceAsStream("products.properties")) {
                products.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("The billing stand-in's products cannot be read", e);
            }
        }
        String title = products.getProperty(sku + ".title");
        if (title == null) {
            return null;
        }
        return new SkuDetails(sku, title, products.getProperty(sku + ".price"),
                Long.parseLong(products.getProperty(sku + ".micros")), products.getProperty("currency"));
    }
}
