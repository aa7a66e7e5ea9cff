package com.google.firebase.components;

/** A dependency of a component: one required instance of a class, or the set of them. */
public final class n {
    final Class<?> a;
    final boolean b;

    private n(Class<?> anInterface, boolean set) {
        this.a = anInterface;
        this.b = set;
    }

    public static n a(Class<?> anInterface) {
        return new n(anInterface, false);
    }

    public static n b(Class<?> anInterface) {
        return new n(anInterface, true);
    }
}
