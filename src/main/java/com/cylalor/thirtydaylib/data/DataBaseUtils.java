/*
 * Static helpers that store, read, group, export and import workout records in the SQLite workout
 * table. Each method that touches the database opens its own DbHelper and closes cursor, database
 * and helper in finally. Errors are logged through EventTracker, and the method returns an empty
 * or partial result instead of throwing. Every reader maps columns the same way: during holds the
 * duration, temp4 the end time, temp5 and temp6 the current and total exercise, and temp1 to temp3
 * three extra strings. getWeeklyRecords depends on its descending temp4 order to build week
 * periods in one pass.
 */
package com.cylalor.thirtydaylib.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalor.thirtydaylib.model.WorkoutPeriod;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseUtils {
    /**
     * Returns true only when a row was actually written; any exception is logged and yields false.
     * temp2 and temp3 are written here, but among these readers only exportToJson reads them back.
     */
    public static boolean saveWorkout(Context context, WorkoutRecord data){
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        long id = -1;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("date", data.getDate());
            values.put("during", data.getDuration());
            values.put("category", data.getCategory());
            values.put("level", data.getLevel());
            values.put("day",data.getDay());
            values.put("temp4",data.getEndTime());
            values.put("temp5",data.getCurrentExercise());
            values.put("temp6",data.getTotalExercise());
            values.put("temp1",data.getExtraOne());
            values.put("temp2",data.getExtraTwo());
            values.put("temp3",data.getExtraThree());
            // A recordId of -1 means a new row; any other value updates the row with that _id.
            // update returns the number of rows changed and insert returns the new row id or -1.
            // -1, or an update that changed no row, counts as failure.
            if(data.getRecordId() != -1) {
                id = db.update("workout", values, "_id=" + data.getRecordId(), null) > 0 ? data.getRecordId() : -1;
            } else {
                id = db.insert("workout", null, values);
            }
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-1",e,false);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        // The -1 start value means an exception thrown before the write also reads as failure.
        if (id != -1){
            return true;
        }
        return false;
    }

    /**
     * Returns every row as a WorkoutRecord sorted by end time, ascending or descending; the list
     * is never null, only empty when there are no rows or nothing was read before an error.
     */
    public static List<WorkoutRecord> getAllWorkouts(Context context, boolean isAsc) {
        List<WorkoutRecord> arrayList = new ArrayList<WorkoutRecord>();
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            // temp4 holds the end time, so rows come ordered by when the workouts finished.
            cursor = db.query("workout", null, null, null, null, null, isAsc? "temp4 asc" : "temp4 desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndex gives -1 for an absent column, which makes the getter throw;
                    // the catch then keeps the rows already added.
                    int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String extraOne = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord data = new WorkoutRecord(recordId, uid, date,endTime,duration,category,level,day,currentExercise,totalExercise,extraOne);
                    arrayList.add(data);
                }
            }
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-3",e,false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return arrayList;

    }

    /**
     * Takes the newest record by end time from a full descending read; with no rows it returns a
     * blank WorkoutRecord instead of null.
     */
    public static WorkoutRecord getLatestWorkout(Context context) {
        List<WorkoutRecord> list = getAllWorkouts(context, false);
        if(list != null && list.size() > 0) {
            return list.get(0);
        }
        return new WorkoutRecord();
    }

    /**
     * Both bounds are inclusive and are compared with the end time in temp4, yet results are
     * sorted by date descending; the two longs are written straight into the SQL text.
     */
    public static List<WorkoutRecord> getWorkoutsBetween(Context context, long start, long end){
        List<WorkoutRecord> datas = new ArrayList<>();
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query("workout", null, "temp4 >= " + start + " and temp4 <= " + end, null, null, null, "date desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String extraOne = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord data = new WorkoutRecord(recordId, uid, date,endTime,duration,category,level,day,currentExercise,totalExercise,extraOne);
                    datas.add(data);
                }
            }
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-4",e,false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return datas;
    }

    /**
     * Buckets the records whose end time lies in [start, end] by the toDayIndex of their date;
     * each list keeps the date-descending order of getWorkoutsBetween, and days without records
     * have no key.
     */
    public static HashMap<Integer, ArrayList<WorkoutRecord>> groupByDay(Context context,long start, long end) {
        HashMap<Integer, ArrayList<WorkoutRecord>> dataMap = new HashMap<>();
        List<WorkoutRecord> workoutDatas = DataBaseUtils.getWorkoutsBetween(context,start,end);

        // The cast holds because getWorkoutsBetween always returns an ArrayList.
        for (WorkoutRecord data : (ArrayList<WorkoutRecord>) workoutDatas) {
            int key = toDayIndex(data.getDate());
            ArrayList<WorkoutRecord> list = dataMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(data);
            // The put matters only for a new list; for an existing one it stores the same
            // reference again.
            dataMap.put(key, list);
        }

        return dataMap;
    }

    /**
     * Counts whole UTC days since the epoch, rounding up: an exact midnight maps to its own day
     * number, and any later millisecond maps to the next one. Example: 86400000 gives 1, 86400001
     * gives 2, and 0 gives 0.
     */
    public static int toDayIndex(long timestamp) {
        int index = 0;
        if (timestamp % (24*60*60*1000) == 0) {
            index = (int) (timestamp / (24*60*60*1000));
        } else {
            index = (int) (timestamp / (24*60*60*1000)) + 1;
        }
        return index;
    }

    /**
     * Reads all rows in table order, including the temp2 and temp3 extras that the other readers
     * skip, and serialises each one with toJson; records whose toJson is null are dropped. After a
     * read error the array holds only the rows read before it, and the error is logged under the
     * same tag as getWorkoutsBetween.
     */
    public static JSONArray exportToJson(Context context) {
        List<WorkoutRecord> records = new ArrayList<>();
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query("workout", null, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String extraOne = cursor.getString(cursor.getColumnIndex("temp1"));
                    String extraTwo = cursor.getString(cursor.getColumnIndex("temp2"));
                    String extraThree = cursor.getString(cursor.getColumnIndex("temp3"));
                    WorkoutRecord data = new WorkoutRecord(recordId, uid, date,endTime,duration,category,level,day,currentExercise,totalExercise,extraOne);
                    // The constructor already takes extraOne; the other two extras are only set
                    // here.
                    data.setExtraOne(extraOne);
                    data.setExtraTwo(extraTwo);
                    data.setExtraThree(extraThree);
                    records.add(data);
                }
            }
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-4",e,false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        JSONArray array = new JSONArray();
        for(WorkoutRecord record: records){
            if(record != null && record.toJson() != null) {
                array.put(record.toJson());
            }
        }

        return array;
    }

    public static void clearWorkouts(Context context) {
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            // Removes every row in the table; a failure is only logged, and the caller gets no
            // result.
            db.delete("workout", null, null);
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-5",e,false);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Appends each JSON object as a new row. recordId is forced to -1 so saveWorkout inserts
     * rather than updates, which means existing rows stay and importing the same array twice
     * stores each record twice. An element that fails to parse stops the loop, keeping the rows
     * inserted before it, and saveWorkout's result is ignored.
     */
    public static void importFromJson(Context context, JSONArray json) {
        if(json != null) {
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jObject = json.getJSONObject(i);
                    WorkoutRecord record = new WorkoutRecord();
                    record.fromJson(jObject);
                    record.setRecordId(-1);
                    saveWorkout(context, record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks all rows by end time, newest first, and groups them into WorkoutPeriod objects, one
     * per Sunday-to-Saturday week, with the newest week first. Weeks with no records produce no
     * period.
     */
    public static List<WorkoutPeriod> getWeeklyRecords(Context context) {
        List<WorkoutPeriod> workoutPeriods = new ArrayList<>();
        DbHelper dbHelper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            cursor = db.query("workout", null, null, null, null, null, "temp4 desc");

            if (cursor != null) {
                WorkoutPeriod currPeriod = null;
                while (cursor.moveToNext()) {
                    int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long duration = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int currentExercise = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int totalExercise = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String extraOne = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord data = new WorkoutRecord(recordId, uid, date,endTime,duration,category,level,day,currentExercise,totalExercise,extraOne);
                    Calendar c = Calendar.getInstance();
                    c.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    // Subtracting date % one day drops the time of day in UTC, and the Calendar is
                    // pinned to GMT so DAY_OF_WEEK refers to that same midnight; a Wednesday 15:00
                    // UTC becomes Wednesday 00:00 UTC.
                    c.setTimeInMillis(date - date % (24*60*60*1000));
                    // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so weeks start on Sunday.
                    // A Wednesday (4) moves back 3 days to Sunday, then forward 7 - 1 = 6 days to
                    // Saturday. The week runs from Sunday's midnight to the last millisecond of
                    // Saturday.
                    c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
                    long start = c.getTimeInMillis();
                    c.add(Calendar.DATE, 7 - c.get(Calendar.DAY_OF_WEEK));
                    long end = c.getTimeInMillis() + 24*60*60*1000 - 1;
                    //若该记录属于之前的周，则创建新的对象
                    if(currPeriod == null || !currPeriod.isInRange(date)) {
                        currPeriod = new WorkoutPeriod(start, end);
                        workoutPeriods.add(currPeriod);
                    }
                    currPeriod.addRecord(data);
                }
            }
        } catch (Exception e) {
            EventTracker.logException(context,"DataBaseUtils-3",e,false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return workoutPeriods;
    }
}
