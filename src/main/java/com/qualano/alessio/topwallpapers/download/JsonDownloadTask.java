package com.qualano.alessio.topwallpapers.download;

import android.content.Context;

import java.io.File;

/**
 * Downloads the category list into its cache file and reports percent progress. The listener hears
 * whether the list now comes from an earlier cache (the download failed) or fresh from the server.
 * A failed download leaves an earlier cache file as it was.
 */
public class JsonDownloadTask extends FileDownloadTask {

    public interface DownloadListener{
        void onProgress(Integer progress);
        void onFinished(boolean fromCache);
    }

    public JsonDownloadTask(Context context, final DownloadListener listener){
        super(context, new FileDownloadListener() {
            @Override
            public void onFinished(boolean downloaded) {
                listener.onFinished(!downloaded);
            }

            @Override
            public void onProgress(Integer progress) {
                listener.onProgress(progress);
            }
        }, getCacheFile(context));
    }

    public static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), "categories.json");
    }
}
