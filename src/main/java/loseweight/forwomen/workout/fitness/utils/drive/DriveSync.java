/*
 * Syncs app data with Google Drive through GoogleDriveManager. Upload exports the app data as JSON
 * to a local file and sends that file once the manager is connected. Download asks the manager to
 * sync the remote data into a separate local file. The outcomes come back through the
 * DriveCallback given to setCallback. signOut revokes the Google account unless Google Fit is
 * authorized, and always clears the stored account fields.
 */
package loseweight.forwomen.workout.fitness.utils.drive;

import android.content.Context;

import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.io.File;

import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * 谷歌云同步操作
 */
public class DriveSync {
    public GoogleDriveManager driveHelper;
    private DriveCallback callback;


    public DriveSync(Context context) {
        // The manager starts with no listener; results are only delivered after setCallback is
        // called.
        driveHelper = new GoogleDriveManager(context, null);
    }

    public void setCallback(DriveCallback callback) {
        this.callback = callback;
        driveHelper.setListener(callback);
    }

    public String getUploadPath(Context context) {
        return FileUtils.getLogDirectory(context) + "/sync.up.30data";
    }

    public String getDownloadPath(Context context) {
        return FileUtils.getLogDirectory(context) + "/sync.down.30data";
    }

    public void uploadData(Context mContext) {
        // The export file is rewritten on every call, even when the upload below is skipped
        // because the manager is not connected, and nothing tells the caller that it was skipped.
        FileUtils.writeFile(getUploadPath(mContext), AppDataHelper.exportDataJson(mContext));
        File file = new File(getUploadPath(mContext));
        if (file.exists()) {
            if (driveHelper.isConnected()) {
                // The remote file name differs from the local upload and download file names.
                driveHelper.uploadFile(file, "sync.30data", false);
            }
        }
    }

    public void downloadData(Context mContext) {
        String downloadPath = getDownloadPath(mContext);
        File downloadfile = new File(downloadPath);
        driveHelper.syncFile(downloadfile, false);
        // The request time is stored as soon as syncFile returns, whether or not the download
        // later succeeds.
        AppPrefs.putLong(mContext, "last_req_sync_time", System.currentTimeMillis());
    }

    /**
     * Returns the length of exerciseData.detail, and 0 on any parse error or missing key. For
     * example, {"exerciseData":{"detail":[{},{}]}} gives 2.
     */
    public static int countExercises(String json) {
        int totalCount = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject exerciseDataJson = jsonObject.getJSONObject("exerciseData");

            JSONArray detailJsonArray = exerciseDataJson.getJSONArray("detail");
            totalCount += detailJsonArray.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCount;
    }

    public void signOut(Context context) {
        try {
            // When Google Fit is authorized, the account is not revoked; only the local fields
            // below are cleared.
            boolean isLogInGoogleFit = PrefUtils.getBoolean(context, "google_fit_authed", false);
            if (!isLogInGoogleFit) {
                GoogleApiClient apiClient = driveHelper.getApiClient();
                if (driveHelper.isConnected() && apiClient != null) {
                    Plus.AccountApi.clearDefaultAccount(apiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(apiClient);
                    driveHelper.getApiClient().reconnect();
                    driveHelper.disconnect();
                }
            }
        } catch (Exception e) {
            // A failure while revoking is only printed; the local account fields are cleared
            // either way.
            e.printStackTrace();
        }
        AppPrefs.putString(context, "user_account_name", "");
        AppPrefs.putString(context, "user_google_portrait", "");
        AppPrefs.putLong(context, "last_sync_time", 0L);
        AppPrefs.putBoolean(context, "has_drive_auth", false);
    }
}
