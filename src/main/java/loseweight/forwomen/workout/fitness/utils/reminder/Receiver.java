/*
 * Handles the app's broadcasts. Boot, clock change, time-zone change and the reminder cycle action
 * refresh the reminder schedule on a background thread. The reminder action shows a notification
 * when today is one of the chosen days. The snooze action reschedules it through ReminderNotifier
 * and logs the tip that was shown.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.Calendar;

import loseweight.forwomen.workout.fitness.utils.AppPrefs;

/**
 * 接收广播
 */
public class Receiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action must not be null; a null action throws at the equals call below.
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED") || action.equals("loseweight.forwomen.workout.fitness.reminder.cycle")) {
            // The refresh runs on a new thread, so onReceive returns at once instead of blocking
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReminderManager.getInstance().refresh(context);
                }
            }).start();
        }

        // endsWith keeps the two groups apart: an action ending in ".later" or ".cycle" does not
        // end with ".reminder", so each action reaches at most one branch.
        if (action.endsWith("loseweight.forwomen.workout.fitness.reminder")) {


            String remindDay = PrefUtils.getString(context, "remind_day", "0,1,2,3,4,5,6");
            if (remindDay != null) {
                // remind_day holds weekday digits from 0 to 6, and the default lists all seven, so
                // with no setting the reminder shows every day. For example, on a Sunday the day
                // is 0, so "1,2,3" shows nothing.
                if (remindDay.contains("" + getDayOfWeek(context))) {
                    new ReminderNotifier(context).showReminder();
                }
            } else {
                new ReminderNotifier(context).showReminder();
            }
            EventTracker.logEvent(context, "提醒", "弹出提醒", "");


        } else if (action.endsWith("loseweight.forwomen.workout.fitness.reminder.later")) {
            new ReminderNotifier(context).scheduleLater();
            try{
                String reminderTip=AppPrefs.getString(context, "curr_reminder_tip", "");
                // The tip logged here is the text ReminderNotifier stored when it showed the
                // notification, or an empty string if none was stored.
                EventTracker.logEvent(context, "新提醒", "点击snooze" + context.getResources().getConfiguration().locale.getLanguage(), reminderTip);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    public int getDayOfWeek(Context context) {
        // Calendar counts Sunday as 1 through Saturday as 7, so subtracting one gives 0 through 6,
        // matching the digits in remind_day.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }
}
