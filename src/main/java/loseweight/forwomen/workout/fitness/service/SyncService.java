/*
 * Runs one Google Drive sync pass. After checking network and storage permission it connects
 * DriveSync, downloads the cloud copy once connected, and compares exercise counts with the local
 * data. If the cloud holds more, it broadcasts the cloud data for a restore; otherwise it
 * broadcasts command 2, which its own syncReceiver turns into an upload. Upload success, upload
 * failure, cancel, connection failure and command 8 each end the service, and while it runs
 * syncReceiver lets other components drive it through SYNC_ACTION commands.
 */
package loseweight.forwomen.workout.fitness.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.obrobex.baseadlib.utils.NetworkUtils;

import java.io.File;
import java.util.Date;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.drive.DriveCallback;
import loseweight.forwomen.workout.fitness.utils.drive.DriveSync;

public class SyncService extends Service {

    public SyncService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Category name for the EventTracker events logged by handler.
     */
    private final String logTag = "GoogleDriveSerivce";
    /**
     * Assigned in onCreate only after the network and permission checks pass, so it stays null if
     * the service stopped early; the callbacks test it for that reason.
     */
    private DriveSync driveManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both checks stop the service before the receiver is registered or Drive is touched.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            stopSelf();
            return;
        }
        if (!hasStoragePermission(this)) {
            stopSelf();
            return;
        }
        // Registered before any Drive work so SYNC_ACTION commands reach this instance while it
        // runs; broadcasts arrive on the main thread after onCreate returns, when driveManager is
        // already set.
        registerReceiver(syncReceiver, new IntentFilter("loseweight.forwomen.workout.fitness.SYNC_ACTION"));
        driveManager = new DriveSync(this);
        setupDriveCallback();
        // The result comes back through onConnected or onConnectionFailed, which were set up just
        // above.
        driveManager.driveHelper.connect(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is always non-null, so this also runs after an early stop in onCreate
        // when the receiver was never registered; the catch absorbs the exception
        // unregisterReceiver throws in that case.
        if (syncReceiver != null) {
            try {
                unregisterReceiver(syncReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Outcome codes for handler; every one of them ends the service.
     */
    private final int msgSyncSuccess = 1;
    private final int msgSyncFailed = 2;
    private final int msgNoData = 3;
    private final int msgConnectFailed = 4;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSyncFailed:
                    EventTracker.logEvent(SyncService.this, logTag, "同步失败", "");
                    break;
                case msgSyncSuccess:
                    EventTracker.logEvent(SyncService.this, logTag, "同步成功", "");
                    Toast.makeText(SyncService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    break;
                case msgConnectFailed:
                    EventTracker.logEvent(SyncService.this, logTag, "连接失败", "");
                    break;
                case msgNoData:
                    EventTracker.logEvent(SyncService.this, logTag, "结束", "没有数据需要同步");
                    break;
            }
            stopSelf();
        }
    };

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; a null context yields -100, which
     * is not PERMISSION_GRANTED, so the result is false.
     */
    public static boolean hasStoragePermission(Context context) {
        int sdPermission;
        if (context != null) {
            sdPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            sdPermission = -100;
        }
        if (sdPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Wires the DriveSync callbacks that carry the pass from connect to download, then to the
     * count comparison, then to upload or restore.
     */
    private void setupDriveCallback() {

        driveManager.setCallback(new DriveCallback() {
            @Override
            public void onUploadSucceeded(int requestType) {
                // last_sync_time is written here on upload success and also after a successful
                // download comparison below.
                if (driveManager != null) {
                    Toast.makeText(SyncService.this, getString(R.string.drive_sync_success), Toast.LENGTH_LONG).show();
                    //记录当前同步时间
                    AppPrefs.putLong(SyncService.this, "last_sync_time", System.currentTimeMillis());
                    driveManager.driveHelper.disconnect();

                    EventTracker.logEvent(SyncService.this, "SyncService", "uploadSuccess", "");
                    stopSelf();
                }
            }

            @Override
            public void onUploadFailed(int requestType, int errorCode) {
                EventTracker.logEvent(SyncService.this, "SyncService", "uploadFailed", errorCode + "");
                Toast.makeText(SyncService.this, getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                stopSelf();
            }

            @Override
            public void onDownloadFailed(int command, int status) {
                EventTracker.logEvent(SyncService.this, "SyncService", "downloadFailed", status + "");
                if (driveManager == null) {
                    stopSelf();
                    return;
                }
                // Status 1005 switches to uploading the local data instead of comparing.
                if (status == 1005) {
                    driveManager.uploadData(SyncService.this);
                    return;
                }
                //失败 暂时不管

            }

            @Override
            public void onCancelled(int requestType) {
                EventTracker.logEvent(SyncService.this, "SyncService", "cancelled", "");
                stopSelf();
            }

            // Counts exercises in the downloaded file and in a fresh export of local data.
            // Example: cloud 12 and local 10 sends command 7 with the cloud content and then
            // command 1; cloud 10 and local 10 sends command 2, which syncReceiver turns into an
            // upload.
            @Override
            public void onDownloadSucceeded(int requestCode, Date cloudChangeDate) {
                EventTracker.logEvent(SyncService.this, "SyncService", "downloadSuccess", "");
                if (driveManager != null) {
                    File cacheFile = new File(driveManager.getDownloadPath(SyncService.this));
                    String readContent = FileUtils.readFile(driveManager.getDownloadPath(SyncService.this));
                    // When the downloaded file is missing, nothing is broadcast and last_sync_time
                    // is not written.
                    if (cacheFile.exists()) {
                        int cloudNum = DriveSync.countExercises(readContent);
                        int localNum = DriveSync.countExercises(AppDataHelper.exportDataJson(SyncService.this));
                        Log.e("--nums--", cloudNum + "-cloud--local-" + localNum);
                        if (cloudNum > localNum) {//表示云端比较多
                            broadcastCloudData(localNum, cloudNum, cloudChangeDate, readContent);
                            Intent intent = new Intent("loseweight.forwomen.workout.fitness.SYNC_ACTION");
                            intent.setPackage(getPackageName());
                            intent.putExtra("command", 1);
                            sendBroadcast(intent);
                            EventTracker.logEvent(SyncService.this, "SyncService", "downloadSuccess", "restore");
                        } else if (cloudNum <= localNum) {//自动上传 (command 2 below starts the upload)
                            Intent intent = new Intent("loseweight.forwomen.workout.fitness.SYNC_ACTION");
                            intent.setPackage(getPackageName());
                            intent.putExtra("command", 2);
                            sendBroadcast(intent);
                            EventTracker.logEvent(SyncService.this, "SyncService", "downloadSuccess", "backup");
                        }
                        //记录当前同步时间
                        AppPrefs.putLong(SyncService.this, "last_sync_time", System.currentTimeMillis());
                    }
                }
            }

            // A connection always starts with a download, which feeds the count comparison in
            // onDownloadSucceeded.
            @Override
            public void onConnected() {
                if (driveManager != null) {
                    driveManager.downloadData(SyncService.this);
                    EventTracker.logEvent(SyncService.this, "SyncService", "conneted", "");
                    Log.e("--connected--", "--connecterd--");
                }
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Logging is wrapped so that an exception while reading the error message cannot
                // stop the code below from ending the service.
                try {
                    if (connectionResult != null) {
                        EventTracker.logEvent(SyncService.this, "SyncService", "connectedFailed", connectionResult.getErrorMessage());
                    } else {
                        EventTracker.logEvent(SyncService.this, "SyncService", "connectedFailed", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (driveManager != null) {
                    // As in GoogleFitService, the shared google_fit_authed flag is cleared only
                    // when the failure has a resolution.
                    if (connectionResult != null && connectionResult.hasResolution()) {
                        PrefUtils.putBoolean(SyncService.this, "google_fit_authed", false);
                    }
                    handler.sendEmptyMessage(msgConnectFailed);
                }
            }
        });
    }

    /**
     * Sends the counts, the cloud change time in milliseconds and the downloaded content as a
     * single SYNC_ACTION command 7 broadcast; a null date sends nothing.
     */
    private void broadcastCloudData(int localNum, int cloudNum, Date date,
                                    String file) {
        if (date != null) {
            Intent intent = new Intent("loseweight.forwomen.workout.fitness.SYNC_ACTION");
            intent.setPackage(getPackageName());
            intent.putExtra("command", 7);
            intent.putExtra("localNum", localNum);
            intent.putExtra("cloudNum", cloudNum);
            intent.putExtra("cloudDate", date.getTime());
            intent.putExtra("cloudData", file);
            sendBroadcast(intent);
        }
    }

    /**
     * Lets other components steer the running service: 0 reconnects, 2 uploads, 5 downloads, and 8
     * disconnects and stops. Commands 1 and 7, which this class sends, fall to default and are
     * ignored here.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("loseweight.forwomen.workout.fitness.SYNC_ACTION")) {
                int cmd = intent.getIntExtra("command", -1);
                switch (cmd) {
                    case 0:
                        driveManager.driveHelper.connect(0);
                        break;
                    case 2:
                        //备份数据到云端
                        driveManager.uploadData(SyncService.this);
                        break;
                    case 5:
                        driveManager.downloadData(SyncService.this);
                        break;
                    case 8:
                        if (driveManager != null && driveManager.driveHelper != null) {
                            driveManager.driveHelper.disconnect();
                            stopSelf();
                        }
                        break;
                    default:
                }
            }
        }
    };
}
