package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;

/**
 * Stand-in for Google Drive's Drive entry point (not served by any registry). Each account's Drive
 * is a folder of this device: drive/<account email, else id> under the app's files folder.
 */
public final class Drive {

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        String name = account.getEmail() != null ? account.getEmail() : account.getId();
        File root = new File(new File(context.getFilesDir(), "drive"), String.valueOf(name).replaceAll("[^A-Za-z0-9@._-]", "_"));
        return new DriveResourceClient(root);
    }
}
