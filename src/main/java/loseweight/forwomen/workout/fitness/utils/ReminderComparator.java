/*
 * Orders ReminderItem objects by time of day, hour first and then minute, in ascending order.
 */
package loseweight.forwomen.workout.fitness.utils;

import java.util.Comparator;

import loseweight.forwomen.workout.fitness.utils.reminder.ReminderItem;

/**
 * Raw Comparator: both arguments must be ReminderItem, or the cast throws ClassCastException.
 */
public class ReminderComparator implements Comparator{
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareReminders((ReminderItem) lhs, (ReminderItem) rhs);
    }

    /**
     * Returns -1, 0 or 1. For example, 8:30 against 8:15 gives 1, and 7:59 against 8:00 gives -1.
     */
    public int compareReminders(ReminderItem r1,ReminderItem r2){
        int result = 1;
        if(r1.hour<=r2.hour){
            result = -1;
            if(r1.hour==r2.hour && r1.minute>r2.minute)
                result = 1;
            else if(r1.hour==r2.hour && r1.minute==r2.minute)
                result = 0;
        }
        return result;
    }
}
