package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's Metadata (not served by any registry): what a query found of a file.
 */
public class Metadata {

    private final d_2 file;

    Metadata(d_2 file) {
        this.file = file;
    }

    /** getDriveId */
    public DriveId a() {
        return new DriveId(file);
    }
}
