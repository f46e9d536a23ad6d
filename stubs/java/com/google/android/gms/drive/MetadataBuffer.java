// Stand-in for Google Play services' MetadataBuffer (not served here): the metadata a query found.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    public void close() {
        items.clear();
    }
}
