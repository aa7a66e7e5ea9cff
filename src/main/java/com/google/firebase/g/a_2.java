package com.google.firebase.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.d.c_2;

import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 {
    private final Context a_5;
    private final AtomicBoolean c;
    private final SharedPreferences b;

    public a_2(Context context, String prefsKey, c_2 subscriber) {
        this.a_5 = a(context);
        this.b = this.a_5.getSharedPreferences("com.google.firebase.common.prefs:" + prefsKey, 0);
        // Read once at construction; a() returns this cached value and never re-reads the
        // preferences or the manifest.
        this.c = new AtomicBoolean(b());
    }

    private static Context a(Context ctx) {
        if (Build.VERSION.SDK_INT < 24 || androidx.core.content.ContextCompat.isDeviceProtectedStorage(ctx)) {
            return ctx;
        }
        return androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(ctx);
    }

    /**
     * Precedence: a stored preference wins, then the manifest meta-data entry, then true. A
     * package-name lookup failure also ends in true.
     */
    private boolean b() {
        if (this.b.contains("firebase_data_collection_default_enabled")) {
            return this.b.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.a_5.getPackageManager();
            if (packageManager != null) {
                // Flag 128 requests meta-data; without it metaData stays null.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(this.a_5.getPackageName(), 128);
                if (!(appInfo == null || appInfo.metaData == null || !appInfo.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                    return appInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    public boolean a() {
        return this.c.get();
    }
}
