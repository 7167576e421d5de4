/*
 * Caches content, plus one header name and value, under a text key in contentcache. loadCache
 * reads the row for a key and deleteCache removes it. saveCache deletes any row with the key and
 * inserts the new one inside the runner passed to runWithWritableDb, so one row for that key
 * remains.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.ContentCache;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentCacheDao extends DatabaseBase {

    private static ContentCacheDao instance;
    /**
     * The columns loadCache reads, given to the query in this order.
     */
    private static final String[] columns = {
            "key", "header_name", "header_value",
            "content"
    };

    private ContentCacheDao(Context context, Executor mExecutor, SQLiteOpenHelper sqLiteOpenHelper) {
        super(context, mExecutor, sqLiteOpenHelper);
    }

    /**
     * Unlike the other DAOs' getInstance, this one is synchronized on the class, so two threads
     * calling at once still share one instance.
     */
    public static synchronized ContentCacheDao getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            final Context appContext = context.getApplicationContext();
            DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new ContentCacheDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * Returns the first row matching key as a ContentCache, or null when none matches. On a miss
     * it also closes the database it got from the helper. Any exception there, including a null
     * cursor, is swallowed.
     */
    public synchronized ContentCache loadCache(String key) {
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor c = database.query("contentcache", columns,
                "key =?", new String[]{ key }, null, null, null);
        ContentCache cache = null;
        if (c != null && c.moveToFirst()) {
            final String keyValue = c.getString(c.getColumnIndex("key"));
            final String headerNameValue = c.getString(c.getColumnIndex("header_name"));
            final String headerValue = c.getString(c.getColumnIndex("header_value"));
            final String contentValue = c.getString(c.getColumnIndex("content"));
            cache = new ContentCache(keyValue, headerNameValue, headerValue, contentValue);
            c.close();
        } else {
            try {
                c.close();
                database.close();
            } catch (Exception e) {
                // Ignore.
            }
        }
        return cache;
    }

    /**
     * Removes every row with this key, then closes the database handle; a failure while closing is
     * ignored.
     */
    public synchronized void deleteCache(String key) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("contentcache",
                "key =?",
                new String[]{ key });
        try {
            database.close();
        } catch (Exception e) {
            // Ignore.
        }
    }

    /**
     * A null cache or a null key saves nothing. The values are built before the runner and
     * captured by it. doInTransaction returns true only when the insert gives a row id other than
     * -1.
     */
    public synchronized void saveCache(ContentCache cache) {
        if (cache != null) {
            final String key = cache.getKey();
            if (key != null) {
                final ContentValues values = new ContentValues();
                values.put("key", cache.getKey());
                values.put("header_name", cache.getHeaderName());
                values.put("header_value", cache.getHeaderValue());
                values.put("content", cache.getContent());
                runWithWritableDb(new TransactionRunner() {
                    @Override
                    protected boolean doInTransaction(SQLiteDatabase database) {
                        // Deleting first makes a repeated save of one key replace its row instead
                        // of adding a second one.
                        database.delete("contentcache",
                                "key =?",
                                new String[]{ key });
                        return database.insertOrThrow("contentcache", null, values) != -1;
                    }
                });
            }
        }
    }

}
