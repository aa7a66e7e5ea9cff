/*
 * Plays one muted, looping video from a path string onto a given Surface, using a single static
 * MediaPlayer shared by every caller. A call to play skips restarting when that same path is
 * already playing. Otherwise it releases the old player, builds a new one and prepares it
 * asynchronously, then starts playback and notifies the listener once the player is prepared.
 * setSpeed works on the current player, so play must have created one first.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

public class LoopPlayer {

    private static MediaPlayer player;
    private static String currentUrl;

    public static void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    public interface PlaybackListener{
        void onPrepared();
        void onBuffering(int percent);
    }

    public static void play(Context context, String path, Surface surface, final PlaybackListener listener) {

        // Lets repeated calls for the path that is already playing return without interrupting the
        // video.
        if (currentUrl != null && currentUrl.equals(path)&&
                player != null && player.isPlaying()) {
            return;
        }
        release();

        currentUrl = path;
        player = new MediaPlayer();

        //make media player mute
        player.setVolume(0.0F, 0.0F);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared();

                }
                player.start();

            }
        });
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns without preparing, as an unset player cannot be prepared.
            return;
        }

        player.setSurface(surface);

        player.setLooping(true);
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) listener.onBuffering(percent);
            }
        });

        player.prepareAsync();
    }

    public static void release() {
        if (player == null) return;
        // Clearing the URL means the next play call for the same path builds a new player instead
        // of returning early.
        currentUrl = null;
        player.stop();
        player.reset();
        player.release();
        player = null;
    }
}
