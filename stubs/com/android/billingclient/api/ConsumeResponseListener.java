package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener (not served by any registry).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
