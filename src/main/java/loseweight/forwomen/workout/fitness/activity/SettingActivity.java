/*
 * Settings screen that builds a list of setting rows, dispatches each tap by the row's
 * string-resource title id, and drives three background flows: cloud backup through DriveSync,
 * Google Fit connect and disconnect through GoogleApiClient, and text-to-speech engine and voice
 * choice through TtsEngine. refreshItems refills the items list shared with SettingListAdapter and
 * is rerun after every change. Drive results arrive in one DriveCallback that compares exercise
 * counts to choose between upload and a conflict dialog. A one-second Handler counts down before
 * the account dialog allows another sync. Language change, engine change and reset restart the app
 * by killing the process.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.zj.lib.recipes.RecipesConfig;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.TtsEngine;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.AllExerciseActivity;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.config.AppConfig;
import com.cylalor.thirtydaylib.data.Settings;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.EmailUtils;
import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.ShareUtils;
import com.cylalor.thirtydaylib.util.StoreUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.cylalor.thirtydaylib.views.TipDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.adapter.SettingListAdapter;
import loseweight.forwomen.workout.fitness.click.AppConstants;
import loseweight.forwomen.workout.fitness.click.TtsTextProvider;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;
import loseweight.forwomen.workout.fitness.service.GoogleFitService;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.drive.DriveCallback;
import loseweight.forwomen.workout.fitness.utils.drive.DriveSync;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderNotifier;
import loseweight.forwomen.workout.fitness.views.AlertDialogs.AlertDialogBuilder;
import loseweight.forwomen.workout.fitness.views.SyncConflictDialog;

/**
 * Extends MediaPermissionActivity, whose checkStoragePermission ends in onPermissionGranted or
 * onPermissionDenied here; the activity is also the click listener of its own setting list.
 */
public class SettingActivity extends MediaPermissionActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate only when Google Play is available, so it stays null otherwise, and each
     * use below checks for null first. Its driveHelper is connected and disconnected by this class
     * and receives its activity results.
     */
    private DriveSync driveSync;
    /**
     * Kept so that a second download result does not stack another conflict dialog while an
     * earlier one is still showing.
     */
    private SyncConflictDialog conflictDialog;
    /**
     * The same list instance is handed to SettingListAdapter in setupAdapter, so refreshItems must
     * clear and refill it in place and then notify the adapter; assigning a new list to this field
     * would leave the adapter showing the old one.
     */
    private ArrayList<WorkoutProgress> items = new ArrayList<>();
    private boolean pendingSetup = true;
    public static boolean isOpen = false;
    private GoogleApiClient googleApiClient = null;
    private ListView settingList;
    private SettingListAdapter adapter;
    private boolean hasGooglePlay;
    /**
     * Built on the first showAccountDialog call and then reused; later calls rebind the views
     * inside it instead of creating another dialog.
     */
    private AlertDialog accountDialog;
    /**
     * Rotation animator for the sync status icon while the account dialog is in mode 1; cancelled
     * when the mode changes and in onDestroy.
     */
    private ObjectAnimator syncAnim;
    /**
     * Time of the previous tap on the version footer, used with versionClickCount to open the
     * debug dialog.
     */
    private long lastVersionClickTime;
    private int versionClickCount;
    /**
     * Set when the account row is tapped while Drive is not connected, so that onConnected opens
     * the account dialog once the connection completes.
     */
    private boolean syncAfterConnect = false;
    /**
     * Cleared in onDestroy. showAccountDialog, showConflictDialog, hideLoading and several dismiss
     * calls check it so they do not touch windows of a finished activity.
     */
    private boolean isActive = true;

    private int resultFlag = 1000;
    /**
     * At most one is held: showLoading hides any earlier dialog before creating a new one, and
     * hideLoading clears the field after dismissing.
     */
    private ProgressDialog loadingDialog;
    /**
     * True while a download started by the first authorization is in flight. The dialog's sync
     * button skips a second download while it is set, and onDownloadSucceeded or onDownloadFailed clear
     * it.
     */
    private boolean syncing = false;
    /**
     * Extra key and value that restart this activity in TTS-engine choosing mode: the select_tts
     * row puts them on the intent and setupAdapter looks for them.
     */
    private String tagFromKey = "tag_from";
    private String selectTtsTag = "tag_select_tts";

    private boolean ttsSelectMode = false;

    /**
     * Main-thread handler used only to post Runnables: the delayed restart after a reset and
     * hiding the loading dialog after scheduleTimeout. Its handleMessage adds nothing to the
     * default.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Seconds the account dialog's sync button stays locked after a download or a recent request.
     */
    private int syncWaitSeconds = 10;
    /**
     * Seconds still left on that lock; showAccountDialog disables the sync button while it is
     * above 0, and countdownHandler lowers it by one per tick.
     */
    private int syncCountdown;
    /**
     * Mode of the last showAccountDialog call, reused by countdown ticks so a redraw keeps the
     * syncing or idle look.
     */
    private int dialogMode;

    /**
     * Each tick redraws the account dialog if it is showing, then lowers syncCountdown and
     * schedules the next tick 1000 ms later while the value is still 0 or more. Starting at 10,
     * the button shows the count 10 down to 1, the tick at 0 redraws it enabled, and the value
     * ends at -1 with no further tick.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (accountDialog != null && accountDialog.isShowing()) {
                showAccountDialog(dialogMode);
            }
            syncCountdown--;
            if (syncCountdown >= 0) {
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Saved across recreation under the key hasCreate, so the automatic Drive connect in onCreate
     * runs only on the first creation and not after a configuration change or state restore.
     */
    private boolean hasCreated = false;
    /**
     * Index of the next debug reminder notification, cycling from 0 to 6.
     */
    int reminderIndex = 0;

    /**
     * Order matters: findListView must run before setupAdapter, which attaches the footer and
     * adapter to settingList, and the adapter must exist before onResume calls refreshItems, which
     * notifies it. driveSync and its callback are set up only when Google Play is available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TtsEngine bridge = TtsEngine.getInstance(this);
        bridge.requestVoiceConfig(this);

        if (savedInstanceState != null) {
            hasCreated = savedInstanceState.getBoolean("hasCreate");
        }
        hasGooglePlay = StoreUtils.getInstance().isGooglePlayAvailable(this);
        findListView();
        setupAdapter();
        if (hasGooglePlay) {
            driveSync = new DriveSync(SettingActivity.this);
            setupDriveCallback();
        }
        // Reconnects only on the first creation and only when an earlier run recorded a successful
        // Drive connect in has_drive_auth; the outcome arrives in the callback's onConnected or
        // onConnectionFailed.
        if (!hasCreated && hasGooglePlay && driveSync != null && driveSync.driveHelper != null
                && AppPrefs.getBoolean(SettingActivity.this, "has_drive_auth", false)) {
            driveSync.driveHelper.connect(0);
        }
        hasCreated = true;
    }

    /**
     * Stores hasCreated, which onCreate has already set to true by now, so a recreated activity
     * skips the automatic Drive connect.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasCreate", hasCreated);
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers the one DriveCallback that reacts to connect, download and upload results.
     * onDestroy sets the callback back to null, so results that arrive later no longer reach this
     * activity.
     */
    private void setupDriveCallback() {
        if (hasGooglePlay && driveSync != null) {
            driveSync.setCallback(new DriveCallback() {
                @Override
                public void onConnected() {
                    if (driveSync != null) {

                        EventTracker.logEvent(SettingActivity.this, "SettingActivity", "conneted", "");

                        // has_drive_auth is read before it is set to true, so isFirstAuth holds
                        // only for the first connect since the flag was last false. That first
                        // connect starts a download at once and sets syncing, so the dialog's sync
                        // button does not start a second download meanwhile.
                        boolean hasAuthed = AppPrefs.getBoolean(SettingActivity.this, "has_drive_auth", false);
                        boolean isFirstAuth = !hasAuthed;
                        // 设置为已经认证云盘
                        AppPrefs.putBoolean(SettingActivity.this, "has_drive_auth", true);
                        // Rebuilds the rows so the account row picks up the stored name, portrait
                        // and sync summary.
                        refreshItems();
                        // True when the connect was started from onPermissionGranted, which
                        // expects the account dialog to open once connected.
                        if (syncAfterConnect) {
                            showAccountDialog(0);
                        }
                        if (isFirstAuth) {
                            syncing = true;
                            driveSync.downloadData(SettingActivity.this);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    try {
                        if (result != null) {
                            EventTracker.logEvent(SettingActivity.this, "SettingActivity", "connectedFailed", result.getErrorMessage());
                        } else {
                            EventTracker.logEvent(SettingActivity.this, "SettingActivity", "connectedFailed", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onDownloadSucceeded(int clientId, Date lastModifyTime) {
                    if (driveSync != null) {

                        EventTracker.logEvent(SettingActivity.this, "SettingActivity", "downloadSuccess", "");

                        File file = new File(driveSync.getDownloadPath(SettingActivity.this));
                        String cloudData = FileUtils.readFile(driveSync.getDownloadPath(SettingActivity.this));
                        if (file.exists()) {

                            int numCloudData = DriveSync.countExercises(cloudData);
                            String localJson = AppDataHelper.exportDataJson(SettingActivity.this);

                            int numLocalJson = DriveSync.countExercises(localJson);
                            Log.e("--nums--", numCloudData + "-cloud--local-" + numLocalJson);
                            if (numCloudData > numLocalJson) {
                                // restore

                                EventTracker.logEvent(SettingActivity.this, "SettingActivity", "downloadSuccess", "restore");

                                // The account dialog is closed first so the conflict dialog is the
                                // only one on screen.
                                if (accountDialog != null && accountDialog.isShowing() && isActive) {
                                    try {
                                        accountDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                showConflictDialog(numLocalJson, numCloudData, lastModifyTime, cloudData);
                            } else if (numCloudData <= numLocalJson) {
                                // backup

                                EventTracker.logEvent(SettingActivity.this, "SettingActivity", "downloadSuccess", "backup");

                                driveSync.uploadData(SettingActivity.this);
                            }
                            // Both branches record the sync time and restart the countdown from
                            // syncWaitSeconds, so the sync button is locked right after a download
                            // even while a conflict dialog still waits for a choice.
                            AppPrefs.putLong(SettingActivity.this, "last_sync_time",
                                    System.currentTimeMillis());


                            syncCountdown = syncWaitSeconds;
                            restartCountdown();

                            // Returns the account icon and any open dialog to the idle look.
                            updateSyncState(0);
                        }
                        // Cleared even when the file is missing, so a later tap on the sync button
                        // can start a download again.
                        syncing = false;
                    }
                }

                @Override
                public void onDownloadFailed(int id, int status) {
                    if (driveSync != null) {
                        EventTracker.logEvent(SettingActivity.this, "SettingActivity", "downloadFailed", "" + status);
                        if (status == 1005) {
                            driveSync.uploadData(SettingActivity.this);
                        } else {
                            updateSyncState(0);
                            try {
                                if (accountDialog != null && accountDialog.isShowing() && isActive) {
                                    try {
                                        accountDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (status == 1507) {
                                EventTracker.logEvent(SettingActivity.this, "SettingActivity", "同步太频繁", "");
                            } else {
                                Toast.makeText(SettingActivity.this, getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                        syncing = false;
                    }
                }

                @Override
                public void onUploadSucceeded(int id) {
                    EventTracker.logEvent(SettingActivity.this, "SettingActivity", "uploadSuccess", "");

                    Toast.makeText(SettingActivity.this, getString(R.string.drive_sync_success), Toast.LENGTH_LONG).show();
                    AppPrefs.putLong(SettingActivity.this, "last_sync_time",
                            System.currentTimeMillis());
                    updateSyncState(0);
                }

                @Override
                public void onUploadFailed(int requestId, int errCode) {
                    EventTracker.logEvent(SettingActivity.this, "SettingActivity", "uploadFailed", "" + errCode);

                    Toast.makeText(SettingActivity.this, getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(int requestId) {
                    EventTracker.logEvent(SettingActivity.this, "SettingActivity", "cancelled", "");
                }
            });
        }

    }

    /**
     * Removes any pending tick before sending one at once, so two restarts never leave two tick
     * chains that would lower syncCountdown twice per second. The immediate tick redraws the
     * dialog with the new value.
     */
    private void restartCountdown() {
        try {
            countdownHandler.removeMessages(0);
            countdownHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing after onDestroy or while an earlier conflict dialog is still showing. The
     * dialog receives both counts, the cloud file's modified time and the raw cloud JSON. In this
     * listener, choice 0 uploads local data over the cloud copy, choice 1 only shows a success
     * toast and sets resultFlag to 101, and cancelling does nothing.
     */
    private void showConflictDialog(int numLocal, int numRemote, Date lastModifyTime, String cloudData) {
        if (isActive) {
            try {
                if (conflictDialog == null || !conflictDialog.isShowing()) {
                    conflictDialog = new SyncConflictDialog(SettingActivity.this, numLocal, numRemote, lastModifyTime, cloudData);
                    conflictDialog.setConflictListener(new SyncConflictDialog.ConflictListener() {
                        @Override
                        public void onChoice(int position) {
                            if (driveSync != null) {
                                if (position == 0) {
                                    driveSync.uploadData(SettingActivity.this);
                                    EventTracker.logEvent(SettingActivity.this, "SettingActivity", "冲突弹窗", "保留本地");
                                } else if (position == 1) {
                                    Toast.makeText(SettingActivity.this,
                                            getString(R.string.drive_sync_success),
                                            Toast.LENGTH_LONG).show();
                                    resultFlag = 101;
                                    EventTracker.logEvent(SettingActivity.this, "SettingActivity", "冲突弹窗", "保留云端");
                                }
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    conflictDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 云端账户弹窗，mode 为 1 时显示同步中的状态；弹窗已存在时刷新其内容
    private void showAccountDialog(int mode) {
        // The first call inflates dialog_account and wraps it in a new dialog; later calls look
        // the layout up again by ly_root in the existing dialog and rebind every view and
        // listener, which is how countdown ticks and state changes refresh it. Any exception is
        // printed and the dialog is left as it was.
        if (!isActive) {
            return;
        }
        try {
            dialogMode = mode;
            View conventView;
            if (accountDialog == null) {
                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                conventView = inflater.inflate(R.layout.dialog_account, null);
            } else {
                conventView = accountDialog.findViewById(R.id.ly_root);
            }
            // When ly_root cannot be found, the whole redraw, including show, is skipped.
            if (conventView != null) {
                ImageView mIvPortrait = (ImageView) conventView
                        .findViewById(R.id.iv_portrait);
                TextView mTvName = (TextView) conventView
                        .findViewById(R.id.tv_name);
                TextView mTvCloudInfo = (TextView) conventView
                        .findViewById(R.id.tv_sync_time);
                TextView mTvSyncTimeTitle = (TextView) conventView
                        .findViewById(R.id.tv_sync_time_title);
                LinearLayout mLySyncTime = (LinearLayout) conventView
                        .findViewById(R.id.ly_sync_time);

                Button mBtnRestore = (Button) conventView
                        .findViewById(R.id.btn_restore);
                Button mBtnSync = (Button) conventView
                        .findViewById(R.id.btn_logout);

                CardView mCvRestoreBg = (CardView) conventView
                        .findViewById(R.id.ly_restore);
                ImageView mIvStatus = (ImageView) conventView.findViewById(R.id.iv_status);

                ImageView mIvClose = (ImageView) conventView.findViewById(R.id.iv_close);

                long lastSyncTime = AppPrefs.getLong(SettingActivity.this,
                        "last_sync_time", 0L);

                // A last_sync_time of 0 means no sync has been recorded: the button is offered as
                // backup, always enabled, and the time line is hidden. Otherwise the label gets
                // the remaining seconds, e.g. the sync label plus 7, greyed and disabled, while
                // syncCountdown is 7; at 0 or -1 it shows the bare label, enabled.
                if (lastSyncTime == 0) {
                    mCvRestoreBg.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    mBtnRestore.setEnabled(true);
                    mLySyncTime.setVisibility(View.INVISIBLE);
                    AppDataHelper.setTextOrEmpty(mTvSyncTimeTitle, getString(R.string.never_backup));
                    mBtnRestore.setText(getString(R.string.backup));
                } else {
                    mLySyncTime.setVisibility(View.VISIBLE);
                    AppDataHelper.setTextOrEmpty(mTvSyncTimeTitle, getString(R.string.last_sync_time));
                    String btnNameStr = getString(R.string.sync);

                    if (syncCountdown > 0) {
                        btnNameStr = btnNameStr + " " + syncCountdown;
                        mCvRestoreBg.setCardBackgroundColor(getResources().getColor(R.color.gray9a));
                        mBtnRestore.setEnabled(false);
                    } else {
                        mCvRestoreBg.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        mBtnRestore.setEnabled(true);
                    }
                    mBtnRestore.setText(btnNameStr);
                }
                mIvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (accountDialog != null && accountDialog.isShowing()) {
                                accountDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Mode 1 shows the syncing state: the status icon turns once every 2000 ms at
                // constant speed, since the interpolator returns its input, until the mode
                // changes; redraws keep the one animator. The restore card is hidden so no second
                // sync can be tapped.
                if (mode == 1) {
                    mLySyncTime.setVisibility(View.VISIBLE);
                    mTvSyncTimeTitle.setVisibility(View.GONE);
                    mTvCloudInfo.setText(getString(R.string.data_backuping));
                    mIvStatus.setVisibility(View.VISIBLE);

                    if (syncAnim == null || !syncAnim.isRunning()) {
                        syncAnim = ObjectAnimator.ofFloat(mIvStatus, "rotation", 0f, 359f);

                        syncAnim.setRepeatCount(ValueAnimator.INFINITE);
                        syncAnim.setDuration(2000);
                        syncAnim.setInterpolator(new TimeInterpolator() {
                            public float getInterpolation(float t) {
                                return t;
                            }
                        });
                        syncAnim.setRepeatMode(ObjectAnimator.RESTART);
                        syncAnim.start();
                    }
                    mCvRestoreBg.setVisibility(View.INVISIBLE);
                } else {
                    // Any other mode stops the spin, shows the time title again and fills the time
                    // line from formatSyncTime of last_sync_time.
                    if (syncAnim != null) {
                        syncAnim.cancel();
                    }
                    mTvSyncTimeTitle.setVisibility(View.VISIBLE);
                    mIvStatus.setVisibility(View.GONE);

                    AppDataHelper.setTextOrEmpty(mTvCloudInfo, AppDataHelper.formatSyncTime(SettingActivity.this, lastSyncTime));

                    mCvRestoreBg.setVisibility(View.VISIBLE);
                }

                mIvPortrait.setImageResource(R.drawable.ic_sync_cloud);

                // Shows the stored account name, or nothing when none is stored.
                AppDataHelper.setTextOrEmpty(mTvName,
                        AppPrefs.getString(SettingActivity.this, "user_account_name",
                                ""));

                // The dialog is created only after the views are bound, so the first call fills
                // the freshly inflated layout before it is attached.
                if (accountDialog == null) {
                    AlertDialogBuilder ab = new AlertDialogBuilder(SettingActivity.this);
                    ab.setView(conventView);
                    accountDialog = ab.create();
                }

                // Starts a download only when the first-authorization download is not running, but
                // switches to the syncing look either way; the DriveCallback later returns it to
                // mode 0.
                mBtnRestore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EventTracker.logEvent(SettingActivity.this, "Setting用户弹窗", "点击同步按钮", "");
                        if (driveSync != null) {
                            if (!syncing) {
                                driveSync.downloadData(SettingActivity.this);
                            }
                            updateSyncState(1);
                        }
                    }
                });
                // Bound to the btn_logout view: signs out of Drive, sets the countdown to 0 so a
                // later dialog opens unlocked, rebuilds the rows and closes the dialog.
                mBtnSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            EventTracker.logEvent(SettingActivity.this, "Setting用户弹窗", "点击登出", "");
                            if (driveSync != null) {
                                driveSync.signOut(SettingActivity.this);

                                syncCountdown = 0;
                                refreshItems();
                                if (accountDialog != null && accountDialog.isShowing() && isActive) {
                                    accountDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Showing only when not already visible lets this method serve both to open the
                // dialog and to refresh it in place.
                if (accountDialog != null && !accountDialog.isShowing()) {
                    accountDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "设置页面";
    }

    private void findListView() {
        settingList = (ListView) findViewById(R.id.setting_list);
    }


    /**
     * Rebuilds every row from current preferences and engine state on each call, so a change
     * becomes visible by calling this rather than by editing a row; row objects from an earlier
     * call are dropped. Type 5 is used for section titles, 0 for plain rows, 2 for the Google Fit
     * row with a checked state and 6 for the account row. onItemClick finds rows by title id, so
     * each title id must stay unique.
     */
    private void refreshItems() {
        items.clear();

        // The account section appears under the same Google Play condition that creates driveSync.
        if (hasGooglePlay) {
            WorkoutProgress backupHeader = new WorkoutProgress();
            backupHeader.setType(5);
            backupHeader.setTitleId(R.string.setting_account);
            backupHeader.setTitle(getString(R.string.setting_account));
            items.add(backupHeader);


            WorkoutProgress backupToCloud = new WorkoutProgress();
            backupToCloud.setType(0);
            backupToCloud.setTitleId(R.string.setting_keep_in_cloud);


            backupToCloud.setTitle(AppPrefs.getString(this, "user_account_name",
                    getString(R.string.setting_keep_in_cloud)));
            backupToCloud.setImageUrl(AppPrefs.getString(this, "user_google_portrait", ""));
            backupToCloud.setIcon(R.drawable.ic_account_circle);
            backupToCloud.setSummary(AppDataHelper.getLastSyncText(SettingActivity.this));
            // The type set to 0 above is overwritten with 6 here. The title id stays
            // setting_keep_in_cloud while the shown title is the stored account name, or that
            // string when no name is stored, so onItemClick still routes taps on this row to the
            // storage permission check.
            backupToCloud.setType(6);
            items.add(backupToCloud);
        }



        WorkoutProgress base = new WorkoutProgress();
        base.setType(5);
        base.setTitleId(R.string.setting_workout);
        base.setTitle(getString(R.string.setting_workout));
        items.add(base);



		WorkoutProgress tdSound = new WorkoutProgress();
		tdSound.setType(0);
		tdSound.setTitleId(R.string.td_sound_option);
		tdSound.setTitle(getString(R.string.td_sound_option));
		tdSound.setIcon(R.drawable.icon_03);
		items.add(tdSound);

        WorkoutProgress tts = new WorkoutProgress();
        tts.setType(5);
        tts.setTitleId(R.string.tts_option);
        tts.setTitle(getString(R.string.tts_option));
        items.add(tts);

        // The test, engine choice and engine download rows are added only on API level 14 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            WorkoutProgress ttsTest = new WorkoutProgress();
            ttsTest.setType(0);
            ttsTest.setTitleId(R.string.tts_test);
            ttsTest.setTitle(getString(R.string.tts_test));
            ttsTest.setIcon(R.drawable.icon_10);
            items.add(ttsTest);


            WorkoutProgress selectTtsEngine = new WorkoutProgress();
            selectTtsEngine.setType(0);
            selectTtsEngine.setTitleId(R.string.select_tts);
            selectTtsEngine.setTitle(getString(R.string.select_tts));
            selectTtsEngine.setIcon(R.drawable.icon_06);
            selectTtsEngine.setSummary(TtsEngine.getEngineLabel(this));
            items.add(selectTtsEngine);

            WorkoutProgress ttsMore = new WorkoutProgress();
            ttsMore.setType(0);
            ttsMore.setTitleId(R.string.download_tts);
            ttsMore.setTitle(getString(R.string.download_tts));
            ttsMore.setIcon(R.drawable.icon_09);
            items.add(ttsMore);


        }

        WorkoutProgress ttsVoice = new WorkoutProgress();
        ttsVoice.setType(0);
        ttsVoice.setTitleId(R.string.tts_name);
        ttsVoice.setTitle(getString(R.string.tts_name));
        ttsVoice.setIcon(R.drawable.icon_12);
        String voiceLanguage = TtsEngine.getVoiceLanguage(this);
        if (voiceLanguage.equals("")) {
            ttsVoice.setSummary(getString(R.string.default_text));
        } else {
            // The stored voice tag is split on '-': 'en' gives one part and shows only the
            // language name, 'en-US' gives two and shows language and country, both named in the
            // current UI locale. An empty tag shows the default text, and a tag such as '-' splits
            // into zero parts and is shown as stored.
            String[] vArray = voiceLanguage.split("-");
            Locale l = getResources().getConfiguration().locale;
            if (vArray.length == 1) {
                Locale vl = new Locale(vArray[0]);
                ttsVoice.setSummary(vl.getDisplayLanguage(l));
            } else if (vArray.length > 1) {
                Locale vl = new Locale(vArray[0], vArray[1]);
                ttsVoice.setSummary(vl.getDisplayLanguage(l) + " - " + vl.getDisplayCountry(l));
            } else {
                ttsVoice.setSummary(voiceLanguage);
            }
        }

        items.add(ttsVoice);

        WorkoutProgress ttsData = new WorkoutProgress();
        ttsData.setType(0);
        ttsData.setTitleId(R.string.tts_data);
        ttsData.setTitle(getString(R.string.tts_data));
        ttsData.setIcon(R.drawable.icon_13);
        items.add(ttsData);

        WorkoutProgress ttsDevice = new WorkoutProgress();
        ttsDevice.setType(0);
        ttsDevice.setTitleId(R.string.device_tts_setting);
        ttsDevice.setTitle(getString(R.string.device_tts_setting));
        ttsDevice.setIcon(R.drawable.icon_14);
        ttsDevice.setShowDivider(false);
        items.add(ttsDevice);


        WorkoutProgress general = new WorkoutProgress();
        general.setType(5);
        general.setTitleId(R.string.setting_general);
        general.setTitle(getString(R.string.setting_general));
        items.add(general);

        // Same Play availability check as onCreate, on the application context. The switch state
        // comes from the google_fit_option preference, so a Fit change shows only once that
        // preference has been written.
        if (StoreUtils.getInstance().isGooglePlayAvailable(getApplicationContext())) {
            Log.i("devlog", "hasGooglePlay");
            WorkoutProgress googleFit = new WorkoutProgress();
            googleFit.setType(2);
            googleFit.setTitleId(R.string.syn_with_google_fit);
            googleFit.setTitle(getString(R.string.syn_with_google_fit));
            googleFit.setIcon(R.drawable.icon_15);
            googleFit.setChecked(PrefUtils.getBoolean(this,
                    "google_fit_option", false));
            items.add(googleFit);
        }

        WorkoutProgress fitHealth = new WorkoutProgress();
        fitHealth.setType(0);
        fitHealth.setTitleId(R.string.setting_fit_health_data);
        fitHealth.setTitle(getString(R.string.setting_fit_health_data));
        fitHealth.setIcon(R.drawable.icon_24);
        items.add(fitHealth);

        WorkoutProgress remainTip = new WorkoutProgress();
        remainTip.setType(0);
        remainTip.setTitleId(R.string.remind_tip);
        remainTip.setTitle(getString(R.string.remind_tip));
        remainTip.setIcon(R.drawable.icon_11);
        items.add(remainTip);

        WorkoutProgress unit = new WorkoutProgress();
        unit.setType(0);
        unit.setTitleId(R.string.set_units);
        unit.setTitle(getString(R.string.set_units));
        unit.setIcon(R.drawable.ic_metric);
        items.add(unit);

        WorkoutProgress language = new WorkoutProgress();
        language.setType(0);
        language.setTitleId(R.string.language_txt);
        language.setTitle(getString(R.string.language_txt));
        language.setIcon(R.drawable.icon_17);
        language.setSummary(LayoutDirectionUtils.getLanguageName(SettingActivity.this));
        items.add(language);


        WorkoutProgress resetApp = new WorkoutProgress();
        resetApp.setType(0);
        resetApp.setTitleId(R.string.reset_app);
        resetApp.setTitle(getString(R.string.reset_app));
        resetApp.setIcon(R.drawable.ic_delete_48px);
        items.add(resetApp);

        WorkoutProgress support = new WorkoutProgress();
        support.setType(5);
        support.setTitleId(R.string.set_support_us);
        support.setTitle(getString(R.string.set_support_us));
        items.add(support);

        WorkoutProgress rateUs = new WorkoutProgress();
        rateUs.setType(0);
        rateUs.setTitleId(R.string.rate_us);
        rateUs.setTitle(getString(R.string.rate_us));
        rateUs.setIcon(R.drawable.icon_21);
        items.add(rateUs);

        WorkoutProgress shareToFriend = new WorkoutProgress();
        shareToFriend.setType(0);
        shareToFriend.setTitleId(R.string.share_with_friend);
        shareToFriend.setTitle(getString(R.string.share_with_friend));
        shareToFriend.setIcon(R.drawable.icon_23);
        shareToFriend.setShowDivider(false);
        items.add(shareToFriend);

        WorkoutProgress feedbackUs = new WorkoutProgress();
        feedbackUs.setType(0);
        feedbackUs.setTitleId(R.string.feedback);
        feedbackUs.setTitle(getString(R.string.feedback));
        feedbackUs.setIcon(R.drawable.icon_22);
        items.add(feedbackUs);

        WorkoutProgress privacyPolicy = new WorkoutProgress();
        privacyPolicy.setType(0);
        privacyPolicy.setTitleId(R.string.privacy_policy);
        privacyPolicy.setTitle(getString(R.string.privacy_policy));
        privacyPolicy.setIcon(R.drawable.icon_policy);
        items.add(privacyPolicy);

        adapter.notifyDataSetChanged();

    }

    /**
     * When started with the select-TTS extra, hides levels in ThirtyDayManager, which onDestroy
     * turns back on, and opens the engine chooser at once. The version footer is added before
     * setAdapter, and because of it the list has one position more than items.
     */
    private void setupAdapter() {
        String tag = getIntent().getStringExtra(tagFromKey);
        if (TextUtils.equals(tag, selectTtsTag)) {
            ThirtyDayManager.getInstance(this).showLevels = false;
            ttsSelectMode = true;
            switchTtsEngine();
        }

        adapter = new SettingListAdapter(this, items);
        settingList.addFooterView(createVersionView());
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }


    private void openReminderSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingReminder.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the rows on every resume, so summaries such as voice, engine, language and last
     * sync reflect changes made on other screens.
     */
    @Override
    public void onResume() {
        refreshItems();
        super.onResume();


    }

    /**
     * isActive is cleared first so callbacks already queued skip their dialog work. The Drive
     * callback is removed before disconnecting so no result reaches this finished activity, and
     * showLevels is set back to true.
     */
    @Override
    public void onDestroy() {
        isActive = false;
        if (syncAnim != null) {
            syncAnim.cancel();
        }
        if (driveSync != null && driveSync.driveHelper != null) {
            driveSync.setCallback(null);
            driveSync.driveHelper.disconnect();
        }
        ThirtyDayManager.getInstance(this).showLevels = true;


        super.onDestroy();
    }


    /**
     * driveHelper receives every result whatever its request code. Request 2 goes to
     * TtsEngine.checkTTSFinished; request 3 is the Google Fit resolution started in
     * connectGoogleFit, and RESULT_OK retries the connect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (driveSync != null) {
            driveSync.driveHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 2) {
            TtsEngine.getInstance(this).checkTTSFinished(SettingActivity.this, resultCode, data);
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                connectGoogleFit();
            }
        }
    }

    /**
     * Sets the text provider and refreshes the voice list before showing the engine chooser. The
     * ready callback speaks the test text once and then clears itself, so later engine-ready
     * events stay silent; resultFlag is set to 101.
     */
    private void switchTtsEngine() {

        EventTracker.logEvent(SettingActivity.this, "Setting", "点击切换TTS引擎", "");

        TtsManager.getInstance().setVoiceProvider(new TtsTextProvider());
        TtsManager.getInstance().refreshVoices(getApplicationContext(), false);

        TtsEngine.getInstance(this).showEngineChooser(this);

        TtsEngine.getInstance(SettingActivity.this).callback = new TtsEngine.ReadyCallback() {

            @Override
            public void onReady() {
                TtsEngine.getInstance(SettingActivity.this).speakTest(Settings.getInstance().testVoiceText);
                TtsEngine.getInstance(SettingActivity.this).callback = null;
            }
        };


        resultFlag = 101;
    }

    /**
     * Back starts LWIndexActivity and finishes this activity before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackToIndex();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The dialog can be cancelled by the user, so a flow whose callback never arrives does not
     * keep the screen blocked.
     */
    protected void showLoading() {
        hideLoading();
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        loadingDialog.setCancelable(true);
    }

    /**
     * Skipped after onDestroy; the field is cleared after dismissing so a second call does
     * nothing.
     */
    protected void hideLoading() {
        try {
            if (isActive) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on the version footer has position items.size() and is ignored by the first check.
     * Rows are matched by title id, not by position, so the order built in refreshItems can change
     * without touching this method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position < items.size()) {
            WorkoutProgress item = items.get(position);
            int title = item.getTitleId();
            if (title == R.string.tts_voice) {
                // 点击Countdown
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Countdown with audio", "");

                item.setChecked(!item.isChecked());
                ThirtyDayManager.getInstance(getApplicationContext())
                        .setTtsEnabled(item.isChecked());
                refreshItems();
            } else if (title == R.string.td_mute) {
                // 点击Exercise
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Exercise with audio", "");

                item.setChecked(!item.isChecked());

                TtsManager2.setAllSoundMute(this, item.isChecked());
                refreshItems();
            } else if (title == R.string.tts_test) {
                // 点击测试TTS
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击测试TTS引擎", "");

                TtsEngine.getInstance(SettingActivity.this).speakTest(Settings.getInstance().testVoiceText);
            } else if (title == R.string.select_tts) {
                // 点击选择TTS：停止后台合成声音的服务后重启进程并进入引擎选择
                AppDataHelper.doNothing();
                stopService(new Intent(SettingActivity.this, SynthesizeAllTtsSoundsService.class));

                // A fresh instance is started with the select-TTS extra before the process is
                // killed, and its setupAdapter then opens the engine chooser.
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra(tagFromKey, selectTtsTag);
                startActivity(intent);

                Process.killProcess(Process.myPid());
                System.exit(0);
            } else if (title == R.string.download_tts) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击更多TTS引擎", "");
                TtsEngine.openPlayStore(SettingActivity.this);
            } else if (title == R.string.tts_name) {
                // 点击Tts声音
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Voice Language", "");

                // After the user picks a voice, the ready callback speaks the test text once and
                // clears itself, and the rows are rebuilt so the voice summary updates.
                TtsEngine.getInstance(SettingActivity.this).showVoiceChooser(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        TtsEngine.getInstance(SettingActivity.this).callback = new TtsEngine.ReadyCallback() {

                            @Override
                            public void onReady() {
                                TtsEngine.getInstance(SettingActivity.this).speakTest(Settings.getInstance().testVoiceText);
                                TtsEngine.getInstance(SettingActivity.this).callback = null;
                            }
                        };
                        refreshItems();
                        resultFlag = 101;
                    }
                });
            } else if (title == R.string.tts_data) {
                // 点击安装Tts数据
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击下载TTS数据", "");
                TtsEngine.openInstallTtsData(SettingActivity.this);
            } else if (title == R.string.device_tts_setting) {
                // 点击Tts系统设置
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击系统TTS设置", "");

                TtsEngine.openTtsSettings(SettingActivity.this);
            } else if (title == R.string.remind_tip) { // 点击提醒设置
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击提醒设置", "");
                openReminderSettings();
            } else if (title == R.string.language_txt) { // 设置语言
                // 点击Languages
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Languages", "");

                // A langage_index of -1, the default, leaves no language checked in the choice
                // list.
                int checkLang = PrefUtils.getInt(SettingActivity.this, "langage_index", -1);
                try {
                    AlertDialogBuilder adBuilder = new AlertDialogBuilder(SettingActivity.this);
                    adBuilder
                            .setSingleChoiceItems(LayoutDirectionUtils.languageNames, checkLang, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 点击语言栏
                                    Locale locale = LayoutDirectionUtils.getLocale(SettingActivity.this, i);
                                    PrefUtils.putInt(SettingActivity.this, "langage_index", i);
                                    try {
                                        if (isActive) {
                                            dialogInterface.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // After storing index i, level names and caches are cleared,
                                    // background sound synthesis and the speaker are stopped,
                                    // category and exercise data are rebuilt and the recipes
                                    // locale is set; then LWIndexActivity is started and the
                                    // process killed, so no in-memory state from the previous
                                    // language survives.
                                    ThirtyDayManager.getInstance(SettingActivity.this).levelNames.clear();
                                    stopService(new Intent(SettingActivity.this, SynthesizeAllTtsSoundsService.class));
                                    TtsManager2.getInstance().stop(getApplicationContext());
                                    ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                                    ThirtyDayManager.getInstance(getApplicationContext()).initCategoryData();
                                    ThirtyDayManager.getInstance(getApplicationContext()).buildExerciseMap();
                                    RecipesConfig.setLocale(SettingActivity.this, locale);
                                    AppConstants.soundEnabled = false;

                                    AppDataHelper.doNothing();

                                    Intent indexIntent = new Intent(SettingActivity.this, LWIndexActivity.class);
                                    startActivity(indexIntent);

                                    Process.killProcess(Process.myPid());
                                    System.exit(0);
                                }
                            });

                    adBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (title == R.string.screen_on) {
                // 点击保持亮屏
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Keep the screen on", "");

                item.setChecked(!item.isChecked());
                PrefUtils.putBoolean(
                        SettingActivity.this,
                        "keep_screen_on", item.isChecked());
                refreshItems();
            } else if (title == R.string.rate_us) {
                // 点击去评价我们
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Rate us", "");
                try {
                    // An ActivityNotFoundException from opening the store page is caught and
                    // printed, so the tap fails quietly.
                    StoreUtils.getInstance().openUrl(this, "https://play.google.com/store/apps/details?id=loseweight.forwomen.workout.fitness");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (title == R.string.feedback) {
                // 点击反馈
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Feedback", "");
                EmailUtils.sendFeedbackEmail(SettingActivity.this);
            } else if (title == R.string.privacy_policy) {
                // 点击隐私政策
                openPrivacyPolicy();
            } else if (title == R.string.syn_with_google_fit) {
                // 点击google Fit
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击GoogleFit", "");

                // The loading dialog opens for both directions and is hidden by the connect or
                // disconnect callbacks or by scheduleTimeout once blockingConnect returns. The row
                // is rebuilt at once from the unchanged preference; the switch flips only when a
                // callback writes google_fit_option and calls setGoogleFitOption.
                showLoading();
                if (!item.isChecked()) {
                    try {
                        boolean available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
                        if (available) {
                            connectGoogleFit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                } else {
                    disconnectGoogleFit();
                }
                refreshItems();
            } else if (title == R.string.setting_fit_health_data) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击health data", "");
                startActivity(new Intent(this, FitActivity.class));
            } else if (title == R.string.set_units) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击unit", "");
                startActivity(new Intent(this, UnitActivity.class));
            } else if (title == R.string.remove_ad) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击pro", "");

                try {
                    // Tries a store intent first and, when starting it throws, falls back to a
                    // browser intent for the same page.
                    String url = "https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallengepro";
                    startActivity(StoreUtils.playStoreIntent(SettingActivity.this, url));
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(StoreUtils.browserIntent(SettingActivity.this,
                            "https://play.google.com/store/apps/details?id=com.popularapp.thirtydayfitnesschallengepro"));
                }

            } else if (title == R.string.setting_keep_in_cloud) {
                // The cloud row goes through the storage permission check; the Drive flow
                // continues in onPermissionGranted.
                checkStoragePermission(getString(R.string.permission_explained_text_keep_data_needs_media), true);
            } else if (title == R.string.share_with_friend) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Share with friends", "");
                ShareUtils.getInstance().share(this, getString(R.string.app_name));
            } else if (title == R.string.reset_app) {
                try {
                    EventTracker.logEvent(SettingActivity.this, "Setting", "点击Reset App", "");
                    // On OK: signs out of Drive, clears AppPrefs, unmutes all sounds, re-enables
                    // coach tips, stops speech, rebuilds ThirtyDayManager data, deletes
                    // thirtydayfit.db and re-initialises recipe settings; 500 ms later it starts
                    // LWIndexActivity with isNewUser set and kills the process.
                    AlertDialogBuilder ab = new AlertDialogBuilder(SettingActivity.this);
                    ab.setMessage(getString(R.string.reset_app_tip));
                    ab.setPositiveButton(getString(R.string.OK),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (driveSync != null) {
                                        driveSync.signOut(SettingActivity.this);
                                    }
                                    AppPrefs.clearAll(
                                            SettingActivity.this);
                                    TtsManager2.setAllSoundMute(
                                            SettingActivity.this, false);

                                    PrefUtils.putBoolean(
                                            SettingActivity.this,
                                            "enable_coach_tip", true);

                                    if (TtsManager2.getInstance().isSpeakerMuted(SettingActivity.this)) {
                                        TtsManager2.getInstance().setSpeakerMute(SettingActivity.this, true);
                                    }

                                    int langageIndex = PrefUtils.getInt(SettingActivity.this, "langage_index", -1);
                                    LayoutDirectionUtils.getLocale(SettingActivity.this, langageIndex);
                                    TtsManager2.getInstance().stop(getApplicationContext());
                                    ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                                    ThirtyDayManager.getInstance(getApplicationContext()).initCategoryData();

                                    resultFlag = 101;

                                    deleteDatabase("thirtydayfit.db");

                                    RecipesConfig.initSettings(SettingActivity.this);

                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                AppDataHelper.doNothing();

                                                Intent indexIntent = new Intent(SettingActivity.this, LWIndexActivity.class);
                                                indexIntent.putExtra("isNewUser", true);
                                                startActivity(indexIntent);

                                                Process.killProcess(Process.myPid());
                                                System.exit(0);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 500);

                                }
                            });
                    ab.setNegativeButton(getString(R.string.cancel), null);
                    ab.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (title == R.string.td_sound_option) {
                EventTracker.logEvent(SettingActivity.this, "Setting", "点击Sound Option", "");
                // The sound option row opens a TipDialog instead of a settings screen.
                new TipDialog(this).showDialog();
            }
        }

    }

    @Override
    public void setListeners() {
        // The up arrow enabled here is answered in onOptionsItemSelected with goBackToIndex.
        getSupportActionBar().setTitle(getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBackToIndex();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by both the back key and the up arrow; the index screen is started explicitly and this
     * activity finished.
     */
    private void goBackToIndex() {
        Intent it = new Intent(this, LWIndexActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Finishes this activity too, so leaving the policy screen does not come back here.
     */
    private void openPrivacyPolicy() {
        Intent it = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Footer text: the package versionName, followed directly by the version property from
     * assets/config.properties when present. Example: versionName 2.1 and version .5 show Version
     * 2.1.5. A missing asset is only printed and leaves the plain versionName; any other failure
     * is logged and leaves just Version.
     */
    private View createVersionView() {
        TextView textView = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setTextColor(getResources().getColor(R.color.green));
        textView.setText("Version ");
        try {
            Properties props = new Properties();
            try (InputStream configIn = getAssets().open(
                    "config.properties")) {
                props.load(configIn);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (props.containsKey("version")) {
                textView.setText("Version "
                        + getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName
                        + props.getProperty("version"));
            } else {
                textView.setText("Version "
                        + getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName);
            }
        } catch (Exception e1) {
            EventTracker.logException(SettingActivity.this, "MainActivity2", e1, false);
            e1.printStackTrace();
        } catch (Error e1) {
            e1.printStackTrace();
        }

        // 快速连续点击版本号 9 次打开调试弹窗
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap counts only when it comes within 500 ms of the previous one, but a slow
                // tap does not reset the count, so quick taps add up across bursts. The ninth
                // counted tap opens the debug dialog and resets the count to 0; from zero, ten
                // quick taps in a row are needed.
                long time = System.currentTimeMillis();
                if ((time - lastVersionClickTime) < 500) {
                    versionClickCount++;
                    if (versionClickCount == 9) {
                        showDebugDialog();
                        versionClickCount = 0;
                    }
                }

                lastVersionClickTime = time;
            }
        });

        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        return textView;
    }

    /**
     * Debug tools dialog; it is not cancelable, so only its close button dismisses it.
     */
    private void showDebugDialog() {
        final AlertDialog ad = new AlertDialogBuilder(SettingActivity.this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_debug, null);
        LinearLayout mLySwitch = (LinearLayout) view.findViewById(R.id.ly_debug);
        final SwitchCompat mSwitchDebug = (SwitchCompat) view.findViewById(R.id.switch_debug);
        LinearLayout mLyAllExercise = (LinearLayout) view.findViewById(R.id.ly_all_exercise);
        LinearLayout mLyNoti = (LinearLayout) view.findViewById(R.id.ly_notification);
        LinearLayout mLyDo = (LinearLayout) view.findViewById(R.id.ly_do_exercise);
        LinearLayout mLyAd = (LinearLayout) view.findViewById(R.id.ly_ad_switch);
        Button mBtnClose = (Button) view.findViewById(R.id.btn_close);
        // The switch is set before its listener is attached, so the initial state is not pushed to
        // TtsManager or the vibration flag.
        mSwitchDebug.setChecked(AppConfig.debugEnabled);
        // Tapping the row flips AppConfig.debugEnabled and sets the switch, which then runs the
        // change listener below to copy the value into TtsManager and AppConstants.
        mLySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.debugEnabled = !AppConfig.debugEnabled;
                mSwitchDebug.setChecked(AppConfig.debugEnabled);
            }
        });
        mSwitchDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppConfig.debugEnabled = isChecked;
                TtsManager.getInstance().debugEnabled = isChecked;
                AppConstants.vibrateEnabled = isChecked;
            }
        });
        mLyAllExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AllExerciseActivity.class);
                startActivity(intent);
            }
        });

        mLyNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the reminder for reminderIndex and advances it, wrapping after 6 back to
                // 0.
                new ReminderNotifier(SettingActivity.this).showReminderAt(reminderIndex);
                reminderIndex++;
                if (reminderIndex >= 7) {
                    reminderIndex = 0;
                }
            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad != null && ad.isShowing()) {
                    ad.dismiss();
                }
            }
        });

        mLyDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a debug workout from the beginner1 asset: the regex takes what lies
                // between "actionId": and the next comma, spaces are removed and the rest parsed,
                // e.g. "actionId": 12, gives 12. The HashMap drops repeated ids, so each action
                // appears once with a time of 20, in the map's key order rather than file order. A
                // value that fails to parse ends the scan and keeps the ids found before it.
                ArrayList<ActionItem> actionItems = new ArrayList<>();
                HashMap<Integer, Integer> idMap = new HashMap<>();
                String workoutBody = WorkoutUtils.readAsset(SettingActivity.this, "td_body/beginner1.json");
                try {
                    //使用正则 获取所有运动id
                    Pattern pattern = Pattern.compile("\"actionId\":(.*?),");
                    Matcher matcher = pattern.matcher(workoutBody);
                    while (matcher.find()) {
                        String actionId = matcher.group(1);
                        if (actionId != null) {
                            actionId = actionId.replace(" ", "");
                            int id = Integer.parseInt(actionId);
                            idMap.put(id, id);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Integer integer : idMap.keySet()) {
                    ActionItem item = new ActionItem();
                    item.actionId = integer;
                    item.time = 20;
                    actionItems.add(item);
                }
                Intent intent = new Intent(SettingActivity.this, LWDoActionActivity.class);
                intent.putExtra(LWDoActionActivity.EXTRA_LIST, actionItems);
                startActivity(intent);
            }
        });

        mLyAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, DebugAdActivity.class));
            }
        });

        ad.setCancelable(false);
        ad.setView(view);
        ad.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    /**
     * Asks for the Sessions and History APIs with activity and body write scopes; the connect
     * itself is started in scheduleTimeout. A failure that has a resolution starts it with request
     * code 3, which onActivityResult answers by calling this method again; other failures log,
     * toast and hide the loading dialog.
     */
    private void connectGoogleFit() {
        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Fitness.SESSIONS_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        builder.addApi(Fitness.HISTORY_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

                // The callback reads the shared googleApiClient field and acts only while it holds
                // a connected client. It records the grant, disconnects at once, turns the option
                // on, hides the loading dialog and starts GoogleFitService.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    PrefUtils.putBoolean(SettingActivity.this,
                            "google_fit_authed", true);
                    googleApiClient.disconnect();
                    PrefUtils.putBoolean(SettingActivity.this,
                            "google_fit_option", true);
                    setGoogleFitOption(true);
                    hideLoading();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.connect_to_google_fit_successfully),
                            Toast.LENGTH_SHORT).show();
                    EventTracker.logEvent(SettingActivity.this,
                            "SettingActivity", "fit", "success");
                    Intent i = new Intent(SettingActivity.this,
                            GoogleFitService.class);
                    startService(i);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                hideLoading();
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                if (result.hasResolution()) {
                    PrefUtils.putBoolean(SettingActivity.this,
                            "google_fit_authed", false);
                    try {
                        result.startResolutionForResult(SettingActivity.this,
                                3);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    EventTracker.logEvent(SettingActivity.this,
                            "SettingActivity", "fit", "fail");
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.connect_to_google_fit_failed),
                            Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            }
        });

        googleApiClient = builder.build();

        scheduleTimeout(googleApiClient);


    }

    /**
     * When has_drive_auth is set, the option is turned off locally without contacting Fit.
     * Otherwise a CONFIG_API client is connected through scheduleTimeout and disableFit is called:
     * success clears both Fit preferences and the switch, failure only shows a toast, and the
     * client is disconnected either way. A connection failure with a resolution is treated as
     * already disconnected, one without shows the failure toast.
     */
    private void disconnectGoogleFit() {
        try {
            boolean code_on = AppPrefs.getBoolean(this,
                    "has_drive_auth", false);
            if (!code_on) {
                final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(Fitness.CONFIG_API);
                builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            Fitness.ConfigApi.disableFit(googleApiClient)
                                    .setResultCallback(new ResultCallback<Result>() {
                                        @Override
                                        public void onResult(Result result) {
                                            handleStatus((Status) result);
                                        }

                                        public void handleStatus(Status result) {
                                            hideLoading();
                                            if (result.isSuccess()) {
                                                PrefUtils.putBoolean(SettingActivity.this,
                                                        "google_fit_authed", false);
                                                PrefUtils.putBoolean(SettingActivity.this,
                                                        "google_fit_option", false);
                                                Toast.makeText(getApplicationContext(),
                                                        getString(R.string.disconnect_to_google_fit_successfully),
                                                        Toast.LENGTH_SHORT).show();
                                                setGoogleFitOption(false);
                                            } else {
                                                Toast.makeText(getApplicationContext(),
                                                        getString(R.string.disconnect_to_google_fit_failed),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            googleApiClient.disconnect();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        hideLoading();
                    }
                });
                builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        if (result == null || !result.hasResolution()) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.disconnect_to_google_fit_failed),
                                    Toast.LENGTH_SHORT).show();
                            hideLoading();
                        } else {
                            AppPrefs.putBoolean(SettingActivity.this, "google_fit_authed", false);
                            AppPrefs.putBoolean(SettingActivity.this, "google_fit_option", false);
                            setGoogleFitOption(false);
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.disconnect_to_google_fit_successfully),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                googleApiClient = builder.build();
                scheduleTimeout(googleApiClient);
            } else {
                hideLoading();
                PrefUtils.putBoolean(SettingActivity.this,
                        "google_fit_authed", false);
                PrefUtils.putBoolean(SettingActivity.this,
                        "google_fit_option", false);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.disconnect_to_google_fit_successfully),
                        Toast.LENGTH_SHORT).show();
                setGoogleFitOption(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Connects the given client on a worker thread, blocking for up to 60 seconds; when
     * blockingConnect returns, whether connected, failed or timed out, the loading dialog is
     * hidden on the main thread through uiHandler. The client's own callbacks still handle the
     * outcome.
     */
    private void scheduleTimeout(final GoogleApiClient client) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                client.blockingConnect(60, TimeUnit.SECONDS);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Linear search by title id; returns the first match, or null when no row has it, as for the
     * Fit row without Google Play.
     */
    private WorkoutProgress findItem(int title) {
        if (items != null) {
            for (WorkoutProgress item : items) {
                if (item.getTitleId() == title) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * refreshItems replaces the row objects and reads the switch state from google_fit_option, so
     * the setChecked here is dropped at once; callers must write that preference before calling
     * for the change to show.
     */
    private void setGoogleFitOption(boolean option) {
        WorkoutProgress googleFit = findItem(R.string.syn_with_google_fit);
        if (googleFit != null) {
            googleFit.setChecked(option);
            refreshItems();
        }
    }

    /**
     * Mode 0 is idle and 1 is syncing, shared by the adapter's account icon and the account
     * dialog; the dialog is redrawn only when it is already showing and is never opened by this
     * call.
     */
    private void updateSyncState(int mode) {
        if (adapter != null) {
            adapter.setIconMode(mode);
            refreshItems();
        }
        if (accountDialog != null && accountDialog.isShowing()) {
            showAccountDialog(mode);
        }
    }

    /**
     * Runs after the storage permission check started by the account row. When Drive is connected
     * it may lock the sync button for the rest of the wait, restores an empty account name or
     * portrait from its _bak key and opens the account dialog; otherwise it starts a connect and
     * sets syncAfterConnect so onConnected opens the dialog.
     */
    @Override
    protected void onPermissionGranted() {
        EventTracker.logEvent(SettingActivity.this, "Setting", "点击google drive", "");
        if (driveSync != null) {
            if (driveSync.driveHelper.isConnected()) {
                long now = System.currentTimeMillis();
                long lastTime = AppPrefs.getLong(SettingActivity.this, "last_req_sync_time", 0L);
                if (now < lastTime) {
                    // 如果当前时间 < 上次点击的时间（则手机时间发生变化），令上次点击时间=当前时间
                    AppPrefs.putLong(SettingActivity.this, "last_req_sync_time", now);
                    lastTime = now;
                }
                // 如果点击间隔不超过等待秒数，则显示倒计时
                if ((now - lastTime) <= syncWaitSeconds * 1000) {
                    syncCountdown = syncWaitSeconds - (int) ((now - lastTime) / 1000);
                    restartCountdown();
                }

                String userName = AppPrefs.getString(this, "user_account_name", "");
                String portrait = AppPrefs.getString(this, "user_google_portrait", "");
                if (TextUtils.isEmpty(userName)) {
                    AppPrefs.putString(SettingActivity.this, "user_account_name",
                            AppPrefs.getString(SettingActivity.this, "user_account_name_bak", ""));
                }
                if (TextUtils.isEmpty(portrait)) {
                    AppPrefs.putString(SettingActivity.this, "user_google_portrait",
                            AppPrefs.getString(SettingActivity.this, "user_google_portrait_bak", ""));
                    // The rows are rebuilt only when the portrait was restored, since the account
                    // row shows that image.
                    refreshItems();
                }
                showAccountDialog(0);
            } else {
                driveSync.driveHelper.connect(0);
                syncAfterConnect = true;
                Toast.makeText(SettingActivity.this, getString(R.string.connecting), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Denying the storage permission leaves the screen unchanged.
     */
    @Override
    protected void onPermissionDenied() {

    }
}
