/*
 * Keeps pushed messages and download tasks in a local SQLite database reached through a lazily
 * created singleton that holds one writable connection reused by every method. Messages are stored
 * per uid, listed newest first, and addressed by their server message id when deleted or marked
 * read. Download tasks are stored per uid and found or removed by package name. The read methods
 * print exceptions and return an empty or partial list, or null, while saveDownloadTask lets
 * errors reach the caller.
 */
package com.dalsalor.offerwall.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.bean.MessageBean;
import com.dalsalor.offerwall.mission.MissionLinks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地数据库：推送消息与下载任务
 */
public final class OfferwallDbHelper extends SQLiteOpenHelper {

    // sqlite数据库
    private SQLiteDatabase database;
    /**
     * Single shared helper, created on the first getInstance call.
     */
    private static OfferwallDbHelper instance;

    private OfferwallDbHelper(Context context) {
        super(context, "offerwall.db", null, 1);
        // Opening the writable database here runs onCreate or onUpgrade on first use, so the
        // schema exists before any query method runs.
        database = this.getWritableDatabase();
    }

    public static OfferwallDbHelper getInstance() {
        if (instance == null) {
            synchronized (OfferwallDbHelper.class) {
                // Checked again inside the lock so two threads that both pass the first check
                // build only one helper.
                if (instance == null) {
                    instance = new OfferwallDbHelper(AndroidApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建消息表
        db.execSQL("CREATE TABLE IF NOT EXISTS message (_id integer primary key autoincrement," +
                "m_id integer,receive_id integer,title varchar,content varchar,link varchar," +
                "type integer,open_type integer,c_time integer,read integer,uid integer)");

        // 创建下载任务表
        db.execSQL("CREATE TABLE IF NOT EXISTS download_task (_id integer primary key autoincrement," +
                "t_id varchar,url varchar,package varchar,path varchar,uid integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them, discarding stored messages and
        // tasks instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS download_task");

        onCreate(db);
    }

    /**
     * 查找用户的全部消息，按插入顺序倒序
     */
    public List<MessageBean> getMessages(int uid) {
        List<MessageBean> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery("SELECT * FROM message WHERE uid=" + uid + " ORDER BY _id DESC", null);
            while (cursor.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setMessageId(cursor.getInt(cursor.getColumnIndex("m_id")));
                bean.setReceiveId(cursor.getInt(cursor.getColumnIndex("receive_id")));
                bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setLink(cursor.getString(cursor.getColumnIndex("link")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                bean.setOpenType(cursor.getInt(cursor.getColumnIndex("open_type")));
                bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("c_time")));
                bean.setReadState(cursor.getInt(cursor.getColumnIndex("read")));
                datas.add(bean);
            }
        } catch (Exception e) {
            // A query failure is only printed; the caller receives whatever rows were read before
            // it, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return datas;
    }

    /**
     * 插入消息记录，新消息标记为未读
     */
    public boolean saveMessages(int uid, List<MessageBean> newInserts) {
        if (newInserts == null || newInserts.size() <= 0) {
            return false;
        }
        SQLiteStatement stat = null;
        try {
            // Reverses the caller's list in place, so its last element is inserted first and gets
            // the smallest _id, and getMessages, sorting by _id descending, returns the original
            // order. Example: [A, B, C] is inserted as C, B, A and read back as A, B, C.
            Collections.reverse(newInserts);//改成正序插入
            stat = database.compileStatement(
                    "INSERT INTO message VALUES(null,?,?,?,?,?,?,?,?,0,?)");
            database.beginTransaction();
            for (MessageBean b : newInserts) {
                stat.bindLong(1, b.getMessageId());
                stat.bindLong(2, b.getReceiveId());
                // bindString throws IllegalArgumentException on a null value, which the catch
                // turns into a false result with the batch rolled back.
                stat.bindString(3, b.getTitle());
                stat.bindString(4, b.getContent());
                stat.bindString(5, b.getLink());
                stat.bindLong(6, b.getType());
                stat.bindLong(7, b.getOpenType());
                stat.bindLong(8, b.getCreateTime());
                stat.bindLong(9, uid);
                if (stat.executeInsert() == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back every row inserted so far in this batch.
                    return false;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
        Logger.d("AppDBHelper", "insertMessage: 插入推送消息成功");
        return true;
    }

    /**
     * 删除记录
     */
    public void deleteMessage(MessageBean bean) {
        int id = bean.getMessageId();
        // Matches only on m_id, so every row carrying that message id is removed, whatever its
        // uid.
        database.delete("message", "m_id=?", new String[]{id + ""});
    }

    /**
     * 标记已读
     */
    public void markMessageRead(MessageBean bean) {
        int id = bean.getMessageId();
        ContentValues values = new ContentValues();
        values.put("read", 1);
        database.update("message", values, "m_id=?", new String[]{id + ""});
    }

    /**
     * 插入下载任务
     */
    public void saveDownloadTask(int uid, MissionLinks task) {
        try {
            // Columns are positional and mirrored in getDownloadTask, where package is the lookup
            // key. Change both together.
            SQLiteStatement stat = database.compileStatement(
                    "INSERT INTO download_task VALUES(NULL,?,?,?,?,?)");
            database.beginTransaction();
            stat.bindString(1, task.getDownloadId());
            stat.bindString(2, task.getUrl());
            stat.bindString(3, task.getPackageName());
            stat.bindString(4, task.getPath());
            stat.bindLong(5, uid);
            // An exception from a bind or the insert skips setTransactionSuccessful; the finally
            // block then rolls back and the exception propagates to the caller.
            stat.executeInsert();
            database.setTransactionSuccessful();
            Logger.d("AppDBHelper", "insertTaskBy: 插入下载消息成功");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 根据包名查找下载任务
     *
     * @param pn 包名
     */
    public MissionLinks getDownloadTask(int uid, String pn) {
        MissionLinks task = null;
        Cursor cursor = null;
        // The package name is passed as a bound argument, while uid, an int, is concatenated.
        String sql = "SELECT * FROM download_task WHERE uid=" + uid + " AND package=?";
        try {
            cursor = database.rawQuery(sql, new String[]{pn});
            // Only the first matching row is read; with no match the method returns null, as it
            // also does after a query error.
            if (cursor.moveToNext()) {
                task = new MissionLinks();
                task.setDownloadId(cursor.getString(cursor.getColumnIndex("t_id")));
                task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                task.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                task.setPath(cursor.getString(cursor.getColumnIndex("path")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return task;
    }

    /**
     * 删除下载任务
     *
     * @param pn 包名
     */
    public void deleteDownloadTask(int uid, String pn) {
        // Removes every task row for this user and package, not just the single row
        // getDownloadTask would return.
        database.delete("download_task", "uid=? AND package=?", new String[]{uid + "", pn});
    }
}
