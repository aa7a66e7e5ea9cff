package com.qualano.alessio.topwallpapers.urls;

import android.content.Context;

import java.io.File;

/**
 * Files of the animated wallpaper. The preview video is where a downloaded or picked clip goes
 * first; the chooser's return copies it to the set wallpaper's video, which GIFWallpaperService
 * plays when it is not previewing.
 */
public class FileUtils {

    // Set while the store reports the unlock_all purchase owned; the billing helper asks the
    // store again at each start.
    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    public static void unlockAll() {
        premium = true;
    }

    public static File getVideoFile(Context context, boolean preview) {
        File wallFolder = new File(context.getFilesDir(), "downloadGif");

        // The folder is created on first use, and the names are fixed like the lock screen's
        // video, so each new clip replaces the old one.
        if(!wallFolder.exists())
            wallFolder.mkdir();

        return new File(wallFolder, preview ? "preview.mp4" : "wallpaper.mp4");
    }
}
