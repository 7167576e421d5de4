package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Which articles the user has opened, in articlehistorytable. Each list keeps its own kind of
 * record (type), so the same article id can be read in one list and unread in another.
 */
public class ArticleHistoryColumns extends DatabaseBase {

    private static final String TABLE = "articlehistorytable";

    private static ArticleHistoryColumns instance;

    protected ArticleHistoryColumns(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    public static synchronized ArticleHistoryColumns getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new ArticleHistoryColumns(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * Article id to read state for every stored article of this type. Articles never opened have
     * no entry.
     */
    public synchronized HashMap<String, Boolean> getReadStates(int type) {
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE,
                new String[]{ArticleHistoryColumn.articleid.name(), ArticleHistoryColumn.read.name()},
                ArticleHistoryColumn.type.name() + " = ?", new String[]{String.valueOf(type)},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                states.put(cursor.getString(0), cursor.getInt(1) == 1);
            }
        } finally {
            cursor.close();
        }
        return states;
    }

    /**
     * Records the article of this type as read, adding its row the first time.
     */
    public synchronized void markRead(String articleId, int type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ArticleHistoryColumn.read.name(), 1);
        int updated = db.update(TABLE, cv,
                ArticleHistoryColumn.articleid.name() + " = ? AND " + ArticleHistoryColumn.type.name() + " = ?",
                new String[]{articleId, String.valueOf(type)});
        if (updated == 0) {
            cv.put(ArticleHistoryColumn.articleid.name(), articleId);
            cv.put(ArticleHistoryColumn.type.name(), type);
            db.insert(TABLE, null, cv);
        }
    }

    public enum ArticleHistoryColumn {
        _id,
        articleid,
        read,
        type;
    }
}
