package com.google.android.gms.drive;

/**
 * Stand-in for Google Drive's MetadataChangeSet (not served by any registry): the title and MIME
 * type a new file gets. a_2 is its builder.
 */
public class m {

    final String title;
    final String mimeType;

    m(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class a_2 {
        private String title;
        private String mimeType;

        /** setTitle */
        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        /** setMimeType */
        public a_2 a(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /** build */
        public m a() {
            return new m(title, mimeType);
        }
    }
}
