// Stand-in for Google Play services' drive SearchableField (not served here): a metadata field a query can filter on.
package com.google.android.gms.drive.query;

public final class SearchableField {
    public static final SearchableField TITLE = new SearchableField("title"), MIME_TYPE = new SearchableField("mimeType");
    final String key;

    private SearchableField(String key) {
        this.key = key;
    }
}
