package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's DriveId (not served by any registry): names one file.
 */
public class DriveId {

    private final DriveFile file;

    DriveId(DriveFile file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return file;
    }
}
