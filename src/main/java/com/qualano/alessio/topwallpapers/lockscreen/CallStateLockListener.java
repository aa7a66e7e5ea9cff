/*
 * Steps the lock screen aside during a phone call and brings it back afterwards. On ringing or
 * off-hook, with the lock screen enabled, it finishes LockPatternActive when
 * MyApplication.isLockActive() is true. Otherwise it stops LockScreenService once and records the
 * stop in a flag on MyApplication. On idle it relaunches LockPatternActive, or, if that flag is
 * set, clears it and starts the service again. The flag is the state the two halves share, so only
 * a stop made here leads to a restart.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateLockListener extends PhoneStateListener {

    private final Context context;

    /**
     * The context is kept for the listener's lifetime and is used for preference reads and for
     * starting and stopping components.
     */
    CallStateLockListener(Context context){
        this.context=context;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        handleCallState(state);
    }

    /**
     * States other than the three handled change nothing, and with the lock screen preference off
     * no branch acts at all.
     */
    private void handleCallState(int state){
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (LockScreenPrefs.isLockScreenEnabled(context)) {
                    if (MyApplication.isLockActive()) {
                        LockPatternActive.finishActivity();
                    } else {
                        // The service is stopped only if the flag is not yet set, and
                        // markServiceStoppedForCall sets it. Going from ringing to off-hook
                        // therefore does not stop it twice.
                        if(!MyApplication.isServiceStoppedForCall()){
                            MyApplication.markServiceStoppedForCall();
                            context.stopService(new Intent(context,LockScreenService.class));
                        }
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Any exception in the off-hook branch is discarded and control reaches the break;
                // the ringing and idle branches have no such guard.
                try {
                    if (LockScreenPrefs.isLockScreenEnabled(context)) {
                        if (MyApplication.isLockActive()) {
                            LockPatternActive.finishActivity();
                        } else {
                            if(!MyApplication.isServiceStoppedForCall()){
                                MyApplication.markServiceStoppedForCall();
                                context.stopService(new Intent(context,LockScreenService.class));
                            }
                        }
                    }
                } catch (Exception ignored) {}
                break;
            // Only the flag set during the call marks the service for a restart here.
            // clearServiceStoppedForCall clears it, so a later idle state does not start the
            // service again.
            case TelephonyManager.CALL_STATE_IDLE:
                if (LockScreenPrefs.isLockScreenEnabled(context)) {
                    if (MyApplication.isLockActive()) {
                        Intent intent = new Intent(context, LockPatternActive.class);
                        // Needed because startActivity from a context that is not an Activity
                        // requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if(MyApplication.isServiceStoppedForCall()){
                            MyApplication.clearServiceStoppedForCall();
                            // From Android O a background start must go through
                            // startForegroundService, and the started service then has to call
                            // startForeground shortly after.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context,LockScreenService.class));
                            }else{
                                context.startService(new Intent(context,LockScreenService.class));
                            }
                        }
                    }
                }
                break;
        }
    }
}
