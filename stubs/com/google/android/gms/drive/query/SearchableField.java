/*
 * Stand-in for Google Play services' drive query SearchableField, which no registry serves. Each
 * field reads its value from an item of the local drive for Filters.eq.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {

    public static final SearchableField<String> TITLE = new SearchableField<String>() {
        @Override
        String valueOf(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    // Nothing kept in the local drive is in the trash
    public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
        @Override
        Boolean valueOf(Metadata metadata) {
            return false;
        }
    };

    private SearchableField() {
    }

    abstract T valueOf(Metadata metadata);
}
