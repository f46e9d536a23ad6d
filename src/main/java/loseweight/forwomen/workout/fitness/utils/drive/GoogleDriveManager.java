/*
 * Backs up one local file to the Google Drive app folder and restores it again, through a
 * GoogleApiClient, and reports every outcome to a DriveCallback as request type plus result code.
 * An upload runs uploadFile, then a title query, then either deleteCallback (which re-enters
 * uploadFile) or the chain of new contents, createFile and writeToDrive. A restore runs syncFile,
 * then requestSync, then a MIME-type query, then latestBackupQueryCallback picks the newest file
 * and hands it to downloadToFile. The asynchronous steps share requestType, localFile,
 * driveFileName, deleteSucceeded and the syncing cancel flag. A request made while disconnected
 * only starts the connection; onConnected just notifies the listener, so the caller must issue the
 * request again.
 */
package loseweight.forwomen.workout.fitness.utils.drive;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cylalor.thirtydaylib.util.EventTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import loseweight.forwomen.workout.fitness.utils.AppPrefs;

/**
 * Serves as its own connection and connection-failure listener, so the constructor registers this
 * instance. Each Drive step returns through one of the callback fields below. Each callback checks
 * the cancel flag and the connection before it does anything else.
 */
public class GoogleDriveManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag for logcat output written by log().
     */
    private static String LOG_TAG = "GoogleDriveManager";

    /**
     * Used for preferences, logging and dialogs. Resolution and error dialogs appear only when it
     * is an Activity; with any other context they are skipped.
     */
    private Context context;
    /**
     * May be null; each notification is guarded by a null check.
     */
    private DriveCallback listener;
    /**
     * Built once in the constructor and never reassigned.
     */
    private GoogleApiClient apiClient;

    // identify type of request
    private int requestType = 0;

    // flag indicating whether client is resolving an error.
    private boolean resolving = false;
    // flag indicating sync status
    private boolean syncing;
    // flag indicate whether drive file delete succeeded.
    private boolean deleteSucceeded;

    /**
     * Set by uploadFile and syncFile and read later by the callbacks. A new request started before
     * the previous chain ends changes the file that chain writes or reads.
     */
    private File localFile;
    /**
     * Set only by uploadFile. It is both the title searched for and the title given to the created
     * file.
     */
    private String driveFileName;


    /**
     * delete drive file callback
     */
    final ResultCallback<Status> deleteCallback = new ResultCallback<Status>() {
        // Runs when the delete issued by deleteDriveFile finishes. It checks the cancel flag
        // before the connection, so a pending cancel is reported even if the client has dropped.
        @Override
        public void onResult(Status status) {
            if (cancelIfSyncing()) {
                return;
            }

            // A lost connection ends the chain here without any listener call.
            if (getApiClient() == null || !getApiClient().isConnected()) {
                return;
            }

            // record whether delete succeeded
            // A failed delete ends the upload with code 1009; uploading again would only repeat it.
            if (!status.getStatus().isSuccess()) {
                EventTracker.logEvent(context, "GoogleDriveManager", "dele failed", "");
                deleteSucceeded = false;
                if (listener != null) listener.onUploadFailed(requestType, 1009);
                return;
            } else {
                deleteSucceeded = true;
            }

            // Logged only on the success path; failure logged its own event above.
            EventTracker.logEvent(context, "GoogleDriveManager", "dele success", "");

            // Replacing an existing file means deleting it and then uploading again. This call
            // re-enters uploadFile, which runs the title query again. If another file with the
            // same name remains, that one is deleted too. Duplicates are removed one per round
            // until the query comes back empty and a new file is created. The re-entry keeps the
            // request's kind, so a background backup (1003) stays one.
            uploadFile(localFile, driveFileName, requestType == 1003);
        }
    };

    /**
     * upload file callback
     */
    private ResultCallback<DriveApi.MetadataBufferResult> uploadQueryCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        // Receives the app-folder title query issued by uploadFile. A match sends the request into
        // the delete-and-retry loop; no match starts the create chain.
        @Override
        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {

            if (cancelIfSyncing()) {
                return;
            }

            if (getApiClient() == null || !getApiClient().isConnected()) {
                return;
            }

            if (!metadataBufferResult.getStatus().isSuccess()) {
                log("Error while trying to query file.");
                DriveLogger.getInstance(context).log("Error while trying to query file.");

                // Upload-side errors go to onUploadFailed. writeToDrive reports a failed open with the
                // same 1003.
                if (listener != null) listener.onUploadFailed(requestType, 1003);
                return;
            }

            if (cancelIfSyncing()) {
                return;
            }

            MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
            Iterator<Metadata> it = metadataBuffer.iterator();

            if (it.hasNext()) {

                // if file exists, delete it first.
                Metadata metadata = it.next();
                // getFile only wraps the DriveId; nothing touches the server until deleteDriveFile
                // issues the delete.
                DriveFile driveFile = Drive.DriveApi.getFile(getApiClient(), metadata.getDriveId());
                deleteDriveFile(driveFile);

            } else {

                // no such file exists, create a new one
                // prepare contents for the new file
                Drive.DriveApi.newDriveContents(getApiClient()).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    // The contents made here are empty; createFile attaches them to the new file,
                    // and writeToDrive then reopens that file to fill it.
                    @Override
                    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                        if (cancelIfSyncing()) {
                            return;
                        }

                        // cancel if client disconnect
                        if (getApiClient() == null || !getApiClient().isConnected()) {
                            return;
                        }

                        if (!driveContentsResult.getStatus().isSuccess()) {
                            log("Error while trying to create new content.");
                            DriveLogger.getInstance(context).log("Error while trying to create new content.");

                            // Code 1004 on the upload side means new contents could not be
                            // prepared.
                            if (listener != null) listener.onUploadFailed(requestType, 1004);
                            return;
                        }

                        // create a file
                        MetadataChangeSet metadata = new MetadataChangeSet.Builder().setTitle(driveFileName).setMimeType("application/vnd.com.northpark-30daysfit").a(driveFileName + "application/vnd.com.northpark-30daysfit").setStarred(true).build();

                        if (cancelIfSyncing()) {
                            return;
                        }

                        // The file goes into the app folder. As with the other 30-second waits, a
                        // result that does not arrive in time is delivered as a failed status and
                        // reaches the failure branch.
                        Drive.DriveApi.getAppFolder(getApiClient()).createFile(getApiClient(), metadata, driveContentsResult.getDriveContents())
                                .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                    @Override
                                    public void onResult(DriveFolder.DriveFileResult driveFileResult) {

                                        if (cancelIfSyncing()) {
                                            return;
                                        }

                                        // cancel handling if client lost connection
                                        if (getApiClient() == null || !getApiClient().isConnected()) {
                                            return;
                                        }

                                        // Code 1005 on the upload side means the drive file could
                                        // not be created.
                                        if (!driveFileResult.getStatus().isSuccess()) {
                                            log("Error while trying to create new file."
                                                    + driveFileResult.getStatus().getStatusMessage());
                                            DriveLogger.getInstance(context).log("Error while trying to create new file.");
                                            if (listener != null) listener.onUploadFailed(requestType, 1005);
                                            return;
                                        }

                                        // The handle refers to a file that already exists on Drive
                                        // with empty contents.
                                        DriveFile driveFile = driveFileResult.getDriveFile();

                                        // write to drive file
                                        writeToDrive(localFile, driveFile);
                                    }
                                }, 30, TimeUnit.SECONDS);
                    }
                }, 30, TimeUnit.SECONDS);
            }

            // Only the DriveId was taken from the buffer, and it was taken before this point, so
            // closing it does not affect the steps still running.
            metadataBuffer.close();
        }
    };

    /**
     * Restores from the first result of a query without comparing dates. Failures go to
     * onDownloadFailed under the current requestType: 1003 when the query fails, 1005 when nothing
     * matches.
     */
    private ResultCallback<DriveApi.MetadataBufferResult> backupQueryCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {

            // cancel operation if app exit
            if (cancelIfSyncing()) {
                return;
            }

            if (getApiClient() == null || !getApiClient().isConnected()) {
                return;
            }

            if (!metadataBufferResult.getStatus().isSuccess()) {
                log("Error while trying to query file.");
                DriveLogger.getInstance(context).log("Error while trying to query backup file on drive.");
                if (listener != null) listener.onDownloadFailed(requestType, 1003);
                return;
            }

            // cancel if user exit
            if (cancelIfSyncing()) {
                return;
            }

            MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
            Iterator<Metadata> it = metadataBuffer.iterator();

            if (it.hasNext()) {

                // download the first matching drive file
                Metadata metadata = it.next();
                DriveFile driveFile = Drive.DriveApi.getFile(getApiClient(), metadata.getDriveId());
                // The modified date is read now, while the buffer is still open, and carried on to
                // onDownloadSucceeded.
                downloadToFile(localFile, driveFile, metadata.getModifiedDate());

            } else {
                if (listener != null) listener.onDownloadFailed(requestType, 1005);
            }

            metadataBuffer.close();
        }
    };

    /**
     * Handles the MIME-type query made by syncFile. Unlike the other callbacks, it reports
     * failures under the fixed request type 1004 rather than the field.
     */
    private ResultCallback<DriveApi.MetadataBufferResult> latestBackupQueryCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
            // cancel operation if app exit
            if (cancelIfSyncing()) {
                return;
            }

            if (getApiClient() == null || !getApiClient().isConnected()) {
                return;
            }

            if (!metadataBufferResult.getStatus().isSuccess()) {
                log("Error while trying to query file.");
                DriveLogger.getInstance(context).log("Error while trying to query backup  file on drive.");
                // Code 1002 here means the backup query itself failed.
                if (listener != null) listener.onDownloadFailed(1004, 1002);
                return;
            }

            // cancel if user exit
            if (cancelIfSyncing()) {
                return;
            }

            MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
            Iterator<Metadata> it = metadataBuffer.iterator();

            if (it.hasNext()) {

                // pick the most recently modified drive file
                Metadata metadata = null;
                // Only the year is set, so the start value is the current month, day and time
                // moved to 1970. Any file modified after that moment can win.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, 1970);
                Date lastModified = calendar.getTime();
                while (it.hasNext()) {
                    Metadata tempFile = it.next();
                    Date tempModified = tempFile.getModifiedDate();
                    // The comparison is strict, so on equal dates the file met first stays chosen.
                    // For files modified at 10:00 and 12:00 on the same day, the first beats the
                    // 1970 start, the second beats the first, and the 12:00 file is downloaded.
                    if (tempModified.after(lastModified)) {
                        lastModified = tempModified;
                        metadata = tempFile;
                    }
                }

                // This exit comes before the close at the end, so the buffer is closed here as
                // well.
                if (cancelIfSyncing()) {
                    metadataBuffer.close();
                    return;
                }

                DriveFile driveFile = Drive.DriveApi.getFile(getApiClient(), metadata.getDriveId());
                downloadToFile(localFile, driveFile, metadata.getModifiedDate());

            } else {
                // Code 1005 means the app folder holds no backup with the MIME type.
                if (listener != null) listener.onDownloadFailed(1004, 1005);
                DriveLogger.getInstance(context).log("no backup  file on drive.");
            }

            metadataBuffer.close();
        }

    };

    /**
     * Create a new instance of GoogleDriveManager.
     *
     * @param context  request context
     * @param listener listens events from manager
     */
    public GoogleDriveManager(Context context, DriveCallback listener) {
        // Only builds the client; the connection starts through connect(int) or through the upload
        // and sync entry points.
        this.context = context;
        // The Plus API is added alongside Drive so that onConnected can read the signed-in
        // person's name and image.
        this.listener = listener;

        // Create the Drive API
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addApi(Plus.API)
                .addScope(Plus.d)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
    }

    /**
     * Check whether {@code drive} service is available on current device.
     *
     * @return returns true if {@code drive} service is available, otherwise false
     */
    private boolean checkPlayServices() {

        // Unlike isPlayServicesAvailable, this check shows UI when it fails: a dialog for
        // recoverable errors, otherwise a toast. The result is false either way.
        boolean result = true;

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // check if service is available
        if (errorCode != ConnectionResult.SUCCESS) {

            // A recoverable error gets the Play services dialog, but only with an Activity
            // context; see showErrorDialog.
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                showErrorDialog(errorCode);
            } else {
                DriveLogger.getInstance(context).log("This device do not supported play service.");
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            result = false;
        }

        return result;
    }

    /**
     * Silent check, used for background backups so that no dialog or toast appears.
     */
    private boolean isPlayServicesAvailable() {
        int err = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return err == ConnectionResult.SUCCESS;
    }

    /**
     * With a non-Activity context nothing is shown, while the calling check still returns false.
     */
    private void showErrorDialog(int errorCode) {
        Activity context = null;

        if (this.context instanceof Activity) {
            context = (Activity) this.context;
        }

        if (context != null) {
            // The dialog uses request code 1001.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, context, 1001);
            dialog.show();
        }
    }

    /**
     * Replaces the receiver for all later notifications, including those from chains already
     * running.
     */
    public void setListener(DriveCallback listener) {
        this.listener = listener;
    }

    public boolean getSyncing() {
        return syncing;
    }

    /**
     * Setting true asks the running chain to stop at its next checkpoint; cancelIfSyncing consumes
     * the flag.
     */
    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Called when the {@link GoogleApiClient} is connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Runs after connect(int) succeeds.
        log("Connection Succeed!");

        // save user info to local
        if (Plus.PeopleApi.getCurrentPerson(apiClient) != null){
            String name = Plus.PeopleApi.getCurrentPerson(apiClient).getDisplayName();
            Log.e("--name==",name+"==");
            AppPrefs.putString(context,"user_account_name",name);
            AppPrefs.putString(context,"user_account_name_bak",name);

            Person.Image image = Plus.PeopleApi.getCurrentPerson(apiClient).getImage();
            // The portrait keys are written only when the image and its URL are present; otherwise
            // earlier values stay.
            if (image != null && image.getUrl()!=null){
                AppPrefs.putString(context,"user_google_portrait",image.getUrl());
                AppPrefs.putString(context,"user_google_portrait_bak",image.getUrl());
            }
        }

        // Marks the user signed in. uploadFile relies on this flag to decide whether a background
        // backup may connect.
        DriveState.getInstance(context).setSignedIn(true);


        // Only notifies the listener. The upload or sync that triggered the connection is not
        // resumed here.
        if (listener != null) listener.onConnected();

    }

    /**
     * Called when we are disconnected from the {@link GoogleApiClient}.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs. No listener call is made, and callbacks still pending return silently at
        // their connection checks.
        log("Connection Failed!");
    }

    /**
     * Called when {@link GoogleApiClient} cannot connect successfully.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Runs when connect(int) fails.
        log("" + connectionResult.getErrorCode());
        DriveLogger.getInstance(context).log("Connection failed:" + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage());

        // A pending cancel is consumed here and ends the handling, so the listener hears
        // onCancelled instead of onConnectionFailed.
        if (cancelIfSyncing()) {
            return;
        }

        // Resolvable failures, such as needing to pick an account or grant consent, go to the
        // resolution flow; all others are reported as errors.
        if (connectionResult.hasResolution()) {
            // try to resolve error.
            if (resolving) {
                // resolving stops a second resolution from starting while one is open;
                // connect(int) and onActivityResult clear it.
                return;
            }

            try {
                resolving = true;

                if (context instanceof Activity) {
                    // requestType doubles as the activity request code, so onActivityResult can
                    // match the result to this request.
                    connectionResult.startResolutionForResult((Activity) context, requestType);
                }
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the client is asked to connect again;
                // this is the same call connect(int) makes.
                apiClient.connect();
            }

            // The listener is told of the failure even when a resolution has been started.
            if (listener != null) listener.onConnectionFailed(connectionResult);

        } else {

            // show play service dialog, except for background backup uploads
            if (requestType != 1003
                    && context instanceof Activity) {
                // The Play services error dialog is skipped for background backups (1003) and for
                // non-Activity contexts.
                try {
                    Activity activity = (Activity) context;
                    GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, 0).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // show error message
            if (requestType == 1004
                    || requestType == 1002) {
                // Request types 1004 and 1002 count as downloads. Every other value, including the
                // initial 0, is reported as an upload failure with the Play services error code.
                if (listener != null) {
                    listener.onDownloadFailed(requestType, connectionResult.getErrorCode());
                }
            } else {
                if (listener != null) {
                    listener.onUploadFailed(requestType, connectionResult.getErrorCode());
                }
            }
        }
    }

    /**
     * Connect to google drive apiClient.
     *
     * @param requestType determine the type of request
     */
    public void connect(int requestType) {
        // Cleared so that this new request may start a resolution of its own.
        resolving = false;
        // Stored before connecting so that failures route to the right listener method and carry
        // the right request code.
        this.requestType = requestType;
        apiClient.connect();
    }

    /**
     * Disconnect from google drive apiClient.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void disconnect() {
        // Calls disconnect only when connected.
        if (isConnected()) {
            apiClient.disconnect();
        }
        // Marks signed out even when not connected. Background backups then fail with 1001 instead
        // of connecting.
        DriveState.getInstance(context).setSignedIn(false);
    }

    /**
     * Check whether the apiClient is already connect to google drive service.
     *
     * @return returns true if apiClient is connect to google drive, false otherwise.
     */
    public boolean isConnected() {
        return apiClient.isConnected();
    }

    /**
     * Get google drive apiClient.
     */
    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * On activity result handle play service drive dialog
     **/
    public void onActivityResult(int request, int result, Intent intent) {
        // Results for other request codes are ignored, and resolving is left as it was.
        if (request == this.requestType) {
            resolving = false;

            // A successful resolution, such as an account being picked, leads to a new connect
            // attempt.
            if (result == Activity.RESULT_OK) {
                if (intent != null) {
                    Bundle extra = intent.getExtras();
                    if (extra != null && extra.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                        extra.getString(AccountManager.KEY_ACCOUNT_NAME);
                    }
                }

                // try to reconnect
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    // This only starts the connection. The original request resumes only if the
                    // listener starts it again after onConnected.
                    apiClient.connect();
                }
            } else {
                // A declined or cancelled resolution is reported with code -1, routed by request
                // type as in onConnectionFailed.
                if (requestType == 1004
                        || requestType == 1002) {
                    if (listener != null) {
                        listener.onDownloadFailed(requestType, -1);
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadFailed(requestType, -1);
                    }
                }
            }
        }
    }

    /**
     * Upload a file to google drive app folder.
     *
     * @param localFile    local file to upload to drive.
     * @param driveFileName drive file stored in google drive
     * @param backup            true if this is a backup request, false otherwise.
     */
    public void uploadFile(File localFile, String driveFileName, boolean backup) {

        Log.e("drive", "upload=" + localFile.getAbsolutePath() + "  " + driveFileName);

        // Set first so that even the Play services failure just below is reported under the right
        // request type: 1003 for a backup, 1001 otherwise.
        requestType = backup ? 1003 : 1001;

        // Backups use the silent check; a normal upload may show a dialog or toast.
        if (backup ? !isPlayServicesAvailable() : !checkPlayServices()) {
            log("Google drive service is not available.");
            // Code 1000 means Play services are unavailable.
            if (listener != null) listener.onUploadFailed(requestType, 1000);
            return;
        }

        if (cancelIfSyncing()) {
            return;
        }

        // Stored for the callbacks. deleteCallback reads both back to run uploadFile again.
        this.localFile = localFile;
        this.driveFileName = driveFileName;

        // connect to drive if google apiClient not connected
        if (!isConnected()) {
            // A background backup never starts a sign-in. If the user is not signed in, it fails
            // with 1001. Otherwise the client connects and the method returns, and the upload must
            // be requested again after onConnected.
            if (!DriveState.getInstance(context).isSignedIn() && backup) {
                if (listener != null) listener.onUploadFailed(requestType, 1001);
            } else {
                connect(backup ? 1003 : 1001);
            }
            return;
        }

        if (cancelIfSyncing()) {
            return;
        }

        // Rechecked because the connection can drop even after isConnected passed.
        if (getApiClient() == null || !getApiClient().isConnected()) {
            return;
        }

        // check whether this drive file already exists
        log("check whether file exists on drive");
        DriveLogger.getInstance(context).log("check whether file exists on drive");
        // Only the title is filtered, so any app-folder file with this title counts as the
        // existing copy, whatever its MIME type.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, driveFileName)).build();
        // Results come back on uploadQueryCallback, after a wait of up to 30 seconds.
        Drive.DriveApi.getAppFolder(getApiClient()).queryChildren(getApiClient(), query)
                .setResultCallback(uploadQueryCallback, 30, TimeUnit.SECONDS);
    }

    /**
     * Despite its name, the syncing flag works as a one-shot cancel request. The first checkpoint
     * that sees it reports onCancelled with the current requestType and then clears it. Only that one
     * step of the running chain stops, and the next request starts clean. Every asynchronous step
     * checks it again, because it can be set between callbacks.
     */
    private boolean cancelIfSyncing() {
        boolean canceled = getSyncing();
        if (canceled) {
            if (listener != null) {
                listener.onCancelled(requestType);
            }
            // Clearing the flag makes the cancel one-shot; the next checkpoint proceeds normally.
            setSyncing(false);
        }
        return canceled;
    }

    /**
     * With a null file, nothing happens and the listener gets no call. This result callback has no
     * timeout, unlike the other steps.
     */
    private void deleteDriveFile(DriveFile driveFile) {
        if (driveFile != null) {
            driveFile.delete(apiClient)
                    .setResultCallback(deleteCallback);
        }
    }

    /**
     * @param localFile local file that is waiting for upload
     * @param driveFile local file reference to google drive file.
     */
    private void writeToDrive(final File localFile, final DriveFile driveFile) {

        // Reached from the createFile callback with a file that was just created.
        if (cancelIfSyncing()) {
            return;
        }

        // A lost connection ends the upload here with no listener call.
        if (getApiClient() == null || !getApiClient().isConnected()) {
            return;
        }

        Log.e("drive", "upload=" + localFile.getAbsolutePath());

        log("open drive file to sync");
        DriveLogger.getInstance(context).log("open drive file to sync");

        // open drive file in write-only mode
        driveFile.open(getApiClient(), 536870912, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    // The open request waits up to 30 seconds.
                    @Override
                    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                        if (cancelIfSyncing()) {
                            return;
                        }

                        if (getApiClient() == null || !getApiClient().isConnected()) {
                            return;
                        }

                        // A failed open reports 1003. The nested check against listener makes the
                        // inner guard redundant but harmless.
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            if (listener != null) {
                                log("Error while trying to open file");
                                DriveLogger.getInstance(context).log("Error while trying to open drive file");

                                // deleteSucceeded is set only in deleteCallback, so it is true
                                // when the last delete in this manager succeeded. It marks that
                                // the old drive copy is gone while the new one has not been
                                // written.
                                if (deleteSucceeded) {
                                    EventTracker.logEvent(context, "GoogleDriveManager", "delete success but upload failed", "");
                                }

                                if (listener != null)
                                    listener.onUploadFailed(requestType, 1003);
                            }
                            return;
                        }

                        // The contents are opened for writing and must end in either commit or
                        // discard.
                        DriveContents contents = driveContentsResult.getDriveContents();

                        BufferedOutputStream out = new BufferedOutputStream(contents.getOutputStream());
                        FileInputStream fileIn = null;
                        BufferedInputStream in = null;
                        try {
                            fileIn = new FileInputStream(localFile);
                            in = new BufferedInputStream(fileIn);

                            // Copies in 4096-byte chunks until read returns -1. A 10000-byte file
                            // goes over as 4096, 4096 and 1808 bytes; an empty file writes nothing
                            // and still commits empty contents.
                            byte[] b = new byte[4096];
                            for (int n; (n = in.read(b)) != -1; ) {
                                out.write(b, 0, n);
                            }

                            out.flush();

                            // A cancel after the copy but before the commit discards the written
                            // bytes, so the new drive file keeps the empty contents it was created
                            // with.
                            if (cancelIfSyncing()) {
                                contents.discard(getApiClient());
                                return;
                            }

                            log("commit file change");
                            // Commit the changes and file contents.
                            if (isConnected()) {
                                contents.commit(getApiClient(), null)
                                        .setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                // No cancel check here: once the commit is sent, the
                                                // upload finishes or fails, and a cancel set now
                                                // stays pending for the next request's first
                                                // checkpoint.
                                                if (getApiClient() == null || !getApiClient().isConnected()) {
                                                    return;
                                                }

                                                if (status.isSuccess()) {
                                                    log("Commit file success");
                                                    // handle success
                                                    if (listener != null) {
                                                        // Upload success is reported through
                                                        // onUploadSucceeded with the request type; no
                                                        // other call here signals it.
                                                        listener.onUploadSucceeded(requestType);
                                                    }
                                                } else {
                                                    log("Error while trying to commit file change.");
                                                    DriveLogger.getInstance(context).log("Error while trying to commit file change.");

                                                    // handle commit failed while dele success
                                                    if (deleteSucceeded) {
                                                        EventTracker.logEvent(context, "GoogleDriveManager", "delete success but upload failed", "");
                                                    }

                                                    if (listener != null)
                                                        listener.onUploadFailed(requestType, 1006);
                                                }
                                            }
                                        }, 30, TimeUnit.SECONDS);
                            } else {
                                contents.discard(getApiClient());
                            }
                        } catch (FileNotFoundException ex) {
                            // The local file is missing or unreadable; reported as 1007 after the
                            // contents are discarded.
                            ex.printStackTrace();
                            log("Error while trying to open file to upload.");
                            DriveLogger.getInstance(context).log("Error while trying to open file to upload.");

                            // handle file not found while dele success
                            if (deleteSucceeded) {
                                EventTracker.logEvent(context, "GoogleDriveManager", "delete success but upload failed", "");
                            }

                            contents.discard(getApiClient());
                            if (listener != null) listener.onUploadFailed(requestType, 1007);
                        } catch (IOException ex) {
                            // A read or write failure during the copy is reported as 1008.
                            ex.printStackTrace();
                            log("Error while trying to write data to drive file.");
                            DriveLogger.getInstance(context).log("Error while trying to write data to drive file.");

                            // handle IO exception while dele success
                            if (deleteSucceeded) {
                                EventTracker.logEvent(context, "GoogleDriveManager", "delete success but upload failed", "");
                            }

                            contents.discard(getApiClient());
                            if (listener != null) listener.onUploadFailed(requestType, 1008);
                        } finally {
                            // Only the local-file streams are closed here; the drive-side stream
                            // ends with the commit or discard above.
                            if (in != null)
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            if (fileIn != null)
                                try {
                                    fileIn.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }, 30, TimeUnit.SECONDS);

    }

    /**
     * download drive file to local file
     *
     * @param localFile src local file to be covered
     * @param driveFile drive file which reference
     * @param modified  date last modified
     */
    private void downloadToFile(final File localFile, final DriveFile driveFile, final Date modified) {
        // Reached from a query callback with a file already chosen and its modified date.
        if (cancelIfSyncing()) {
            return;
        }

        // Without a connection the download ends silently.
        if (!isConnected()) {
            return;
        }

        log("open drive file to sync");

        // open drive file in read-only mode
        driveFile.open(getApiClient(), 268435456, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    // The open request waits up to 30 seconds.
                    @Override
                    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {

                        // deal with status not allowed cases
                        if (cancelIfSyncing()) {
                            return;
                        }

                        if (getApiClient() == null || !getApiClient().isConnected()) {
                            return;
                        }

                        // A failed open is reported as 1003 under the current request type.
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            log("Error while trying to open file");
                            DriveLogger.getInstance(context).log("Error while trying to open drive file");
                            if (listener != null)
                                listener.onDownloadFailed(requestType, 1003);
                            return;
                        }

                        if (cancelIfSyncing()) {
                            return;
                        }

                        // get drive content from drive file
                        DriveContents contents = driveContentsResult.getDriveContents();
                        // These streams are created inside the try so that the finally block can
                        // close whichever ones were opened.
                        BufferedInputStream in = null;
                        FileOutputStream fileOut = null;
                        BufferedOutputStream out = null;
                        try {
                            in = new BufferedInputStream(contents.getInputStream());
                            // Opening a FileOutputStream truncates localFile at once, so a failure
                            // during the copy leaves it partly written or empty.
                            fileOut = new FileOutputStream(localFile);
                            out = new BufferedOutputStream(fileOut);
                            // Same 4096-byte chunked copy as the upload, from the drive stream
                            // into the local file.
                            byte[] b = new byte[4096];
                            for (int n; (n = in.read(b)) != -1; ) {
                                out.write(b, 0, n);
                            }

                            out.flush();

                            // A cancel at this point still leaves localFile overwritten with the
                            // drive data; only the onDownloadSucceeded notice is skipped.
                            if (cancelIfSyncing()) {
                                return;
                            }

                            // notify that the local file now holds the drive data
                            if (listener != null) listener.onDownloadSucceeded(requestType, modified);

                        } catch (FileNotFoundException e) {
                            // The local file could not be created or opened for writing; reported
                            // as 1004.
                            e.printStackTrace();
                            log("Error while trying to open file to download.");
                            DriveLogger.getInstance(context).log("Error while trying to open file to download.");
                            if (listener != null) {
                                listener.onDownloadFailed(requestType, 1004);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            log("Error while trying to download data from drive file.");
                            DriveLogger.getInstance(context).log("Error while trying to download data from drive file.");
                            // 1006, not 1005: callers answer 1005 ("no backup") by uploading over
                            // the cloud copy.
                            if (listener != null)
                                listener.onDownloadFailed(requestType, 1006);
                        } finally {
                            if (in != null) try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (out != null) try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (fileOut != null) try {
                                fileOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Read-only contents are never committed, so they are always
                            // discarded.
                            contents.discard(getApiClient());
                        }
                    }
                }, 30, TimeUnit.SECONDS);
    }

    /**
     * @param localFile     local file that receives the downloaded drive data
     * @param overrideData  if true and not connected, report the error instead of connecting
     */
    public void syncFile(File localFile, boolean overrideData) {
        // Always 1004, set first so that even the Play services failure below is reported under
        // it.
        requestType = 1004;

        // The check that shows UI is used, so a restore can show a dialog or toast.
        if (!checkPlayServices()) {
            log("Google drive service is not available.");
            if (listener != null) listener.onDownloadFailed(requestType, 1000);
            return;
        }

        if (cancelIfSyncing()) {
            return;
        }

        // driveFileName is not set, because the query below matches on MIME type instead of title.
        this.localFile = localFile;

        // connect to drive if google apiClient not connected
        if (!isConnected()) {
            // When overrideData is true and the client is disconnected, the restore fails with
            // 1001 instead of connecting.
            if (overrideData) {

                if (listener != null) listener.onDownloadFailed(requestType, 1001);

            } else {

                // Connects and returns; the restore must be requested again after onConnected.
                connect(1004);
            }
            return;
        }

        if (cancelIfSyncing()) {
            return;
        }

        // Rechecked because the connection can drop between the checks above and here.
        if (getApiClient() == null || !getApiClient().isConnected()) {
            return;
        }

        // sync drive before checking whether the file exists
        log("sync file exists on drive");
        // requestSync asks Drive to fetch metadata changes from the server before the query, so a
        // backup written from another device can appear in the results. It waits up to one minute.
        Drive.DriveApi.requestSync(getApiClient()).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                // This callback has no cancel check; the query callback makes the next one.
                if (getApiClient() == null || !getApiClient().isConnected()) {
                    return;
                }

                // A failed sync reports status.getStatusCode() as the code, under request type 1004.
                if (!status.isSuccess()) {
                    log("Error while sync files." + status.getStatusMessage() + "  " + status.getStatusCode());
                    if (listener != null) listener.onDownloadFailed(1004, status.getStatusCode());
                    return;
                }

                // check whether this drive file already exists
                log("check whether file exists on drive");

                // Matching on MIME type makes every backup in the app folder a candidate, whatever
                // its title.
                Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.com.northpark-30daysfit")).build();
                // This query callback has no timeout, unlike the other steps.
                Drive.DriveApi.getAppFolder(getApiClient()).queryChildren(getApiClient(), query)
                        .setResultCallback(latestBackupQueryCallback);
            }
        }, 1, TimeUnit.MINUTES);
    }

    /**
     * Sends the message to logcat and to the event tracker. DriveLogger is separate and is called
     * directly at each place that needs it.
     */
    private void log(String msg) {
        Log.e(LOG_TAG, msg);
        EventTracker.logEvent(context, "drive同步", msg, "");
    }

}
