/*
 * Checks four parts of Firebase's common code under Robolectric: the heartbeat code as the clock
 * moves, how the data-collection default is chosen, the user-agent string, and the detected Kotlin
 * version. The container declared first feeds the DefaultHeartBeatInfo and
 * DefaultUserAgentPublisher factories, giving out only the application context and a fixed library
 * set. The user-agent test changes the process-wide registrar and undoes the change in a finally
 * block, so the tests do not depend on their order.
 */
package com.google.firebase;

import static com.google.firebase.e.HeartBeatInfo.HeartBeat.COMBINED;
import static com.google.firebase.e.HeartBeatInfo.HeartBeat.GLOBAL;
import static com.google.firebase.e.HeartBeatInfo.HeartBeat.NONE;
import static com.google.firebase.e.HeartBeatInfo.HeartBeat.SDK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.e.DefaultHeartBeatInfo;
import com.google.firebase.e.HeartBeatInfo;
import com.google.firebase.g.DataCollectionConfigStorage;
import com.google.firebase.h.DefaultUserAgentPublisher;
import com.google.firebase.h.GlobalLibraryVersionRegistrar;
import com.google.firebase.h.KotlinDetector;
import com.google.firebase.h.LibraryVersion;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Firebase internals: heartbeat code, data-collection default, user agent, Kotlin version. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.e.")
public class FirebaseInternalsTest {
    private static final String KEY = "firebase_data_collection_default_enabled";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Insertion order is kept, so the user agent lists fire-core before fire-fcm, as the first
     * user-agent check expects.
     */
    private final Set<LibraryVersion> libraries = new LinkedHashSet<>(
            Arrays.asList(new LibraryVersion("fire-core", "20.0.0"), new LibraryVersion("fire-fcm", "22.0.0")));
    /**
     * Answers the factories' lookups: get gives the application context for Context.class and null
     * for any other type, and every set request gets the same library set.
     */
    private final ComponentContainer container = new ComponentContainer() {
        @Override
        public <T> T get(Class<T> anInterface) {
            // Class.cast accepts null, so an unknown interface yields null rather than a
            // ClassCastException.
            return anInterface.cast(anInterface == Context.class ? context : null);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Set<T> setOf(Class<T> anInterface) {
            return (Set<T>) libraries;
        }

        @Override
        public <T> Provider<T> getProvider(Class<T> anInterface) {
            return () -> get(anInterface);
        }

        @Override
        public <T> Deferred<T> getDeferred(Class<T> anInterface) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> Provider<Set<T>> setOfProvider(Class<T> anInterface) {
            return () -> setOf(anInterface);
        }
    };

    /**
     * Asking twice in a row gives different codes, so each call changes the stored times and the
     * order of calls matters. Traced from start time t: fire-a gives NONE, then COMBINED, at t;
     * fire-b gives GLOBAL at t+23h and SDK at t+25h, when fire-a gives GLOBAL; fire-b gives NONE
     * at t+2d+25h.
     */
    @Test
    public void heartbeatCodeFollowsStoredTimes() {
        HeartBeatInfo heartbeat = DefaultHeartBeatInfo.component().getFactory().create(container);
        assertEquals(NONE, heartbeat.getHeartBeatCode("fire-a"));
        assertEquals(COMBINED, heartbeat.getHeartBeatCode("fire-a"));
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        assertEquals(GLOBAL, heartbeat.getHeartBeatCode("fire-b"));
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertEquals(SDK, heartbeat.getHeartBeatCode("fire-b"));
        assertEquals(GLOBAL, heartbeat.getHeartBeatCode("fire-a"));
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        assertEquals(NONE, heartbeat.getHeartBeatCode("fire-b"));
    }

    /**
     * With neither manifest meta-data nor a preference the default is true; the manifest's false
     * wins over that, and a stored true wins over the manifest. A new storage is built after each
     * change.
     */
    @Test
    public void dataCollectionDefaultIsPreferenceThenManifestThenTrue() {
        assertTrue(new DataCollectionConfigStorage(context, "app", null).isEnabled());
        // Edits the package info that the shadow PackageManager returns for this app, so the
        // manifest meta-data changes without a real manifest.
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putBoolean(KEY, false);
        assertFalse(new DataCollectionConfigStorage(context, "app", null).isEnabled());
        // Kept in device-protected storage, readable before the user unlocks the device.
        context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:app", 0)
                .edit().putBoolean(KEY, true).commit();
        assertTrue(new DataCollectionConfigStorage(context, "app", null).isEnabled());
    }

    @Test
    public void userAgentJoinsRegisteredThenGlobalLibraries() {
        assertEquals("fire-core/20.0.0 fire-fcm/22.0.0", DefaultUserAgentPublisher.component().getFactory().create(container).getUserAgent());
        LibraryVersion kotlin = new LibraryVersion("kotlin", KotlinDetector.detectVersion());
        // The registrar is a process-wide singleton, so the finally block must take kotlin out
        // again or later user agents would include it.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(kotlin);
        try {
            assertEquals("fire-core/20.0.0 fire-fcm/22.0.0 kotlin/1.3.61",
                    DefaultUserAgentPublisher.component().getFactory().create(container).getUserAgent());
        } finally {
            GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().remove(kotlin);
        }
    }

    @Test
    public void kotlinVersionIsTheLibrarys() {
        assertEquals("1.3.61", KotlinDetector.detectVersion());
    }
}
