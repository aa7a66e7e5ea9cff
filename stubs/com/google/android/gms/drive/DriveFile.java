package com.google.android.gms.drive;

import java.io.File;

/**
 * Stand-in for Google Drive's DriveFile (not served by any registry): a file in a folder of the
 * device, kept as <id> (its contents) and <id>.properties (its title and MIME type).
 */
public class DriveFile {

    /** The mode that opens a file's contents to read. */
    public static final int MODE_READ_ONLY = 268435456;


    final File dir;
    final String id;

    DriveFile(File dir, String id) {
        this.dir = dir;
        this.id = id;
    }

    File contentsFile() {
        return new File(dir, id);
    }

    File metadataFile() {
        return new File(dir, id + ".properties");
    }
}
