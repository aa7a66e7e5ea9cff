/*
 * Runs Downloads.toFile on a background thread for the URL given as the first execute() argument,
 * writing into file. Progress percents go through publishProgress to onProgressUpdate on the main
 * thread. onPostExecute then passes toFile's result to the listener, which may be null.
 */
package com.qualano.alessio.topwallpapers.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Downloads a URL into the given file and reports percent progress; the listener then hears
 * whether the file holds the download.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private final File file;
    public interface FileDownloadListener{
        void onFinished(boolean downloaded);
        void onProgress(Integer progress);
    }
    private final FileDownloadListener listener;

    /**
     * The context is not kept.
     */
    public FileDownloadTask(Context context, FileDownloadListener listener, File file){
        this.listener = listener;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is used; calling execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return Downloads.toFile(strings[0], file, new Downloads.Progress() {
            @Override
            public void onProgress(int percent) {
                publishProgress(percent);
            }
        });
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if(listener != null){
            listener.onFinished(downloaded);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener != null){
            // publishProgress is called with one value each time, so the first value is the whole
            // update.
            listener.onProgress(values[0]);
        }
    }
}
