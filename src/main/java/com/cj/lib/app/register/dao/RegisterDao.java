/*
 * Stores and loads RegisterInfo records in register_table through a RegisterDbHelper. insert
 * appends a row, query reads the first row back into a RegisterInfo, update rewrites rows whose
 * keyName is "register", and clear deletes every row. insert, update and clear return the dao, so
 * calls can be chained, for example clear().insert(info).
 */
package com.cj.lib.app.register.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cj.lib.app.register.RegisterDbHelper;
import com.cj.lib.app.register.model.RegisterInfo;

/**
 * Each instance owns its own RegisterDbHelper. close() releases it, and the dao should not be
 * used after that.
 */
public class RegisterDao {

    private RegisterDbHelper helper;

    public RegisterDao(Context con) {
        helper = new RegisterDbHelper(con);
    }

    public void close() {
        helper.close();
    }

    /**
     * Positional insert: the eight values follow the column order in RegisterDbHelper.onCreate,
     * with null letting SQLite assign _id. Existing rows are not checked, so each call adds
     * another row. A null info is ignored.
     */
    public RegisterDao insert(RegisterInfo info) {
        if (info != null) {
            helper.getWritableDatabase().execSQL("INSERT INTO  register_table VALUES(null,?,?,?,?,?,?,?,?)",
                    new Object[]{info.getKeyName(), info.getGuid(), info.getNextCheckTime()
                            , info.getRegisterState(), info.getApkUpLoadOk(), info.getAppHeartTime(), info.getImei(), info.getLastUpdateTime()
                    });
        }
        return this;
    }

    /**
     * Returns null when the table is empty or when reading throws; the exception is printed, not
     * rethrown. Without ORDER BY, SQLite does not promise which row comes first when several
     * exist.
     */
    public RegisterInfo query() {
        RegisterInfo info = null;
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery("select * from register_table", null);
            // only the first row is read
            if (cursor.moveToNext()) {
                info = new RegisterInfo();
                info.setKeyName(cursor.getString(cursor.getColumnIndex("keyName")));
                info.setGuid(cursor.getString(cursor.getColumnIndex("mGuid")));
                info.setNextCheckTime(cursor.getLong(cursor.getColumnIndex("mNextCheckTime")));
                info.setRegisterState(cursor.getInt(cursor.getColumnIndex("mRegisterState")));
                info.setApkUpLoadOk(cursor.getInt(cursor.getColumnIndex("mApkUpLoadOK")));
                info.setAppHeartTime(cursor.getLong(cursor.getColumnIndex("mAppHeartTime")));
                info.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                info.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("mLastUpdateTime")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Matches on the literal "register", not on info.getKeyName(), and overwrites every column,
     * keyName included. It never inserts, so with no matching row nothing changes; the
     * affected-row count is discarded, so callers cannot tell.
     */
    public RegisterDao update(RegisterInfo info) {
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("keyName", info.getKeyName());
            values.put("mGuid", info.getGuid());
            values.put("mNextCheckTime", info.getNextCheckTime());
            values.put("mRegisterState", info.getRegisterState());
            values.put("mApkUpLoadOK", info.getApkUpLoadOk());
            values.put("mAppHeartTime", info.getAppHeartTime());
            values.put("imei", info.getImei());
            values.put("mLastUpdateTime", info.getLastUpdateTime());
            helper.getWritableDatabase().update("register_table", values, "keyName = ?", new String[]{"register"});
        }
        return this;
    }

    /**
     * A null where clause matches every row, so the table is emptied.
     */
    public RegisterDao clear() {
        helper.getWritableDatabase().delete("register_table", null, null);
        return this;
    }

}
