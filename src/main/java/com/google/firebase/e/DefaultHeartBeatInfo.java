package com.google.firebase.e;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class DefaultHeartBeatInfo implements HeartBeatInfo {
    private HeartBeatInfoStorage storage;

    DefaultHeartBeatInfo(Context applicationContext) {
        this.storage = HeartBeatInfoStorage.getInstance(applicationContext);
    }

    public static Component<HeartBeatInfo> component() {
        Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(DefaultHeartBeatInfo::create);
        return builder.build();
    }

    private static HeartBeatInfo create(ComponentContainer container) {
        return new DefaultHeartBeatInfo(container.get(Context.class));
    }

    @Override
    public HeartBeat getHeartBeatCode(String sdkName) {
        // One timestamp is read and passed to both checks so the per-SDK and all-SDK answers refer
        // to the same instant.
        long throttleStartTime = System.currentTimeMillis();
        boolean sdkIsThrottled = this.storage.isSdkThrottled(sdkName, throttleStartTime);
        boolean allSdksAreThrottled = this.storage.isGlobalThrottled(throttleStartTime);
        // Both flags are tested first; checking either one alone earlier would make COMBINED
        // unreachable.
        if (sdkIsThrottled && allSdksAreThrottled) {
            return HeartBeat.COMBINED;
        }
        if (allSdksAreThrottled) {
            return HeartBeat.GLOBAL;
        }
        if (sdkIsThrottled) {
            return HeartBeat.SDK;
        }
        return HeartBeat.NONE;
    }
}
