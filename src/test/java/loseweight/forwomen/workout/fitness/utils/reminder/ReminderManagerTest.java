/*
 * Tests reminder scheduling through the shadow AlarmManager. Adding a reminder in SettingReminder
 * sets an alarm whose intent carries ACTION. Firing it shows notification 0 with snooze and
 * settings actions. A repeat broadcast at the same moment leaves that notification as it was.
 * Snoozing removes the notification and sets an alarm ten minutes later. A boot broadcast re-sets
 * saved reminders. atNoon runs before each test so that local times an hour either side of now
 * stay on the same day.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.cylalor.thirtydaylib.util.PrefUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.SettingReminder;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    private static final String ACTION = "loseweight.forwomen.workout.fitness.reminder";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Finds a scheduled alarm by the action of its saved intent. When a time is given, the alarm
     * must trigger within 2 s of it; at == 0 accepts any time. Returns null when nothing matches.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action, long at) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()) && (at == 0 || Math.abs(alarm.triggerAtTime - at) < 2000)) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the alarm, runs the posted main-looper work, and returns notification 0, or null if
     * none is shown.
     */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(0);
    }

    @Before
    public void atNoon() {
        // local noon, so that an hour before and after is still today
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
    }

    @Test
    public void addedReminderRingsAndSnoozes() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        // The picker sets only the hour and minute, so the seconds are zeroed. alarm() then allows
        // 2 s for the milliseconds left over.
        at.set(Calendar.SECOND, 0);
        Robolectric.buildActivity(SettingReminder.class).setup().get().findViewById(R.id.btn_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = fire(alarm(ACTION, at.getTimeInMillis()));
        assertEquals(2, shown.actions.length);
        assertEquals(context.getString(R.string.snooze), shown.actions[0].title.toString());
        Intent settings = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals(SettingReminder.class.getName(), settings.getComponent().getClassName());
        Intent home = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LWIndexActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_notification", false));
        // the backup job re-sends the reminder at the same moment: no second alert
        context.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, notifications.getNotification(0));

        // Sending the snooze action removes the notification.
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(0));
        // Moves the last-shown time ten minutes back, so the fired snooze alarm shows a
        // notification again rather than being treated like the repeat above.
        PrefUtils.putLong(context, "last_show_reminder", System.currentTimeMillis() - 600000L); // ten minutes pass
        // The snooze alarm is expected ten minutes from now, within 2 s.
        assertNotNull(fire(alarm(ACTION, System.currentTimeMillis() + 600000L)));
    }

    @Test
    public void bootSetsAPassedTimeForTomorrowOnlyWhenTomorrowRepeats() throws Exception {
        Calendar at = Calendar.getInstance();
        // One hour ago. Thanks to atNoon this is still today, so the reminder time has already
        // passed for today.
        at.add(Calendar.HOUR_OF_DAY, -1);
        at.set(Calendar.SECOND, 0);
        JSONArray list = new JSONArray();
        // DAY_OF_WEEK runs 1 to 7 from Sunday, so these expressions give today's and tomorrow's
        // repeatDays indexes when index 0 is Sunday. On Saturday, for example, DAY_OF_WEEK 7 gives
        // 6 and 0.
        for (int day : new int[]{at.get(Calendar.DAY_OF_WEEK) - 1, at.get(Calendar.DAY_OF_WEEK) % 7}) {
            ReminderItem item = new ReminderItem();
            item.hour = at.get(Calendar.HOUR_OF_DAY);
            item.minute = at.get(Calendar.MINUTE);
            item.selected = true;
            item.repeatDays[day] = true;
            list.put(item.toJson());
        }
        PrefUtils.putString(context, "reminders", list.toString());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds, 100 ms at a time, for the ACTION + ".cycle" alarm, since the
        // boot handling is not expected to have finished when the looper idles.
        for (int i = 0; i < 50 && alarm(ACTION + ".cycle", 0) == null; i++) {
            Thread.sleep(100);
        }
        // Two alarms are expected: the cycle alarm and one reminder. The item that repeats only
        // today, whose time has passed, gets none.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The tomorrow item's alarm is set for the same clock time one day later, 86400000 ms on.
        // Its PendingIntent is expected to carry request code 2049.
        assertEquals(2049, shadowOf(alarm(ACTION, at.getTimeInMillis() + 86400000L).operation).getRequestCode());
    }
}
