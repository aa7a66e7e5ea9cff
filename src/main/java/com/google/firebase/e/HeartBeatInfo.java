package com.google.firebase.e;

/** Heartbeat code for an SDK. */
public interface HeartBeatInfo {
    enum HeartBeat {
        NONE,
        SDK,
        GLOBAL,
        COMBINED
    }

    HeartBeat getHeartBeatCode(String sdkName);
}
