package com.google.android.gms.drive;

import java.io.File;

/**
 * Stand-in for Google Drive's DriveFolder (not served by any registry): a folder of the device.
 */
public class DriveFolder {

    final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }
}
