package com.google.firebase.e;

import com.google.firebase.components.g;

/** The factory of the heartbeat component: makes b_2 from the container. */
public final class a_2 {
    public static g<c_2> a() {
        return b_2::access$2300;
    }
}
