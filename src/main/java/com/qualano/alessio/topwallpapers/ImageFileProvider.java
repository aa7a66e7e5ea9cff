/*
 * Shares files like FileProvider but reports every file's MIME type as any image.
 */
package com.qualano.alessio.topwallpapers;

import androidx.core.content.FileProvider;

import android.net.Uri;

public class ImageFileProvider extends FileProvider {
    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
