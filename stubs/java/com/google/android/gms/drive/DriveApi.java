// Stand-in for Google Play services' DriveApi (not served here): the app folder is a folder in the app's files dir.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder(new File(client.context.getFilesDir(), "drive_appfolder"));
    }

    /**
     * The id becomes the file name in the app folder, and nothing checks that the file exists, so
     * a missing file shows up only when open or delete fails.
     */
    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(getAppFolder(client).dir, id.id);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(Status.SUCCESS, new DriveContents(null, new byte[0])));
    }

    /** Local storage is always in sync. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }
}
