/*
 * Holds the automatic data-collection default for one Firebase preferences key. On Android N and
 * later it is kept in device-protected storage, which can be read before the user unlocks. The
 * constructor picks the storage context, opens the preferences file named by prefsKey and reads
 * the value once. isEnabled() only returns that cached flag.
 */
package com.google.firebase.g;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionConfigStorage {
    private final Context deviceProtectedContext;
    private final AtomicBoolean dataCollectionDefaultEnabled;
    private final SharedPreferences sharedPreferences;

    public DataCollectionConfigStorage(Context context, String prefsKey, Publisher publisher) {
        // This must come before the next line, because the preferences are opened from the context
        // chosen here.
        this.deviceProtectedContext = directBootSafe(context);
        this.sharedPreferences = this.deviceProtectedContext.getSharedPreferences("com.google.firebase.common.prefs:" + prefsKey, Context.MODE_PRIVATE);
        // Read once at construction; isEnabled() returns this cached value and never re-reads the
        // preferences or the manifest.
        this.dataCollectionDefaultEnabled = new AtomicBoolean(readAutoDataCollectionEnabled());
    }

    private static Context directBootSafe(Context ctx) {
        // Below N there is no device-protected storage, and a context that is already
        // device-protected is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || ContextCompat.isDeviceProtectedStorage(ctx)) {
            return ctx;
        }
        return ContextCompat.createDeviceProtectedStorageContext(ctx);
    }

    /**
     * Precedence: a stored preference wins, then the manifest meta-data entry, then true. A
     * package-name lookup failure also ends in true.
     */
    private boolean readAutoDataCollectionEnabled() {
        if (this.sharedPreferences.contains("firebase_data_collection_default_enabled")) {
            return this.sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
        }
        try {
            PackageManager packageManager = this.deviceProtectedContext.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA requests meta-data; without it metaData stays null.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(this.deviceProtectedContext.getPackageName(), PackageManager.GET_META_DATA);
                // Meta-data is used only when appInfo, its bundle and the key are all present; a
                // value of false there gives false.
                if (!(appInfo == null || appInfo.metaData == null || !appInfo.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                    return appInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    public boolean isEnabled() {
        return this.dataCollectionDefaultEnabled.get();
    }
}
