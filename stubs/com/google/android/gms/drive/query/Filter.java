package com.google.android.gms.drive.query;

/**
 * Stand-in for Google Drive's query Filter (not served by any registry): a metadata field that must
 * equal a value.
 */
public class Filter {

    final String field;
    final Object value;

    Filter(String field, Object value) {
        this.field = field;
        this.value = value;
    }
}
