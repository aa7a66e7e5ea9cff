package com.google.firebase.e;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time of the last heartbeat of each SDK and of all SDKs together in SharedPreferences.
 * One is throttled for a day after it was recorded; a check that finds it not throttled records the
 * time it was given.
 */
public class d_2 {
    private static final long b = 24 * 60 * 60 * 1000L;
    private final SharedPreferences a;

    private d_2(Context context) {
        this.a = context.getSharedPreferences("com.google.firebase.common.heartbeat", 0);
    }

    public static d_2 a(Context context) {
        return new d_2(context);
    }

    public boolean a(String sdkName, long millis) {
        return b("sdk:" + sdkName, millis);
    }

    public boolean a(long millis) {
        return b("global", millis);
    }

    private boolean b(String key, long millis) {
        synchronized (this.a) {
            if (this.a.contains(key) && millis - this.a.getLong(key, 0) < b) {
                return true;
            }
            this.a.edit().putLong(key, millis).commit();
            return false;
        }
    }
}
