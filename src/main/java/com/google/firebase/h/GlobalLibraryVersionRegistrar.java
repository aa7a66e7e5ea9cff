package com.google.firebase.h;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The libraries registered for the whole process, in the order they were added. */
public final class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> versions = new CopyOnWriteArraySet<>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    public Set<LibraryVersion> getRegisteredVersions() {
        return this.versions;
    }
}
