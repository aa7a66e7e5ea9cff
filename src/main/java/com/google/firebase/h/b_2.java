package com.google.firebase.h;

import com.google.firebase.components.g;

/** The factory of the user-agent component: makes c_2 from the container. */
public final class b_2 {
    public static g<h> a() {
        return c_2::access$2300;
    }
}
