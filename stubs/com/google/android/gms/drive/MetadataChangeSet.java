/*
 * Stand-in for Google Play services' MetadataChangeSet, which no registry serves. The local drive
 * (see DriveApi) keeps only the title, as the name on the device; the mime type and the star are
 * accepted and dropped.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet {

    public static class Builder {

        private String mTitle;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean isStarred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mTitle);
        }
    }

    private String mTitle;

    private MetadataChangeSet(String title) {
        mTitle = title;
    }

    String getTitle() {
        return mTitle;
    }
}
