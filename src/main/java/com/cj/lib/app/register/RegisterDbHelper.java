/*
 * Opens the SQLite database cj_register and creates its single table, register_table, whose
 * columns hold the fields of a RegisterInfo. RegisterDao's positional INSERT depends on the column
 * order set here.
 */
package com.cj.lib.app.register;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegisterDbHelper extends SQLiteOpenHelper {

    public RegisterDbHelper(Context context) {
        // Raising this version number makes onUpgrade run on databases created with a lower one.
        super(context, "cj_register", null, 33);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert passes null. The
        // remaining eight columns must stay in the order of the values in RegisterDao.insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS register_table(" +
                "_id INTEGER PRIMARY KEY," +
                "keyName text," +
                "mGuid text," +
                "mNextCheckTime INT8," +
                "mRegisterState INTEGER," +
                "mApkUpLoadOK INTEGER," +
                "mAppHeartTime INT8," +
                "imei text," +
                "mLastUpdateTime INT8" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: the table and all its rows are dropped and recreated empty.
        db.execSQL("drop table if exists register_table");
        onCreate(db);
    }
}
