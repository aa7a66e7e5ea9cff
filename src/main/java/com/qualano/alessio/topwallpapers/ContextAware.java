/*
 * Lets an object receive a Context through one callback method.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;

public interface ContextAware {
    void attachContext(Context context);
}
