// Stand-in for Google Play services' drive query Filter (not served here): a metadata field equal to a value.
package com.google.android.gms.drive.query;

import java.util.Properties;

public final class Filter {
    private final String key, value;

    Filter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    boolean matches(Properties metadata) {
        return value.equals(metadata.getProperty(key));
    }
}
