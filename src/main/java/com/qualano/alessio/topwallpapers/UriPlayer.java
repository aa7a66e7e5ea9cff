/*
 * Plays a content Uri as a muted, looping video on a Surface at a chosen speed, through one static
 * MediaPlayer shared by all callers. Each call to play releases any previous player first, so only
 * one video runs at a time. Playback starts in the prepared callback once prepareAsync has
 * finished.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class UriPlayer {

    private static final String TAG = UriPlayer.class.getSimpleName();
    private static MediaPlayer player;

    public static void play(Context context, Uri path, Surface surface, float speed) {

        if (player != null) {
            release();
        }
        player = new MediaPlayer();

        player.setVolume(0.0F, 0.0F);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {


                player.start();

            }
        });
        try {
            player.setDataSource(context, path);
        } catch (IOException e) {
            Log.e(TAG, "Error while setting data source in media player: " + path.getPath());
            e.printStackTrace();
            return;
        }

        player.setSurface(surface);

        player.setLooping(true);

        // Speed can only be set through PlaybackParams from API 23 (M) onward; older devices play
        // at normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }

        try {
            player.prepareAsync();
        } catch (IllegalStateException e){

        }

        }

    public static void release() {
        if (player == null) return;
        // stop is called only while the player is playing, so a player that is still preparing
        // goes straight to reset and release.
        if (player.isPlaying()) player.stop();
        player.reset();
        player.release();
        player = null;
    }
}
