package com.display.halo3d;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

/**
 * Sets up the default FirebaseApp, which the Firebase calls of the app need, with the options in
 * the app's string resources (google_app_id, google_api_key, gcm_defaultSenderId, project_id, ...).
 */
public class AppInitializer {

    private AppInitializer() {
    }

    /** Initializes the default FirebaseApp once; later calls find it already there. */
    public static void initialize(Activity activity) {
        FirebaseApp.initializeApp(activity.getApplicationContext());
    }
}
