/*
 * Works as a FIFO queue: insert appends a row, oldest reads up to limit rows from the head, and
 * delete removes exactly those ids. deleteOldest and deleteBefore trim by row count or by event
 * time. Each method opens the database itself and closes any cursor before returning.
 */
package cn.melbenex.sdk.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melbenex.sdk.keys.SdkKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传事件的本地存储：SQLite 库 agalog_stat.db 的 event 表，按写入顺序取出、上传成功后删除。
 * 所有取值都以 SQL 参数传入。只在 SDK 的工作线程上使用。
 */
public class EventStore extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String TABLE = "event";

    /**
     * 一条已存储的事件
     */
    public static class Record {
        public final long id;
        public final String body;

        Record(long id, String body) {
            this.id = id;
            this.body = body;
        }
    }

    public EventStore(Context context) {
        super(context, SdkKeys.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reused, so ordering by _id gives insertion
        // order, which oldest and deleteOldest depend on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, ts INTEGER NOT NULL, body TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String name, long ts, String body) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ts", ts);
        values.put("body", body);
        // Returns the new row id, or -1 if the insert failed.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public long count() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 最早写入的至多 limit 条
     */
    public List<Record> oldest(int limit) {
        List<Record> list = new ArrayList<>();
        // Sorted by _id ascending, with the limit passed as text; a limit of 0 gives an empty
        // list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "body"},
                null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                list.add(new Record(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int delete(List<Record> records) {
        if (records.isEmpty()) {
            return 0;
        }
        // Builds one placeholder per record. For example, ids 4, 7 and 9 give "_id IN (?,?,?)"
        // with args "4","7","9". Ids already gone are not counted in the result.
        StringBuilder where = new StringBuilder("_id IN (");
        String[] args = new String[records.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(records.get(i).id);
        }
        where.append(')');
        return getWritableDatabase().delete(TABLE, where.toString(), args);
    }

    /**
     * 删除最早写入的 count 条，返回删除的条数
     */
    public int deleteOldest(int count) {
        // The subquery picks the count smallest ids: with ids 5 to 10 and count 3, rows 5, 6 and 7
        // go. A count above the row total removes everything.
        return getWritableDatabase().delete(TABLE,
                "_id IN (SELECT _id FROM " + TABLE + " ORDER BY _id LIMIT ?)",
                new String[]{String.valueOf(count)});
    }

    /**
     * 删除事件时间早于 ts 的记录，返回删除的条数
     */
    public int deleteBefore(long ts) {
        // Goes by the stored event time, not by insertion order; a row whose ts equals the cutoff
        // is kept.
        return getWritableDatabase().delete(TABLE, "ts < ?", new String[]{String.valueOf(ts)});
    }
}
