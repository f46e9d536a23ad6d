// Stand-in for Google Play services' DriveFolder (not served here): creates and queries the files of the local app folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveFolder {
    final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    /**
     * Writes the file synchronously into a local folder and ignores client, unlike Play services,
     * which creates it on Drive asynchronously.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes, DriveContents contents) {
        DriveFile file = new DriveFile(dir, UUID.randomUUID().toString());
        return new PendingResult<>(new DriveFileResult(file.write(contents.written.toByteArray(), changes), file));
    }

    /**
     * Scans local .meta files and ignores client, where Play services queries Drive.
     */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] metas = dir.listFiles((d, name) -> name.endsWith(".meta"));
        try {
            if (metas != null) for (File meta : metas) {
                Properties p = DriveFile.load(meta);
                String id = meta.getName().substring(0, meta.getName().length() - 5);
                if (query.matches(p)) found.add(new Metadata(new DriveId(id), p));
            }
        } catch (IOException e) {
            return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(8, e.toString()), null));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(found)));
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
        }
    }
}
