package cn.dallevan.stat.aclog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melbenex.library.aclog.IAcLogPersist;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志持久化: SQLite 表 aclog(id, time, priority, content)，上传成功后按 id 删除.
 */
public class AcLogDbPersist extends SQLiteOpenHelper implements IAcLogPersist {

    private static final String DB_NAME = "dallevan_aclog.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "aclog";

    public AcLogDbPersist(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, priority INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void add(long time, int priority, String content) {
        getWritableDatabase().execSQL("INSERT INTO " + TABLE + " (time, priority, content) VALUES (?, ?, ?)",
                new Object[]{time, priority, content});
    }

    @Override
    public synchronized void add(long time, int priority, List<String> contents) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String content : contents) {
                db.execSQL("INSERT INTO " + TABLE + " (time, priority, content) VALUES (?, ?, ?)",
                        new Object[]{time, priority, content});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void remove(long savedBefore) {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE time < ?", new Object[]{savedBefore});
    }

    @Override
    public synchronized void remove(Collection<Integer> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                db.execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void limitSize(int maxCount) {
        // 只保留最新的 maxCount 条
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id NOT IN (SELECT id FROM " + TABLE + " ORDER BY id DESC LIMIT ?)",
                new Object[]{maxCount});
    }

    @Override
    public synchronized Map<Integer, String> fetch(long before, int priority, int limit) {
        Map<Integer, String> result = new LinkedHashMap<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT id, content FROM " + TABLE + " WHERE time <= ? AND priority = ? ORDER BY id LIMIT ?",
                new String[]{String.valueOf(before), String.valueOf(priority), String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
