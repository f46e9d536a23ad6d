/*
 * Collects workout records for a start-to-end time window and keeps a running sum of their
 * durations as records are added. addRecord does not check the window itself; isInRange is a
 * separate test.
 */
package com.cylalor.thirtydaylib.model;

import java.util.ArrayList;
import java.util.List;

public class WorkoutPeriod {
    private long startTime;
    private long endTime;
    private long totalDuration = 0;
    private List<WorkoutRecord> records = new ArrayList<>();

    public WorkoutPeriod(long startTime, long endTime){
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Null records are ignored and leave the count and total unchanged; a record added twice is
     * counted twice.
     */
    public void addRecord(WorkoutRecord workoutRecord) {
        if ( null != workoutRecord ) {
            records.add(workoutRecord);
            totalDuration += workoutRecord.getDuration();
        }
    }

    /**
     * Both ends are inclusive: with start 100 and end 200, the times 100 and 200 are in range and
     * 201 is not.
     */
    public boolean isInRange(long time) {
        return time >= startTime && time <= endTime;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public List<WorkoutRecord> getRecords() {
        return records;
    }

    public  int getRecordCount() {
        return records.size();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
