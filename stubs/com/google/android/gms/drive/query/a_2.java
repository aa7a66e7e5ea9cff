package com.google.android.gms.drive.query;

/**
 * Stand-in for Google Drive's query Filters (not served by any registry).
 */
public class a_2 {

    /** eq: the field (a b_2 constant) equals the value */
    public static Filter a(String field, Object value) {
        return new Filter(field, value);
    }
}
