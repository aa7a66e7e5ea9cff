package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Google Drive's DriveContents (not served by any registry): new contents are written
 * to getOutputStream() and kept until a file is created with them; an opened file's contents are
 * read from getInputStream().
 */
public class DriveContents {

    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    final InputStream input;

    DriveContents(InputStream input) {
        this.input = input;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return input;
    }
}
