// Stand-in for Google Play services' DriveId (not served here): the id of a file in the local app folder.
package com.google.android.gms.drive;

public final class DriveId {
    final String id;

    DriveId(String id) {
        this.id = id;
    }
}
