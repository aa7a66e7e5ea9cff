/*
 * Holds two process-wide static flags, read and set by the lock screen code through static
 * methods: whether the lock is armed, and whether the lock service was stopped for a call. It also
 * installs multidex support when the base context is attached.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.content.Context;
import androidx.multidex.MultiDex;

public class MyApplication extends androidx.multidex.MultiDexApplication {

    private static boolean serviceStoppedForCall = false;
    private static boolean lockActive = false;

    public static void deactivateLock() {
        lockActive = false;
    }

    public static void activateLock() {
        lockActive = true;
    }

    /**
     * Same effect as activateLock; the lock screen calls it from onResume.
     */
    public static void activateLockOnResume() {
        lockActive = true;
    }

    // LockScreenService was stopped for a call and is to be started again when the call ends.
    public static boolean isServiceStoppedForCall() {
        return serviceStoppedForCall;
    }

    public static boolean isLockActive() {
        return lockActive;
    }

    public static void clearServiceStoppedForCall() {
        serviceStoppedForCall = false;
    }

    public static void markServiceStoppedForCall() {
        serviceStoppedForCall = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
