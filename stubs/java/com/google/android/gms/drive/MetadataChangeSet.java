// Stand-in for Google Play services' MetadataChangeSet (not served here): metadata values to set on a drive file.
package com.google.android.gms.drive;

import java.util.HashMap;
import java.util.Map;

public class MetadataChangeSet {
    final Map<String, String> values = new HashMap<>();

    public static class Builder {
        private final MetadataChangeSet set = new MetadataChangeSet();

        public Builder setTitle(String title) {
            set.values.put("title", title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            set.values.put("mimeType", mimeType);
            return this;
        }

        /** Keeps the text as the file's description. */
        public Builder a(String description) {
            set.values.put("description", description);
            return this;
        }

        public Builder setStarred(boolean starred) {
            set.values.put("starred", String.valueOf(starred));
            return this;
        }

        public MetadataChangeSet build() {
            return set;
        }
    }
}
