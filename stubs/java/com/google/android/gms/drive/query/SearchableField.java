// Stand-in for Google Play services' drive SearchableField (not served here): a metadata field a query can filter on.
package com.google.android.gms.drive.query;

public final class SearchableField {
    /** TITLE, MIME_TYPE */
    public static final SearchableField a = new SearchableField("title"), b = new SearchableField("mimeType");
    final String key;

    private SearchableField(String key) {
        this.key = key;
    }
}
