package com.qualano.alessio.topwallpapers.lockscreen;

import android.content.Context;
import androidx.multidex.MultiDex;

/**
 * Two process-wide flags kept in static fields. Both start false whenever the process starts.
 */
public class MyApplication extends androidx.multidex.MultiDexApplication {

    private static boolean serviceEnabled = false;
    private static boolean lockActive = false;

    public static void deactivateLock() {
        lockActive = false;
    }

    public static void activateLock() {
        lockActive = true;
    }

    /**
     * Sets the same flag as activateLock.
     */
    public static void activateLockOnResume() {
        lockActive = true;
    }

    // The service is running.
    public static boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public static boolean isLockActive() {
        return lockActive;
    }

    public static void disableService() {
        serviceEnabled = false;
    }

    public static void enableService() {
        serviceEnabled = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files load before onCreate.
        MultiDex.install(this);
    }

}
