/*
 * Turns the stored reminder list into scheduled alarms. refresh cancels what the last pass
 * scheduled and then schedules again, both working from preferences. scheduleAlarms parses the
 * "reminders" JSON array and sets a wake-up broadcast plus a matching JobScheduler job for each
 * enabled reminder whose day flag fits its next due time within a day. It records the list size in
 * "reminders_num", which cancelAlarms uses to rebuild and cancel the same request codes. A
 * reminder's code is 2048 plus its stored position; a separate daily broadcast uses 1025.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import loseweight.forwomen.workout.fitness.service.ReminderJobService;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderManager {
    private static ReminderManager instance;

    private ReminderManager() {
    }

    /**
     * Creates the single instance on first use. The method is synchronized so that concurrent
     * first calls get the same object.
     */
    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    public void refresh(Context context) {
        // Cancelling must come first. It reads "reminders_num" from the previous pass before
        // scheduleAlarms overwrites it, so codes of reminders removed since then are still
        // cancelled.
        cancelAlarms(context);
        scheduleAlarms(context, false);
    }

    /**
     * removeIfCancelled is passed on to scheduleAlarms, where it holds back a later-today alarm
     * when only one reminder is stored.
     */
    public void refresh(Context context, boolean removeIfCancelled) {
        cancelAlarms(context);
        scheduleAlarms(context, removeIfCancelled);
    }

    public void reset(Context context) {
    }

    public void scheduleAlarms(Context context, boolean removeIfCancelled) {
        reset(context);
        ArrayList<ReminderItem> items = new ArrayList<>();
        String strItems = PrefUtils.getString(context, "reminders", "");
        // An empty or non-array value skips all scheduling, and leaves "reminders_num" and the
        // cycle alarm as they were.
        if (strItems.contains("[")) {
            try {
                JSONArray array = new JSONArray(strItems);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    items.add(new ReminderItem(obj));
                }

                // Only enabled items get an alarm, and each gets at most one, for its next due
                // time within a day. A parse failure in the outer try stops the whole loop.
                for (int i = 0; i < items.size(); ++i) {
                    ReminderItem item = items.get(i);
                    if (item.selected) {
                        int hour = item.hour;
                        int minute = item.minute;
                        final Calendar calendar = Calendar.getInstance();
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. So today's
                        // repeatDays index is weekday - 1, and tomorrow's is weekday, wrapping to
                        // 0 after Saturday.
                        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        final Intent intent = new Intent();
                        intent.setAction("loseweight.forwomen.workout.fitness.reminder");
                        // From Android 8 a manifest receiver gets only broadcasts that name its app.
                        intent.setPackage(context.getPackageName());
                        // The position-based code 2048 + i must match the one cancelAlarms
                        // rebuilds, so stored order decides which alarm belongs to which reminder.
                        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same code
                        // and updates its extras.
                        intent.putExtra("id", i + 2048);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i + 2048, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        long millis = calendar.getTimeInMillis();
                        try {
                            // Example: on a Wednesday (weekday 4) at 21:00, a 20:30 reminder is
                            // past, so index 4 (Thursday) is checked and the time moves 24 hours
                            // ahead. On a Saturday (weekday 7), the index wraps to 0 (Sunday).
                            if (millis < System.currentTimeMillis()) {
                                // 今天的时间已过，按明天是否重复来设置
                                if (item.repeatDays[(weekday > 6) ? 0 : weekday]) {
                                    millis += 86400000L;
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                                    // The job takes the alarm's request code as its id and the
                                    // remaining delay as latency, so both are due at the same
                                    // moment.
                                    scheduleJob(context, i + 2048, millis - System.currentTimeMillis());
                                }
                            } else if (!removeIfCancelled || items.size() > 1) {
                                if (item.repeatDays[weekday - 1]) {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
                                    scheduleJob(context, i + 2048, millis - System.currentTimeMillis());
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Written even when parsing stopped early, so it counts only the items that were
            // parsed. cancelAlarms loops over exactly this many codes.
            PrefUtils.putInt(context, "reminders_num", items.size());
            Intent intent = new Intent();
            intent.setAction("loseweight.forwomen.workout.fitness.reminder.cycle");
            intent.setPackage(context.getPackageName());
            intent.putExtra("id", 1025);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1025, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Set again 24 hours ahead on each pass. Because the PendingIntent matches, it
            // replaces any earlier cycle alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000L, pendingIntent);
            logPendingJobs(context);
        }
    }

    public static void scheduleJob(Context context, int jobId, long latency) {
        // JobScheduler exists from API 21. Below that, only the caller's alarm is set and this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ComponentName componentName = new ComponentName(context,
                        ReminderJobService.class);
                // The job may start once latency has passed and must run by latency + 1000 ms. The
                // override deadline lets it run even without a network. Scheduling an id that is
                // already pending replaces that job.
                JobInfo info = new JobInfo.Builder(jobId, componentName)
                        .setMinimumLatency(latency)
                        .setOverrideDeadline(latency + 1000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(info);
            } catch (Exception e) {
                // Failures are only printed, so the alarm the caller already set still stands.
                e.printStackTrace();
            }
        }
    }

    public static void cancelJob(Context context, int jobId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(jobId);
        }
    }

    public void logPendingJobs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Logs each pending job id at error level under "test_log" and changes nothing.
            List<JobInfo> list = scheduler.getAllPendingJobs();
            for (JobInfo jobInfo : list) {
                Log.e("test_log", "left " + jobInfo.getId());
            }
        }
    }

    public void cancelAlarms(Context context) {
        try {
            // The intent is rebuilt with the same action, package and request code as in
            // scheduleAlarms. PendingIntent matching ignores extras, so these fields alone select
            // the alarm to cancel.
            Intent intent = new Intent();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Returns 0 when nothing has been scheduled yet, in which case no reminder codes are
            // cancelled.
            int count = PrefUtils.getInt(context, "reminders_num", 0);
            for (int i = 0; i < count; ++i) {
                intent.setAction("loseweight.forwomen.workout.fitness.reminder");
                intent.setPackage(context.getPackageName());
                intent.putExtra("id", i + 2048);
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, i + 2048, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);

                // 取消jobschedule任务
                cancelJob(context, i + 2048);
            }
            // The cycle broadcast is cancelled on every call, whatever the count.
            intent = new Intent();
            intent.setAction("loseweight.forwomen.workout.fitness.reminder.cycle");
            intent.setPackage(context.getPackageName());
            intent.putExtra("id", 1025);
            PendingIntent cyclePendingIntent = PendingIntent
                    .getBroadcast(context, 1025, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(cyclePendingIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void addReminder(Context context, String time) {
        // Both values stay -1 when the time is empty, has no colon, or has non-digit parts. For
        // example, "8:30" gives hour 8 and minute 30, while "8:3a" keeps both at -1.
        int hour = -1, minute = -1;
        if (!TextUtils.isEmpty(time) && time.contains(":")) {
            String arr[] = time.split(":");
            if (TextUtils.isDigitsOnly(arr[0]) && TextUtils.isDigitsOnly(arr[1])) {
                hour = Integer.parseInt(arr[0]);
                minute = Integer.parseInt(arr[1]);
            }
        }

        ArrayList<ReminderItem> items = new ArrayList<>();
        String strItems = PrefUtils.getString(context, "reminders", "");
        // A JSONException stops the load and keeps only the objects read before it. The list
        // written below then holds just those plus the new reminder.
        if (strItems.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(strItems);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    items.add(new ReminderItem(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new reminder is enabled on all seven days and goes last, so its code is 2048 plus the
        // previous count.
        ReminderItem item = new ReminderItem();
        item.repeatDays[0] = true;
        item.repeatDays[1] = true;
        item.repeatDays[2] = true;
        item.repeatDays[3] = true;
        item.repeatDays[4] = true;
        item.repeatDays[5] = true;
        item.repeatDays[6] = true;
        item.selected = true;
        item.hour = hour;
        item.minute = minute;
        JSONArray array = new JSONArray();
        for (ReminderItem i : items) {
            array.put(i.toJson());
        }
        array.put(item.toJson());

        strItems = array.toString();
        PrefUtils.putString(context, "reminders", strItems);
        ReminderManager.getInstance().refresh(context);
    }

    /***
     * 如果没设定过提醒的话，设置一个默认的提醒.
     */
    public static void setDefaultReminder(Context context) {
        // Runs at most once. has_set_def_reminder is set even when reminders already exist, and
        // any ReminderAdapter.saveReminders call blocks it through has_set_reminder_manually.
        if (!PrefUtils.getBoolean(context, "has_set_def_reminder", false)
                && !AppPrefs.getBoolean(context, "has_set_reminder_manually", false)) {
            String oldJson = PrefUtils.getString(context, "reminders", "");
            if (TextUtils.isEmpty(oldJson)) {
                // Only an empty stored value gets the default: one enabled 20:30 reminder that
                // repeats every day.
                PrefUtils.putString(context, "reminders", "[{\"hour\":20,\"minute\":30,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]");
                ReminderManager.getInstance().refresh(context);
            }
            PrefUtils.putBoolean(context, "has_set_def_reminder", true);
        }
    }

    public void clearReminders(Context context) {
        // Cancels while "reminders_num" still counts the scheduled codes, before the list is
        // emptied.
        cancelAlarms(context);
        AppPrefs.putString(context, "reminders", "");
    }
}
