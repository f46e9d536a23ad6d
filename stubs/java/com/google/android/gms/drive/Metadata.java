// Stand-in for Google Play services' drive Metadata (not served here): a local drive file's id and stored metadata.
package com.google.android.gms.drive;

import java.util.Date;
import java.util.Properties;

public class Metadata {
    private final DriveId id;
    private final Properties values;

    Metadata(DriveId id, Properties values) {
        this.id = id;
        this.values = values;
    }

    public DriveId getDriveId() {
        return id;
    }

    public Date getModifiedDate() {
        return new Date(Long.parseLong(values.getProperty("modified")));
    }
}
