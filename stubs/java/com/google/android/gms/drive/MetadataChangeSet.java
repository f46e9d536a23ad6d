// Stand-in for Google Play services' MetadataChangeSet (not served here): metadata values to set on a drive file.
package com.google.android.gms.drive;

import java.util.HashMap;
import java.util.Map;

public class MetadataChangeSet {
    final Map<String, String> values = new HashMap<>();

    public static class Builder {
        private final MetadataChangeSet set = new MetadataChangeSet();

        /** setTitle */
        public Builder c(String title) {
            set.values.put("title", title);
            return this;
        }

        /** setMimeType */
        public Builder b(String mimeType) {
            set.values.put("mimeType", mimeType);
            return this;
        }

        /** setDescription */
        public Builder a(String description) {
            set.values.put("description", description);
            return this;
        }

        /** setStarred */
        public Builder a(boolean starred) {
            set.values.put("starred", String.valueOf(starred));
            return this;
        }

        /** build */
        public MetadataChangeSet a() {
            return set;
        }
    }
}
