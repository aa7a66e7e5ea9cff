package com.qualano.alessio.topwallpapers.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Downloads the category list into its cache file and reports percent progress. The listener hears
 * whether the list now comes from an earlier cache (the download failed) or fresh from the server.
 */
public class JsonDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private final Context context;
    public interface DownloadListener{
        void onProgress(Integer progress);
        void onFinished(boolean fromCache);
    }
    private final DownloadListener listener;

    public JsonDownloadTask(Context context, DownloadListener listener){
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), "categories.json");
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // A failed download leaves an earlier cache file as it was.
        return Downloads.toFile(strings[0], getCacheFile(context), new Downloads.Progress() {
            @Override
            public void onProgress(int percent) {
                publishProgress(percent);
            }
        });
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if(listener != null){
            listener.onFinished(!downloaded);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener != null){
            listener.onProgress(values[0]);
        }
    }
}
