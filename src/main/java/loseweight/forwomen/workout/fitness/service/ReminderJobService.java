/*
 * Forwards each scheduled job to the app's reminder broadcast and passes the job id as the "id"
 * extra, so receivers can tell which reminder fired.
 */
package loseweight.forwomen.workout.fitness.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.cylalor.thirtydaylib.util.EventTracker;

@TargetApi(21)
public class ReminderJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("-job-", "-job success-" + params.getJobId());
        Intent intent = new Intent();
        intent.setAction("loseweight.forwomen.workout.fitness.reminder");
        intent.setPackage(getPackageName());
        intent.putExtra("id", params.getJobId());
        sendBroadcast(intent);

        EventTracker.logEvent(this, "JOB", "JOB提醒成功", "");
        // Returning false reports the work as finished synchronously, and onStopJob returning
        // false asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
