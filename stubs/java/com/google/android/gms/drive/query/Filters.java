// Stand-in for Google Play services' drive query Filters (not served here): builds query filters.
package com.google.android.gms.drive.query;

public class Filters {

    public static Filter eq(SearchableField field, Object value) {
        return new Filter(field.key, String.valueOf(value));
    }
}
