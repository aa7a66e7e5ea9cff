package com.google.android.gms.drive.query;

/**
 * Stand-in for Google Drive's query Filters (not served by any registry).
 */
public class Filters {

    /** The field (a SearchableField constant) equals the value. */
    public static Filter eq(String field, Object value) {
        return new Filter(field, value);
    }
}
