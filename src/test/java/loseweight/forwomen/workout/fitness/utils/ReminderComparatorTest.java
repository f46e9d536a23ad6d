/*
 * Checks that ReminderComparator orders reminders by hour and then by minute. It also checks that
 * a reminder passed through toJson and the JSON constructor keeps its selected flag and repeat
 * days.
 */
package loseweight.forwomen.workout.fitness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import loseweight.forwomen.workout.fitness.utils.reminder.ReminderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderComparatorTest {

    private static ReminderItem reminder(int hour, int minute) {
        ReminderItem item = new ReminderItem();
        item.hour = hour;
        item.minute = minute;
        return item;
    }

    @Test
    public void storedRemindersComeBackInTimeOrder() {
        ReminderItem evening = reminder(20, 30);
        evening.selected = true;
        evening.repeatDays[1] = true;
        List<ReminderItem> list = new ArrayList<>();
        // The evening reminder is added first, and rebuilt from its JSON, so the sort must move it
        // to the end while keeping its fields.
        list.add(new ReminderItem(evening.toJson()));
        list.add(reminder(8, 45));
        list.add(reminder(8, 5));
        Collections.sort(list, new ReminderComparator());

        // Both morning reminders share hour 8, so the minute decides: 8:05 comes before 8:45.
        assertEquals(5, list.get(0).minute);
        assertEquals(45, list.get(1).minute);
        ReminderItem restored = list.get(2);
        assertEquals(20, restored.hour);
        assertTrue(restored.selected && restored.repeatDays[1]);
    }
}
