/*
 * Runs a live wallpaper that cycles through stored loop files on a timer. A Handler reposts
 * frameRunnable every frameDelay milliseconds. Each run shows the current file when visible, then
 * advances frameIndex modulo the number of files. Video and gif files play through UriPlayer on
 * the wallpaper surface; other files are decoded as bitmaps and drawn stretched to the canvas. The
 * timer stops when the surface is destroyed and restarts when a new surface is created.
 */
package com.qualano.alessio.topwallpapers.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.qualano.alessio.topwallpapers.LoopStorage;
import com.qualano.alessio.topwallpapers.UriPlayer;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;

public class LoopWallpaperService extends WallpaperService{
    private LoopEngine loopEngine;

    @Override
    public Engine onCreateEngine() {
        loopEngine = new LoopEngine();
        return loopEngine;
    }

    class LoopEngine extends Engine{

        /**
         * Created on the thread that builds the engine, so frameRunnable runs on that thread's
         * looper.
         */
        private final Handler handler = new Handler();
        private int frameIndex = 0;

        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if(isVisible()) {
                    showFrame();
                }

                int count = LoopStorage.countLoops(getApplicationContext()); //Number of loop files
                // With no loop files the cycle ends here. Only the constructor and a new surface
                // post the runnable again.
                if(count == 0)
                    return;

                // With 3 files the index runs 0, 1, 2, 0; the modulo also brings it back in range
                // when files are removed.
                frameIndex = (frameIndex + 1) % count;
                handler.postDelayed(frameRunnable, getFrameDelay());
            }
        };

        /**
         * Read once from the Favorites preferences when the engine is built, so a changed interval
         * needs a new engine.
         */
        private final long frameDelay;

        public LoopEngine() {
            super();
            SharedPreferences prefs = getSharedPreferences("Favorites", MODE_PRIVATE);
            frameDelay = WallpaperUtils.getLoopInterval(prefs);

            // Starts the cycle at once; the first run shows nothing unless the engine is already
            // visible.
            handler.post(frameRunnable);
        }

        private void showFrame() {
            File loop = LoopStorage.getLoopFile(getApplicationContext(), frameIndex);
            if(loop == null)
                return;

            String loopFileName = loop.getName();
            if(loopFileName.endsWith("mp4") || loopFileName.endsWith("gif")) {
                playVideo(loop);
            } else {
                // Stops any video from an earlier frame before a still image is drawn.
                stopPlayback();

                Bitmap frame = BitmapFactory.decodeFile(loop.getAbsolutePath());
                // A file that is no picture decodes to null and is not drawn.
                if(frame != null)
                    drawBitmap(frame);
            }
        }

        private void drawBitmap(Bitmap bitmap) {
            Canvas canvasObj = null;
            SurfaceHolder holder  = getSurfaceHolder();
            try {
                canvasObj = holder.lockCanvas();
                if (canvasObj != null) {
                    float canvasw = canvasObj.getWidth();
                    float canvash = canvasObj.getHeight();
                    float imagew = bitmap.getWidth();
                    float imageh = bitmap.getHeight();
                    // Width and height scale separately, so the image fills the canvas and may be
                    // stretched: a 1080x1080 image on a 1080x1920 canvas scales by 1 and about
                    // 1.78.
                    canvasObj.scale(canvasw / imagew, canvash / imageh);
                    canvasObj.drawBitmap(bitmap, 0,
                            0, null);
                }
            } finally {
                // The canvas is posted only if lockCanvas returned one, and the finally block
                // posts it even when drawing throws.
                if (canvasObj != null)
                    holder.unlockCanvasAndPost(canvasObj);
            }
        }

        private void playVideo(File video) {
            // Skips playback when there is no valid surface to render to.
            if(getSurfaceHolder() == null || getSurfaceHolder().getSurface() == null || !getSurfaceHolder().getSurface().isValid())
                return;

            Uri videoUri = Uri.fromFile(video);
            UriPlayer.play(getApplicationContext(), videoUri, getSurfaceHolder().getSurface(), 1.0f);
        }

        private long getFrameDelay() {
            return frameDelay;
        }

        private void stopPlayback() {
            UriPlayer.release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopPlayback();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Restarts the frame cycle that onSurfaceDestroyed stopped, without running it twice.
            handler.removeCallbacks(frameRunnable);
            handler.post(frameRunnable);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(frameRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if(visible) {
                showFrame();
            } else {
                stopPlayback();
            }
        }
    }
}
