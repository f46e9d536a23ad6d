/*
 * Routes two app-private broadcasts to services. The Google Fit action starts GoogleFitService on
 * every other delivery, and SYNC_ACTION command 6 starts SyncService.
 */
package loseweight.forwomen.workout.fitness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.util.PrefUtils;

public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("loseweight.forwomen.workout.fitness.googlefit")) {
            // The flag alternates on each delivery. With the default true, the first broadcast
            // clears it and starts the upload, and the next only sets it back, so a failure
            // broadcast from GoogleFitService gets one retry rather than a loop.
            boolean retryAllowed = PrefUtils.getBoolean(context, "google_fit_retry_tag", true);
            if (retryAllowed) {
                PrefUtils.putBoolean(context, "google_fit_retry_tag", false);
                context.startService(new Intent(context, GoogleFitService.class));
            } else {
                PrefUtils.putBoolean(context, "google_fit_retry_tag", true);
            }
        }
        if (action.equals("loseweight.forwomen.workout.fitness.SYNC_ACTION")) {
            int cmd = intent.getIntExtra("command", -1);
            if (cmd == 6) {
                //检查googledrive是否有变动
                context.startService(new Intent(context, SyncService.class));
            }
        }
    }
}
