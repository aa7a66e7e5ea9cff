/*
 * Manages a "loops" folder under the app's private files directory. downloadLoops empties the
 * folder, then hands the items' paths to WallpaperBatchTask and forwards its progress and finish
 * callbacks. getLoopFile picks a file by position and wraps past the end, and countLoops counts
 * the files present. Each access through getLoopsDir creates the folder if it is missing.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;

import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.download.WallpaperBatchTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoopStorage {
    public static File getLoopFile(Context context, int position) {

        File dir = getLoopsDir(context);
        String[] images = dir.list();

        if (images.length == 0) return null;

        // The position wraps with modulo: with three files, position 7 picks index 1. The order
        // comes from File.list, which does not guarantee any particular order.
        File loop = new File(dir, images[position % images.length]);

        return loop;
    }

    private static void clearLoops(Context context){
        File dir = getLoopsDir(context);
        String[] images = dir.list();
        for (int i = 0; i < images.length; i++) {
            new File(dir, images[i]).delete();
        }
    }

    interface DownloadCallback{
        void onProgress(int current);
        void onFinished(boolean success);
    }
    public static void downloadLoops(Context context, List<WallpaperItem> loopItems, final DownloadCallback callback) {

        List<String> loops = new ArrayList<>();
        for (WallpaperItem loopItem : loopItems) {
            loops.add(loopItem.getPath());
        }
        // Earlier files are deleted before the batch starts, so none of them remain once the new
        // batch begins.
        clearLoops(context);
        new WallpaperBatchTask(context, new WallpaperBatchTask.BatchDownloadListener() {
            @Override
            public void onProgress(int current) {
                callback.onProgress(current);
            }

            @Override
            public void onFinished(boolean success) {
                callback.onFinished(success);

            }
        }).execute(loops);

    }

    public static File getLoopsDir(Context context) {
        File dir = new File(context.getFilesDir(), "loops");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static int countLoops(Context context) {
        return getLoopsDir(context).list().length;
    }
}
