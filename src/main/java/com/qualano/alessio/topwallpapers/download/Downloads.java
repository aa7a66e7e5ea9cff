package com.qualano.alessio.topwallpapers.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download routine that the download tasks share.
 */
final class Downloads {

    interface Progress {
        void onProgress(int percent);
    }

    private Downloads() {
    }

    /**
     * Downloads url into target and reports percent progress when the length is known. The data
     * goes to a temporary file first, so a failed download leaves an earlier target as it was.
     *
     * @return whether target now holds the whole download
     */
    static boolean toFile(String url, File target, Progress progress) {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int length = connection.getContentLength();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(partial)) {
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    if (length > 0 && progress != null) {
                        progress.onProgress((int) (total * 100 / length));
                    }
                }
            }
            return partial.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            partial.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
