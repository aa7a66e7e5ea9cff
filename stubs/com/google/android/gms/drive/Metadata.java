package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's Metadata (not served by any registry): what a query found of a file.
 */
public class Metadata {

    private final DriveFile file;

    Metadata(DriveFile file) {
        this.file = file;
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
