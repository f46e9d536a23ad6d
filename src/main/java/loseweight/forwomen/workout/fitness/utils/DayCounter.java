/*
 * Converts a span in milliseconds to whole days, rounding any partial day up.
 */
package loseweight.forwomen.workout.fitness.utils;

public class DayCounter {
    public static int initialDays = 4;
    /**
     * Examples: 86400000 gives 1, 86400001 gives 2, and 0 gives 0.
     */
    public static int toDayCount(long time) {
        return ((time % 86400000L == 0) ?
                (int) (time / 86400000L) : (int) (time / 86400000L) + 1);
    }
}
