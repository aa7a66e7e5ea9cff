/*
 * Returns the Kotlin runtime's version as text, or null when the Kotlin classes cannot be loaded.
 */
package com.google.firebase.h;

public final class KotlinDetector {
    public static String detectVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
