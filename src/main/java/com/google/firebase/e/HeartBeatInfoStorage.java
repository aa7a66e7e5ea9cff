package com.google.firebase.e;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last heartbeat of each SDK and of all SDKs together in SharedPreferences.
 * One is throttled for a day after it was recorded; a check that finds it not throttled records the
 * time it was given.
 */
public class HeartBeatInfoStorage {
    private static final long THROTTLE_MILLIS = 24 * 60 * 60 * 1000L;
    private final SharedPreferences preferences;

    private HeartBeatInfoStorage(Context context) {
        this.preferences = context.getSharedPreferences("com.google.firebase.common.heartbeat", Context.MODE_PRIVATE);
    }

    public static HeartBeatInfoStorage getInstance(Context context) {
        return new HeartBeatInfoStorage(context);
    }

    public boolean isSdkThrottled(String sdkName, long millis) {
        return isThrottled("sdk:" + sdkName, millis);
    }

    public boolean isGlobalThrottled(long millis) {
        return isThrottled("global", millis);
    }

    private boolean isThrottled(String key, long millis) {
        synchronized (this.preferences) {
            if (this.preferences.contains(key) && millis - this.preferences.getLong(key, 0) < THROTTLE_MILLIS) {
                return true;
            }
            this.preferences.edit().putLong(key, millis).commit();
            return false;
        }
    }
}
