package loseweight.forwomen.workout.fitness.utils.drive;

import com.google.android.gms.common.ConnectionResult;

import java.util.Date;

/**
 * Receives the results of Google Drive connection, upload and download. DriveSync.setCallback
 * hands it to GoogleDriveManager. Each call after connection carries the requestType of the
 * request that produced it.
 */
public interface DriveCallback {
    void onConnected();

    void onUploadSucceeded(int requestType);

    void onConnectionFailed(ConnectionResult connectionResult);

    void onUploadFailed(int requestType, int errorCode);

    void onDownloadFailed(int requestType, int errorCode);

    void onCancelled(int requestType);

    void onDownloadSucceeded(int requestType, Date modifiedDate);

}
