// Stand-in for Google Play services' Fit DataPoint (not served here): field values.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<>();

    /** The session holds the times. */
    public void setTimestamp(long time, TimeUnit unit) {
    }

    /**
     * Ignored like setTimestamp; Play services stores these times.
     */
    public void setTimeInterval(long startTime, long endTime, TimeUnit unit) {
    }

    public Value getValue(Field field) {
        return values.computeIfAbsent(field, f -> new Value());
    }
}
