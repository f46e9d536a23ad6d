/*
 * Builds and posts the reminder notification under id 0, so each new reminder replaces the last.
 * It picks the text from the exercise gap and language, stores that text for Receiver, and adds
 * snooze and settings actions. scheduleLater closes the shown reminder and sets an alarm plus a
 * ReminderManager job ten minutes ahead. Both send the reminder action back to Receiver, which
 * calls showReminder again.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.Calendar;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.SettingReminder;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

/**
 * 显示提醒
 */
public class ReminderNotifier {
    private Context context;

    public ReminderNotifier(Context context) {
        this.context = context;
    }

    public void showReminder() {
        Log.e("----reminder-----","--show--");
        // The alarm and its backup job come at the same moment: show the reminder once.
        if (Math.abs(System.currentTimeMillis() - AppPrefs.getLong(context, "last_show_reminder", 0L)) < 60000L) return;
        // The time is stored before the notification is built, so a second call within a minute
        // returns even if this one later fails.
        AppPrefs.putLong(context, "last_show_reminder", System.currentTimeMillis());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = newBuilder(notificationManager);
        Intent intent = new Intent(context, LWIndexActivity.class);
        intent.putExtra(LWIndexActivity.EXTRA_FLAG, false);
        intent.putExtra("from_notification", true);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // Request code 0 with FLAG_UPDATE_CURRENT means showReminder and showReminderAt share one
        // PendingIntent, and each call replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        bigStyle.setBigContentTitle(context.getString(R.string.app_name));
        String notify = "";


        String language = context.getResources().getConfiguration().locale.getLanguage();
        // The test flag only goes into the analytics event at the end and does not affect the
        // text.
        int testFlag = AppPrefs.getIntValue(context, "test_flag", -1);
        long firstUseDay = PrefUtils.getLong(context, "first_use_day", 0L);
        long lastExerciseTime = PrefUtils.getLong(context, "last_exercise_time", 0L);

        notify = context.getString(R.string.notification_text);
        // For example, if the last exercise was 4 days ago by DateUtils.daysBetween, the text
        // becomes notification_text_by_day with "4". With no exercise recorded, the default text
        // stays.
        if (lastExerciseTime > 0) {
            int noDayCount = DateUtils.daysBetween(lastExerciseTime, System.currentTimeMillis());
            if (noDayCount >= 3) {
                notify = context.getString(R.string.notification_text_by_day, noDayCount + "");
            }
        }
        // For English with a known first-use day, this block replaces whatever text was chosen
        // above. A gap of at least 3 days wins first, then exactly 2 days since first use, and
        // otherwise a random tip.
        if (!TextUtils.isEmpty(language) && TextUtils.equals(language.toLowerCase(), "en") && firstUseDay > 0) {
            // When no exercise was ever recorded this counts from 0, but the lastExerciseTime
            // check below keeps that value from being used.
            int noDayCount = DateUtils.daysBetween(lastExerciseTime, System.currentTimeMillis());
            int daysSinceFirstUse = DateUtils.daysBetween(firstUseDay, System.currentTimeMillis());
            Log.e("--reminder--",noDayCount+"no  first"+daysSinceFirstUse);
            if (lastExerciseTime > 0 && noDayCount >= 3) {
                notify = context.getString(R.string.reminder_x_day, (noDayCount + ""));
            } else if(daysSinceFirstUse==2){
                notify = context.getString(R.string.notification_text_test);
            }else{
                notify = getRandomTip();
            }
        }


        // Stored so Receiver can log which tip the user snoozed.
        AppPrefs.putString(context, "curr_reminder_tip", notify);
        bigStyle.bigText(notify);

        builder.setStyle(bigStyle);
        builder.setContentText(notify);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);

        Intent intentLater = new Intent();
        intentLater.setAction("loseweight.forwomen.workout.fitness.reminder.later");
        intentLater.setPackage(context.getPackageName());
        intentLater.putExtra("id", 2048);
        // The explicit package keeps the snooze broadcast inside this app. Receiver matches its
        // action by suffix and calls scheduleLater.
        PendingIntent laterPendingIntent = PendingIntent.getBroadcast(context, 2048, intentLater, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentSetting = new Intent(context, SettingReminder.class);
        intentSetting.putExtra("id", 2049);
        intentSetting.putExtra("from_notification", true);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 2049, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(0, context.getString(R.string.snooze), laterPendingIntent);
        builder.addAction(0, context.getString(R.string.setting), settingPendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);

        // Id 0 is also what cancel() and scheduleLater remove.
        notificationManager.notify(0, builder.build());
        EventTracker.logEvent(context, "提醒", "显示提醒" + language, "是否是实验版本" + testFlag);

    }

    /**
     * Posts the same notification with the tip at index, but skips the one-minute check, the
     * last_show_reminder update and the analytics event. index may run from 0 to the array length;
     * the length gives the test text, and anything beyond throws.
     */
    public void showReminderAt(int index) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = newBuilder(notificationManager);
        Intent intent = new Intent(context, LWIndexActivity.class);
        intent.putExtra(LWIndexActivity.EXTRA_FLAG, false);
        intent.putExtra("from_notification", true);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        bigStyle.setBigContentTitle(context.getString(R.string.app_name));
        String notify = "";



        notify = getTipAt(index);
        AppPrefs.putString(context, "curr_reminder_tip", notify);
        bigStyle.bigText(notify);

        builder.setStyle(bigStyle);
        builder.setContentText(notify);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);

        Intent intentLater = new Intent();
        intentLater.setAction("loseweight.forwomen.workout.fitness.reminder.later");
        intentLater.setPackage(context.getPackageName());
        intentLater.putExtra("id", 2048);
        PendingIntent laterPendingIntent = PendingIntent.getBroadcast(context, 2048, intentLater, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentSetting = new Intent(context, SettingReminder.class);
        intentSetting.putExtra("id", 2049);
        intentSetting.putExtra("from_notification", true);
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 2049, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(0, context.getString(R.string.snooze), laterPendingIntent);
        builder.addAction(0, context.getString(R.string.setting), settingPendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);


        notificationManager.notify(0, builder.build());

    }

    /**
     * Android 8 and later show a notification only in a channel, so the reminders get their own.
     */
    private NotificationCompat.Builder newBuilder(NotificationManager notificationManager) {
        // Creating the channel on every call is harmless, because recreating an existing channel
        // id does not reset the importance the user chose. Below Android 8 the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("reminder",
                    context.getString(R.string.lwr_reminder_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(context, "reminder");
    }

    /**
     * Removes every notification this app has posted, not just the reminder.
     */
    public void cancelAll() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleLater() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder the user snoozed is dismissed before the later one is scheduled.
        notificationManager.cancel(0);
        long delayDuration = 10 * 60 * 1000;
        // Fires 600000 ms, ten minutes, after now.
        long timeInMs = Calendar.getInstance().getTimeInMillis() + delayDuration;
        Intent intent = new Intent();
        intent.setAction("loseweight.forwomen.workout.fitness.reminder");
        intent.setPackage(context.getPackageName());
        intent.putExtra("id", 2048);

        int remindersNum = PrefUtils.getInt(context, "reminders_num", 1);
        // With reminders_num at its default of 1 the request code is 2050, apart from the 2048 and
        // 2049 used by the notification actions.
        int requestId = 2048 + remindersNum + 1;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set() is inexact, so the alarm may come somewhat late; the job scheduled
        // next carries the same delay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
        ReminderManager.scheduleJob(context, 2048, timeInMs - System.currentTimeMillis());
    }

    private String getRandomTip() {
        String[] notifyContents = context.getResources().getStringArray(R.array.reminder_random);
        // The index comes from AppDataHelper.randomInt with the array length as the bound.
        int id = AppDataHelper.randomInt(notifyContents.length);
        return notifyContents[id];
    }

    private String getTipAt(int position) {
        String[] notifyContents = context.getResources().getStringArray(R.array.reminder_random);
        // One position past the last random tip is reserved for the test text.
        if(position==notifyContents.length){
            return context.getString(R.string.notification_text_test);
        }
        return notifyContents[position];
    }
}
