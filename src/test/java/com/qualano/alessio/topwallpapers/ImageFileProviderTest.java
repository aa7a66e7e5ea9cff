package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A content URI made for a file of the app answers image/*. */
@RunWith(RobolectricTestRunner.class)
public class ImageFileProviderTest {
    @Test
    public void servesAppFileAsImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "lockscreen.mp4");
        // An empty file is enough: getUriForFile needs the path under a configured root, and the
        // type comes from the provider, not from the file's content.
        file.createNewFile();
        Uri uri = FileProvider.getUriForFile(context, "com.background.haloinc.fileprovider", file);

        assertEquals("content", uri.getScheme());
        assertEquals("image/*", context.getContentResolver().getType(uri));
    }
}
