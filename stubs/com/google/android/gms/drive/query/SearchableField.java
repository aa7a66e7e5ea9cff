package com.google.android.gms.drive.query;

/**
 * Stand-in for Google Drive's SearchableField (not served by any registry): the metadata fields a
 * query can filter on, by name.
 */
public class SearchableField {

    public static final String TITLE = "title";
}
