package com.google.firebase;

import static com.google.firebase.e.c_2.a_2.COMBINED;
import static com.google.firebase.e.c_2.a_2.GLOBAL;
import static com.google.firebase.e.c_2.a_2.NONE;
import static com.google.firebase.e.c_2.a_2.SDK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.firebase.components.e;
import com.google.firebase.g.a_2;
import com.google.firebase.h.c_2;
import com.google.firebase.h.d_2;
import com.google.firebase.h.f;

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
    private final Set<f> libraries = new LinkedHashSet<>(
            Arrays.asList(new f("fire-core", "20.0.0"), new f("fire-fcm", "22.0.0")));
    private final e container = new e() {
        @Override
        public <T> T a(Class<T> anInterface) {
            return anInterface.cast(anInterface == Context.class ? context : null);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Set<T> d(Class<T> anInterface) {
            return (Set<T>) libraries;
        }
    };

    @Test
    public void heartbeatCodeFollowsStoredTimes() {
        com.google.firebase.e.c_2 heartbeat = com.google.firebase.e.b_2.a().a(container);
        assertEquals(NONE, heartbeat.a("fire-a"));
        assertEquals(COMBINED, heartbeat.a("fire-a"));
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        assertEquals(GLOBAL, heartbeat.a("fire-b"));
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertEquals(SDK, heartbeat.a("fire-b"));
        assertEquals(GLOBAL, heartbeat.a("fire-a"));
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        assertEquals(NONE, heartbeat.a("fire-b"));
    }

    @Test
    public void dataCollectionDefaultIsPreferenceThenManifestThenTrue() {
        assertTrue(new a_2(context, "app", null).a());
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putBoolean(KEY, false);
        assertFalse(new a_2(context, "app", null).a());
        // Kept in device-protected storage, readable before the user unlocks the device.
        context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:app", 0)
                .edit().putBoolean(KEY, true).commit();
        assertTrue(new a_2(context, "app", null).a());
    }

    @Test
    public void userAgentJoinsRegisteredThenGlobalLibraries() {
        assertEquals("fire-core/20.0.0 fire-fcm/22.0.0", c_2.b().a(container).a());
        f kotlin = new f("kotlin", com.google.firebase.h.e.a());
        d_2.b().a().add(kotlin);
        try {
            assertEquals("fire-core/20.0.0 fire-fcm/22.0.0 kotlin/1.3.61",
                    c_2.b().a(container).a());
        } finally {
            d_2.b().a().remove(kotlin);
        }
    }

    @Test
    public void kotlinVersionIsTheLibrarys() {
        assertEquals("1.3.61", com.google.firebase.h.e.a());
    }
}
