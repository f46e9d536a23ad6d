package loseweight.forwomen.workout.fitness.utils.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReminderManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String reminder(Calendar at, boolean on) {
        return "{\"hour\":" + at.get(Calendar.HOUR_OF_DAY) + ",\"minute\":" + at.get(Calendar.MINUTE)
                + ",\"isSelected\":" + on + ",\"repeat\":[true,true,true,true,true,true,true]}";
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void eachEnabledReminderGetsItsNextAlarmAndTheDailyCycle() {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        PrefUtils.putString(context, "reminders", "[" + reminder(at, true) + "," + reminder(at, false) + "]");

        ReminderManager.getInstance().refresh(context);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        at.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0).triggerAtTime < alarms.get(1).triggerAtTime ? alarms.get(0) : alarms.get(1);
        assertTrue(Math.abs(alarm.triggerAtTime - at.getTimeInMillis()) < 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("loseweight.forwomen.workout.fitness.reminder", intent.getAction());
        assertEquals(2048, shadowOf(alarm.operation).getRequestCode());

        ReminderManager.getInstance().clearReminders(context);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void theReminderBroadcastPostsTheNotificationWithSnoozeAndSettings() {
        new Receiver().onReceive(context, new Intent("loseweight.forwomen.workout.fitness.reminder"));

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(2, notification.actions.length);

        new Receiver().onReceive(context, new Intent("loseweight.forwomen.workout.fitness.reminder.later"));
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(1, alarms().size());
    }
}
