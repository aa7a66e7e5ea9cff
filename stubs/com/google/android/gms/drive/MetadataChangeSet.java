package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's MetadataChangeSet (not served by any registry): the title and MIME
 * type a new file gets, made by its Builder.
 */
public class MetadataChangeSet {

    final String title;
    final String mimeType;

    MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
