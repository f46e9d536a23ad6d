package loseweight.forwomen.workout.fitness.utils.drive;

import com.google.android.gms.common.ConnectionResult;

import java.util.Date;

/**
 * Receives GoogleDriveManager events once registered through DriveSync.setCallback.
 */
public interface DriveCallback {
    void onConnected();

    void onConnectionSuspended(int i);

    void onConnectionFailed(ConnectionResult connectionResult);

    void onProgress(int progress, int max);

    void onStatusChanged(int type,int status);

    void onError(int type);

    void onFileModified(int type, Date date);

}
