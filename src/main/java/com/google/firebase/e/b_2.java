package com.google.firebase.e;

import android.content.Context;

import com.google.firebase.components.e;
import com.google.firebase.components.n;

public class b_2 implements c_2 {
    private d_2 a;

    b_2(Context applicationContext) {
        this.a = d_2.a(applicationContext);
    }

    public static com.google.firebase.components.d_2<c_2> a() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(c_2.class);
        builder.a(n.a(Context.class));
        builder.a(com.google.firebase.e.a_2.a());
        return builder.b();
    }

    static c_2 access$2300(e container) {
        return new b_2(container.a(Context.class));
    }

    @Override
    public c_2.a_2 a(String sdkName) {
        // One timestamp is read and passed to both checks so the per-SDK and all-SDK answers refer
        // to the same instant.
        long throttleStartTime = System.currentTimeMillis();
        boolean sdkIsThrottled = this.a.a(sdkName, throttleStartTime);
        boolean allSdksAreThrottled = this.a.a(throttleStartTime);
        // Both flags are tested first; checking either one alone earlier would make COMBINED
        // unreachable.
        if (sdkIsThrottled && allSdksAreThrottled) {
            return c_2.a_2.COMBINED;
        }
        if (allSdksAreThrottled) {
            return c_2.a_2.GLOBAL;
        }
        if (sdkIsThrottled) {
            return c_2.a_2.SDK;
        }
        return c_2.a_2.NONE;
    }
}
