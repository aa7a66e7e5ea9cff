package com.google.android.gms.drive;

import java.util.List;

/**
 * Stand-in for Google Drive's MetadataBuffer (not served by any registry): the files a query found.
 */
public class MetadataBuffer {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }
}
