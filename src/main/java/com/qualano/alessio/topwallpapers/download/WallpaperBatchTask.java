package com.qualano.alessio.topwallpapers.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qualano.alessio.topwallpapers.LoopStorage;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;
import java.util.List;

/**
 * Downloads each path into the loops folder: an animated one as its video (a name ending in mp4),
 * a still one as its picture, under the last part of its url. The listener hears the index of
 * each file as it starts, then whether every file was downloaded; the first failure ends the batch.
 */
public class WallpaperBatchTask extends AsyncTask<List<String>, Integer, Boolean> {

    private final Context context;
    public interface BatchDownloadListener{
        void onProgress(int current);
        void onFinished(boolean success);
    }
    private final BatchDownloadListener listener;

    public WallpaperBatchTask(Context context, BatchDownloadListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(List<String>... lists) {
        List<String> paths = lists[0];
        File dir = LoopStorage.getLoopsDir(context);
        for (int i = 0; i < paths.size(); i++) {
            publishProgress(i);
            String path = paths.get(i);
            String url = new WallpaperItem(path).isAnimated() ?
                    WallpaperUtils.getVideoUrl(path) : WallpaperUtils.getImgurUrl(path);
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            if (!Downloads.toFile(url, file, null)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(listener != null){
            listener.onFinished(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener != null){
            listener.onProgress(values[0]);
        }
    }
}
