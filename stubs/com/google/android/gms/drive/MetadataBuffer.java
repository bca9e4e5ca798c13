/*
 * Stand-in for Google Play services' MetadataBuffer, which no registry serves. The Metadata that a
 * query found, to walk with for-each.
 */
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {

    private List<Metadata> mListOfMetadata;

    MetadataBuffer(List<Metadata> listOfMetadata) {
        mListOfMetadata = listOfMetadata;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return mListOfMetadata.iterator();
    }
}
