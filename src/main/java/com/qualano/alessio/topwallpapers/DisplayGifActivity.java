/*
 * Shows one wallpaper as a looping video, chosen by the image id in the launching intent, and lets
 * the user change its speed, toggle it as a favorite and set it as a live wallpaper. Playback goes
 * through the static LoopPlayer: onResume and surfaceCreated both call play with the current URL,
 * surface and listener, and onPause releases it. The speed field is shared by the speed buttons,
 * the player and each download task, so the chosen speed also reaches the wallpaper. Setting
 * starts with a storage permission check. Once access is granted, either at once or through the
 * request code 32 callback, a WallpaperDownloadTask runs with progress on the big loading screen,
 * and its listener passes the result to WallpaperUtils.setGifWallpaper.
 */
package com.qualano.alessio.topwallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.download.WallpaperDownloadTask;
import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.IOException;

public class DisplayGifActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private LoopPlayer.PlaybackListener playbackListener;
    private String videoUrl;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; onResume passes whatever value
     * it holds at that moment.
     */
    private Surface surface;
    private String imageId;
    /**
     * Starts at 1.0 and is only changed by the speed buttons, by a factor of 1.1 or 0.9 per tap;
     * each download task copies the value it has when the task is created.
     */
    private float speed = 1.0f;
    private WallpaperDownloadTask.DownloadListener downloadListener;
    private View speedUpButton;
    private View speedDownButton;
    private View bigLoadingScreen;
    private ProgressBar bigProgressBar;
    private View setAsButton;
    private View loadingScreen;
    private ImageView favoriteButton;

    /**
     * Returns true only when read access is already granted. Otherwise it asks for access,
     * directly or through the rationale dialog, and returns false, so callers must not start the
     * download themselves.
     */
    private boolean checkStoragePermission() {
        Context applicationContext = getApplicationContext();
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(applicationContext.getString(R.string.alert_request_permission_title));
                alertBuilder.setIcon(R.drawable.ic_info_black_24dp);
                alertBuilder.setMessage(applicationContext.getString(R.string.alert_request_setas_permission_body));

                //Set positive button
                // Only a positive button exists; cancelling the dialog requests nothing, so the
                // user must tap Set again.
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int i) {
                        // Request code 32 must match the case in onRequestPermissionsResult, which
                        // restarts the download.
                        ActivityCompat.requestPermissions(DisplayGifActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 32);
                    }
                });

                //Show alert
                alertBuilder.create().show();

            } else {
                // Write access is asked for too, but the result handler only looks at the first
                // entry, read access.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 32);
            }
            return false;
        }
        return true;
    }

    /**
     * Called on every focus gain, so the full screen mode is applied again after a dialog or
     * permission prompt has taken focus.
     */
    private void hideSystemUi() {
        // Immersive full screen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Reads the stored favorite state for imageId and picks the filled or empty heart to match.
     */
    private void updateFavoriteIcon() {
        int resId;
        if (WallpaperUtils.isFavorite(this, this.imageId)) {
            resId = R.drawable.full_heart;
        } else {
            resId = R.drawable.empty_heart;
        }
        this.favoriteButton.setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copies the file once the chooser has set the wallpaper; an IOException is only logged and
        // no toast appears.
        if (requestCode == 553 && resultCode == RESULT_OK) {
            try {
                WallpaperUtils.copyFile(FileUtils.getVideoFile(getApplicationContext(), true), FileUtils.getVideoFile(getApplicationContext(), false));
                Toast.makeText(getApplicationContext(), "The Live Wallpaper has been set!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_gif);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        // Every later lookup, favorite toggle and download uses this id.
        this.imageId = getIntent().getStringExtra("EXTRA_IMAGE_ID");
        this.speedUpButton = findViewById(R.id.speed_up);
        this.speedDownButton = findViewById(R.id.speed_down);
        this.favoriteButton = findViewById(R.id.add_favorites_btn);


        this.speedUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context applicationContext = getApplicationContext();
                // The bound is checked before multiplying, so the speed can pass 10: from 9.5 one
                // tap gives 10.45, and only the next tap is refused.
                if (speed >= 10.0d) {
                    Toast.makeText(applicationContext, "Can't get faster!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shows the speed before this tap's change: at 1.0 the toast reads "1.00 x" while
                // the new speed becomes 1.1.
                Toast.makeText(applicationContext, String.format("%.2f", speed) + " x", Toast.LENGTH_SHORT).show();

                speed *= 1.1d;

                LoopPlayer.setSpeed(speed);

            }
        });

        this.speedDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context applicationContext = getApplicationContext();
                // As with speeding up, the check comes first: at 0.105 a tap gives about 0.0945,
                // and only the next tap is refused.
                if (speed <= 0.1d) {
                    Toast.makeText(applicationContext, "Can't get slower!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(applicationContext, String.format("%.2f", speed) + " x", Toast.LENGTH_SHORT).show();

                speed *= 0.9d;

                // for Android >= 6.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LoopPlayer.setSpeed(speed);
                }
            }
        });


        // Runs once here; after this the click handler sets the icon itself on each toggle.
        updateFavoriteIcon();
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the stored state and swaps the icon to match, without reading the state
                // again.
                if (WallpaperUtils.isFavorite(DisplayGifActivity.this, imageId)) {
                    WallpaperUtils.removeFavorite(DisplayGifActivity.this, imageId);
                    favoriteButton.setImageResource(R.drawable.empty_heart);
                    return;
                }

                WallpaperUtils.addFavorite(DisplayGifActivity.this, imageId);
                favoriteButton.setImageResource(R.drawable.full_heart);
            }
        });
        this.bigLoadingScreen = findViewById(R.id.big_loading_screen);
        this.bigProgressBar = findViewById(R.id.big_progress_bar);
        // Progress is reset to 0 here and again before every download, so a new download never
        // starts from an old value.
        this.bigProgressBar.setProgress(0);
        // Serves downloads started from either the Set click or onRequestPermissionsResult.
        this.downloadListener = new WallpaperDownloadTask.DownloadListener() {

            @Override
            public void onProgress(Integer downloadProgress) {
                bigProgressBar.setProgress(downloadProgress);
            }

            @Override
            public void onComplete(String result, float speed) {
                bigLoadingScreen.setVisibility(View.GONE);
                WallpaperUtils.setGifWallpaper(DisplayGifActivity.this, result, speed);
            }
        };
        this.setAsButton = findViewById(R.id.set_as_btn);
        this.setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result means a request is already pending; a grant starts the download
                // from onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    bigLoadingScreen.setVisibility(View.VISIBLE);
                    bigProgressBar.setProgress(0);
                    // The task gets the current speed, so a later speed change does not affect a
                    // download already running.
                    new WallpaperDownloadTask(DisplayGifActivity.this, speed, downloadListener).execute(imageId);
                }
            }
        });
        this.loadingScreen = findViewById(R.id.loading_screen);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // Created at the end of onCreate so it exists before onResume or surfaceCreated hand it to
        // LoopPlayer.
        this.playbackListener = new LoopPlayer.PlaybackListener() {
            @Override
            public void onPrepared() {
                loadingScreen.setVisibility(View.GONE);
            }

            @Override
            public void onBuffering(int percent) {
                progressBar.setProgress(percent);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause; onResume starts playback again from the same URL.
        LoopPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 32:
                // Only the first result, read storage, is checked. A denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bigLoadingScreen.setVisibility(View.VISIBLE);
                    bigProgressBar.setProgress(0);
                    new WallpaperDownloadTask(this, speed, downloadListener).execute(imageId);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading screen covers the view on each resume until the listener's onPrepared hides
        // it.
        this.loadingScreen.setVisibility(View.VISIBLE);
        // surfaceCreated reads this field too, so its call to play relies on onResume having set
        // it first.
        this.videoUrl = WallpaperUtils.getVideoUrl(this.imageId);
        // On the first resume the surface may not exist yet, so surface can be null here;
        // surfaceCreated calls play again once it does.
        LoopPlayer.play(getApplicationContext(), this.videoUrl, this.surface, this.playbackListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only stores the new surface; playback is not restarted on a size or format change.
        this.surface = holder.getSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surface = holder.getSurface();
        LoopPlayer.play(getApplicationContext(), this.videoUrl, this.surface, this.playbackListener);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not pass a surface that has been destroyed.
        this.surface = null;
    }
}
