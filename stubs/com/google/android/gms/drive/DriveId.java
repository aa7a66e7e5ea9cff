package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's DriveId (not served by any registry): names one file.
 */
public class DriveId {

    private final d_2 file;

    DriveId(d_2 file) {
        this.file = file;
    }

    /** asDriveFile */
    public d_2 d() {
        return file;
    }
}
