package com.google.firebase.h;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The libraries registered for the whole process, in the order they were added. */
public final class d_2 {
    private static final d_2 b = new d_2();
    private final Set<f> a = new CopyOnWriteArraySet<>();

    public static d_2 b() {
        return b;
    }

    public Set<f> a() {
        return this.a;
    }
}
