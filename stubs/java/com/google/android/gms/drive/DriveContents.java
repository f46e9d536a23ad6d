// Stand-in for Google Play services' DriveContents (not served here): a drive file's bytes to read, and new bytes written until commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final DriveFile file;
    private final byte[] data;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(DriveFile file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    /**
     * Only the written bytes are dropped; the contents stay usable, and a later commit still
     * writes.
     */
    public void discard(GoogleApiClient client) {
        written.reset();
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changes) {
        return new PendingResult<>(file.write(written.toByteArray(), changes));
    }
}
