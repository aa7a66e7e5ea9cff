package com.google.firebase.components;

import java.util.Set;

/** The container a component's factory draws its dependencies from. */
public interface e {
    /** The one instance registered for the interface. */
    <T> T a(Class<T> anInterface);

    /** Every instance registered for the interface. */
    <T> Set<T> d(Class<T> anInterface);
}
