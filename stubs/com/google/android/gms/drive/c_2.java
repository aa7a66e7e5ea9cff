package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Google Drive's DriveContents (not served by any registry): new contents are written
 * to k() and kept until a file is created with them; an opened file's contents are read from l().
 */
public class c_2 {

    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    final InputStream input;

    c_2(InputStream input) {
        this.input = input;
    }

    /** getOutputStream */
    public OutputStream k() {
        return written;
    }

    /** getInputStream */
    public InputStream l() {
        return input;
    }
}
