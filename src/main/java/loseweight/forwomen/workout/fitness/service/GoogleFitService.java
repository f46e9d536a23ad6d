/*
 * Uploads finished workouts to Google Fit as sessions, each with a calories data set, and then
 * stops itself. onCreate connects a GoogleApiClient when the network is up, and onConnected starts
 * a worker thread. That thread walks the workout records, inserts each one that ended after the
 * stored google_fit_last_update_time, and advances that stored time after every successful insert.
 * The worker posts one outcome code to handler, which logs it, shows a toast on success, asks
 * ClickReceiver for a retry on sync or connection failure, disconnects and calls stopSelf. The
 * google_fit_authed preference records whether the last connection was authorized.
 */
package loseweight.forwomen.workout.fitness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.obrobex.baseadlib.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import loseweight.forwomen.workout.fitness.R;

public class GoogleFitService extends Service {

    /**
     * Used as the session name and description and passed to the data source builder, so every
     * session this service writes carries the same label.
     */
    private final String appName = "Lose weight workout";
    private GoogleApiClient googleApiClient = null;

    public GoogleFitService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without a network the service stops at once, and because this path bypasses handler it
        // sends no retry broadcast.
        if (NetworkUtils.isNetworkAvailable(this)) {
            connectClient();
        } else {
            EventTracker.logEvent(this, "GoogleFitService", "结束", "没有网络");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Requests the Sessions and History APIs with activity and body write scopes; the callbacks
     * registered here are the only way the upload starts or a connection failure is reported.
     */
    private void connectClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Fitness.SESSIONS_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        builder.addApi(Fitness.HISTORY_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle arg0) {
                // Marks the account as authorized before uploading, so the flag is true whenever
                // an upload attempt begins.
                PrefUtils.putBoolean(GoogleFitService.this, "google_fit_authed", true);
                //这时可以获得GoogleApiClient实例
                insertFitnessData();
            }

            // A suspended connection is treated like a failed one: it is logged, triggers the
            // retry broadcast and ends the service.
            @Override
            public void onConnectionSuspended(int i) {
                //断开连接回调
                handler.sendEmptyMessage(msgConnectFailed);
            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {

                //连接失败回调
                if (result.hasResolution()) {
                    // The flag is cleared only when the failure has a resolution, meaning the user
                    // must act; failures without one leave the previous value.
                    PrefUtils.putBoolean(GoogleFitService.this, "google_fit_authed", false);
                }
                handler.sendEmptyMessage(msgConnectFailed);
            }
        });


        googleApiClient = builder.build();
        // connect() returns immediately; the result arrives later through one of the callbacks
        // above.
        googleApiClient.connect();
    }

    /**
     * Outcome codes posted from the worker thread; each one ends the service in handleMessage.
     */
    private final int msgSyncSuccess = 1;
    private final int msgSyncFailed = 2;
    private final int msgNoData = 3;
    private final int msgConnectFailed = 4;

    /**
     * Created along with the service, so this Handler is bound to the main thread; the worker
     * posts here because Toast and stopSelf run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSyncFailed:
                    EventTracker.logEvent(GoogleFitService.this, "GoogleFitService", "同步失败", "");
                    break;
                case msgSyncSuccess:
                    EventTracker.logEvent(GoogleFitService.this, "GoogleFitService", "同步成功", "");
                    Toast.makeText(GoogleFitService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    break;
                case msgConnectFailed:
                    EventTracker.logEvent(GoogleFitService.this, "GoogleFitService", "连接失败", "");
                    break;
                case msgNoData:
                    EventTracker.logEvent(GoogleFitService.this, "GoogleFitService", "结束", "没有数据需要同步");
                    break;
            }
            // A failed upload or connection asks ClickReceiver for one retry (its google_fit_retry_tag).
            if (msg.what == msgSyncFailed || msg.what == msgConnectFailed) {
                sendBroadcast(new Intent("loseweight.forwomen.workout.fitness.googlefit").setPackage(getPackageName()));
            }
            // The connected check covers the failure paths where the client never connected.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            stopSelf();
        }
    };

    /**
     * Runs on a new thread because each insert blocks on await for up to one minute, which must
     * not happen on the main thread.
     */
    private void insertFitnessData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (googleApiClient != null) {
                        if (googleApiClient.isConnected()) {
                            // Defaults to zero, so on the first run every record with a valid time
                            // range qualifies.
                            long lastUpdateTime = PrefUtils.getLong(GoogleFitService.this, "google_fit_last_update_time", 0L);
                            List<WorkoutRecord> allRecords = ThirtyDayManager.getInstance(getApplicationContext()).getPlans(true);
                            boolean hasInsertDatas = false;
                            boolean success = true;
                            if (allRecords.size() > 0) {
                                for (WorkoutRecord record : allRecords) {
                                    // A record is uploaded only if it ended after the last
                                    // uploaded end time and its elapsed value, used as the start
                                    // time, is below its end. Example: with lastUpdateTime 1000, a
                                    // record with elapsed 1200 and end 1500 is sent and the mark
                                    // becomes 1500; because the mark rises inside the loop, a
                                    // later record in the list ending at 1400 is skipped.
                                    if (record.getEndTime() > lastUpdateTime && record.getEndTime() > record.getElapsed()) {
                                        hasInsertDatas = true;
                                        // 一个SESSION
                                        Session.Builder sessionBuilder = new Session.Builder();
                                        sessionBuilder.setActivity("calisthenics");
                                        sessionBuilder.setDescription(appName);
                                        sessionBuilder.setStartTime(record.getElapsed(), TimeUnit.MILLISECONDS);
                                        sessionBuilder.setName(appName);
                                        // The end time serves both as the session identifier and
                                        // as the upload watermark.
                                        sessionBuilder.setIdentifier("" + record.getEndTime());
                                        sessionBuilder.setEndTime(record.getEndTime(), TimeUnit.MILLISECONDS);
                                        Session session = sessionBuilder.build();

                                        // 一个SESSION内容
                                        DataSet dataSet = DataSet.create(
                                                new DataSource.Builder()
                                                        .setAppPackageName(getPackageName())
                                                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                                        .a(appName)
                                                        .setType(0)
                                                        .build());

                                        // One data point spans the whole session and holds the
                                        // record's calories.
                                        DataPoint dp = dataSet.createDataPoint();
                                        dp.setTimestamp(record.getEndTime(), TimeUnit.MILLISECONDS);
                                        dp.setTimeInterval(record.getElapsed(), record.getEndTime(), TimeUnit.MILLISECONDS);
                                        dp.getValue(Field.FIELD_CALORIES).setFloat((float) record.getCalories(GoogleFitService.this));
                                        dataSet.add(dp);

                                        SessionInsertRequest insertRequest = new
                                                SessionInsertRequest.Builder()
                                                .setSession(session)
                                                .addDataSet(dataSet)
                                                .build();
                                        // Blocks this worker thread; any status that is not
                                        // success, including one returned when the one-minute wait
                                        // runs out, ends the loop.
                                        Status insertStatus =
                                                Fitness.SessionsApi.insertSession(googleApiClient, insertRequest)
                                                        .await(1, TimeUnit.MINUTES);
                                        if (!insertStatus.isSuccess()) {
                                            success = false;
                                            // Stopping at the first failure leaves the stored mark
                                            // at the last success, so the next run resumes from
                                            // the failed record.
                                            break;
                                        }
                                        lastUpdateTime = record.getEndTime();
                                        // Persisted after each insert, so records already uploaded
                                        // are not sent again even if a later one fails.
                                        PrefUtils.putLong(GoogleFitService.this, "google_fit_last_update_time", lastUpdateTime);
                                    }
                                }
                            }
                            // hasInsertDatas stays false when there are no records or none pass
                            // the filter, which gives msgNoData; otherwise success picks between
                            // the success and failure codes.
                            if (!hasInsertDatas) {
                                handler.sendEmptyMessage(msgNoData);
                            } else {
                                if (success) {
                                    handler.sendEmptyMessage(msgSyncSuccess);
                                } else {
                                    handler.sendEmptyMessage(msgSyncFailed);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception is logged and reported as a sync failure, which leads to the
                    // retry broadcast.
                    e.printStackTrace();
                    EventTracker.logException(GoogleFitService.this, "Exception-insertFitnessData", e, false);
                    handler.sendEmptyMessage(msgSyncFailed);
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
