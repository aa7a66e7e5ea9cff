/*
 * Downloads a video over HTTPS on a worker thread and reports progress and completion to a
 * listener. execute takes the source URL, which doInBackground turns into a download URL with
 * WallpaperUtils.getVideoUrl. It then streams that URL into WallpaperUtils.getLockscreenVideoFile
 * in 4096-byte chunks. Percentages pass through publishProgress to onProgressUpdate and on to
 * onProgress on the main thread. A non-200 response, a cancellation or any exception makes
 * doInBackground return null, and onPostExecute calls onComplete only for a non-null file.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.os.AsyncTask;

import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the video for sourceUrl into the lock screen video file and reports percent progress.
 * The listener gets the source URL and speed, not the file.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, File> {

    private final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * The download itself does not use this value; it is handed back unchanged in onComplete.
     */
    private float speed;
    public interface DownloadListener{
        void onComplete(String sourceUrl, float speed);
        void onProgress(Integer progress);
    }
    private DownloadListener listener;
    /**
     * sourceUrl is written in doInBackground and read in onPostExecute, and AsyncTask runs those
     * two in that order.
     */
    private String sourceUrl,fileUrl;

    public FileDownloadTask(androidx.appcompat.app.AppCompatActivity activity, float speed, DownloadListener listener){
        this.activity = activity;
        this.speed = speed;
        this.listener=listener;
    }

    @Override
    protected File doInBackground(String... strings) {

        sourceUrl = strings[0];
        fileUrl = WallpaperUtils.getVideoUrl(sourceUrl);

        File file = WallpaperUtils.getLockscreenVideoFile(activity);
        if (file.exists()) {
            file.delete();
        }
        HttpsURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            // A URL that is not https fails this cast; the ClassCastException is caught below and
            // the task returns null.
            connection = (HttpsURLConnection) new URL(fileUrl).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength gives -1 when the server sends no length, so progress is only
            // published when the length is positive.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // total is a long, so total * 100 cannot overflow int. For example, 500,000 of
                // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25 percent.
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        if(result == null){
            return;
        }
        if(listener!=null){
            listener.onComplete(sourceUrl, speed);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener!=null){
            listener.onProgress(values[0]);
        }
    }
}
