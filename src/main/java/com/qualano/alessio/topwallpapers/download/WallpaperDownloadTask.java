package com.qualano.alessio.topwallpapers.download;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.qualano.alessio.topwallpapers.urls.FileUtils;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;

/**
 * Downloads the video of the image id into the preview video file and reports percent progress.
 * The listener gets the file's path and the speed chosen on the screen.
 */
public class WallpaperDownloadTask extends AsyncTask<String, Integer, File> {

    private final AppCompatActivity activity;
    private final float speed;
    public interface DownloadListener{
        void onComplete(String filePath, float speed);
        void onProgress(Integer progress);
    }
    private final DownloadListener listener;

    public WallpaperDownloadTask(AppCompatActivity activity, float speed, DownloadListener listener){
        this.activity = activity;
        this.speed = speed;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... strings) {
        File file = FileUtils.getVideoFile(activity.getApplicationContext(), true);
        boolean done = Downloads.toFile(WallpaperUtils.getVideoUrl(strings[0]), file, new Downloads.Progress() {
            @Override
            public void onProgress(int percent) {
                publishProgress(percent);
            }
        });
        // A failed download gives null, and then the listener hears nothing.
        return done ? file : null;
    }

    @Override
    protected void onPostExecute(File result) {
        if(result != null && listener != null){
            listener.onComplete(result.getAbsolutePath(), speed);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener != null){
            listener.onProgress(values[0]);
        }
    }
}
