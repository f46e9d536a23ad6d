// Stand-in for Google Play services' Fit DataPoint (not served here): field values over a time interval (milliseconds).
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<>();
    public long timestamp, start, end;

    public void setTimestamp(long time, TimeUnit unit) {
        timestamp = unit.toMillis(time);
    }

    public void setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        start = unit.toMillis(startTime);
        end = unit.toMillis(endTime);
    }

    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) values.put(field, v = new Value());
        return v;
    }
}
