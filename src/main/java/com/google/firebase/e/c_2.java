package com.google.firebase.e;

/** Heartbeat code for an SDK. */
public interface c_2 {
    enum a_2 {
        NONE,
        SDK,
        GLOBAL,
        COMBINED
    }

    a_2 a(String sdkName);
}
