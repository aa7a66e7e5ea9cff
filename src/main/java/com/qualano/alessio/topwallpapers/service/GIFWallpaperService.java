/*
 * Runs a live wallpaper that plays a video file on the wallpaper surface through UriPlayer. The
 * engine keeps the surface holder from onSurfaceCreated. It starts playback each time it becomes
 * visible and releases the player when hidden or destroyed. The playback speed comes from shared
 * preferences and is kept current through a preference listener.
 */
package com.qualano.alessio.topwallpapers.service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.qualano.alessio.topwallpapers.UriPlayer;
import com.qualano.alessio.topwallpapers.urls.FileUtils;

import java.io.File;

public class GIFWallpaperService extends android.service.wallpaper.WallpaperService{

    /**
     * Keeps only the newest engine; each onCreateEngine call replaces it.
     */
    private GifEngine gifEngine;

    @Override
    public Engine onCreateEngine() {
        gifEngine = new GifEngine();
        return gifEngine;
    }


    class GifEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{

        private SurfaceHolder surfaceHolder;
        private float speed;

        public GifEngine() {
            SharedPreferences prefs = getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", MODE_PRIVATE);
            speed = prefs.getFloat("GIF_SPEED", 1.0f);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        private void updateWallpaper() {
            // Nothing plays before onSurfaceCreated has stored a holder. The file chosen also
            // depends on isPreview().
            if (surfaceHolder != null) {
                File video = FileUtils.getVideoFile(GIFWallpaperService.this.getApplicationContext(), isPreview());
                Uri videoUri = Uri.fromFile(video);
                UriPlayer.play(getApplicationContext(), videoUri, surfaceHolder.getSurface(), speed);
            }
        }

        private void stopWallpaper() {
            UriPlayer.release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopWallpaper();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // A new speed is only stored here; it takes effect the next time updateWallpaper runs
            // on becoming visible.
            if(s != null && (s.equals("GIF_ID") || s.equals("GIF_SPEED"))) {
                speed = sharedPreferences.getFloat("GIF_SPEED", 1.0f);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Removes the preference listener that the constructor registered.
            SharedPreferences prefs = getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                updateWallpaper();
            } else {
                stopWallpaper();
            }
        }
    }
}
