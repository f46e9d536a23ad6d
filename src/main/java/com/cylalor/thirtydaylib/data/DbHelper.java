/*
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet, which creates
 * the single table at version 1.
 */
package com.cylalor.thirtydaylib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens thirtydayfit.db, whose one table "workout" holds the rows DataBaseUtils reads and writes.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "thirtydayfit.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table workout (_id integer primary key autoincrement, uid integer, date integer,"
                + " during integer, category integer, level integer, day integer, temp1 text, temp2 text,"
                + " temp3 text, temp4 integer, temp5 integer, temp6 integer)");
    }

    /**
     * Runs only when the version given to the constructor is higher than the stored one; as
     * written, it leaves the schema untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
