// Stand-in for Google Play services' DriveFile (not served here): a file of the local app folder, its contents and a ".meta" properties file beside it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public class DriveFile {
    static final int NOT_AVAILABLE = 1502;
    private final File dir, contents, meta;

    DriveFile(File dir, String id) {
        this.dir = dir;
        contents = new File(dir, id);
        meta = new File(dir, id + ".meta");
    }

    /** The mode (read-only or write-only) is not enforced; the listener is not called. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        try {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS,
                    new DriveContents(this, Files.readAllBytes(contents.toPath()))));
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(NOT_AVAILABLE, e.toString()), null));
        }
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        // The single & tries both deletes; a missing .meta alone gives NOT_AVAILABLE even though
        // the contents were removed.
        boolean deleted = contents.delete() & meta.delete();
        return new PendingResult<>(deleted ? Status.SUCCESS : new Status(NOT_AVAILABLE, "not found: " + contents));
    }

    Status write(byte[] data, MetadataChangeSet changes) {
        try {
            dir.mkdirs();
            // Earlier properties are kept and the changes are merged over them, so a commit with
            // no change set keeps the old metadata.
            Properties p = meta.exists() ? load(meta) : new Properties();
            if (changes != null) p.putAll(changes.values);
            p.setProperty("modified", String.valueOf(System.currentTimeMillis()));
            Files.write(contents.toPath(), data);
            try (OutputStream out = new FileOutputStream(meta)) {
                p.store(out, null);
            }
            return Status.SUCCESS;
        } catch (IOException e) {
            return new Status(8, e.toString());
        }
    }

    static Properties load(File meta) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(meta)) {
            p.load(in);
        }
        return p;
    }
}
