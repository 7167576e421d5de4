/*
 * Keeps the collected stores in collecttable, built from POIResultData. saveStore adds one store
 * unless hasStore already finds its storeid, and saveStores replaces the whole table with a list.
 * deleteStore removes rows by id. bannerSql joins every stored id into one "#"-separated string,
 * using the private cityAreaSql reader. No write here broadcasts, and values are stored
 * unencrypted.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.POIResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectDao extends DatabaseBase {

    private static CollectDao instance;

    protected CollectDao(Context context, Executor mExecutor, SQLiteOpenHelper sqLiteOpenHelper) {
        super(context, mExecutor, sqLiteOpenHelper);
    }

    public static CollectDao getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            final Context appContext = context.getApplicationContext();
            DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new CollectDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    public enum CollectColumn {
        _id,
        storeid,
        logo,
        name,
        banklist,
        content,
        saletype,
        endTime,
        temp1,
        temp2;
    }

    /**
     * Returns the new row id, or -1 for null input or a storeid already present. Unlike
     * CityAreaDao.saveArea, an exception from the insert is not caught and reaches the caller.
     */
    public synchronized int saveStore(POIResultData data) {
        int res = -1;
        if (data != null && !hasStore(data.getStoreId())) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(CollectColumn.storeid.name(), data.getStoreId());
            cv.put(CollectColumn.logo.name(), data.getLogo());
            cv.put(CollectColumn.name.name(), data.getName());
            cv.put(CollectColumn.banklist.name(), data.getBankList());
            cv.put(CollectColumn.content.name(), data.getTitle());
            cv.put(CollectColumn.endTime.name(), data.getEndTime());
            cv.put(CollectColumn.saletype.name(), data.getSaleType());
            res = (int) db.insertOrThrow("collecttable", null, cv);
        }
        return res;
    }

    /**
     * A null or empty list returns before anything is deleted, so this method cannot clear the
     * table. Otherwise all rows are deleted, then each store is inserted with no duplicate check.
     * No transaction wraps the loop, so if one insert throws, the earlier rows stay and the later
     * ones are skipped.
     */
    public synchronized void saveStores(List<POIResultData> datas) {
        if (datas == null || datas.size() == 0) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("collecttable", null, null);
        for (POIResultData data : datas) {
            ContentValues cv = new ContentValues();
            cv.put(CollectColumn.storeid.name(), data.getStoreId());
            cv.put(CollectColumn.logo.name(), data.getLogo());
            cv.put(CollectColumn.name.name(), data.getName());
            cv.put(CollectColumn.banklist.name(), data.getBankList());
            cv.put(CollectColumn.content.name(), data.getTitle());
            cv.put(CollectColumn.endTime.name(), data.getEndTime());
            cv.put(CollectColumn.saletype.name(), data.getSaleType());
            db.insertOrThrow("collecttable", null, cv);
        }
    }

    /**
     * Returns the number of deleted rows, which is 0 when the id is absent. A null or empty id
     * returns -1 without touching the database.
     */
    public synchronized int deleteStore(String storeId) {
        if (TextUtils.isEmpty(storeId)) return -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete("collecttable", CollectColumn.storeid.name() + "=?", new String[]{storeId});
    }

    public synchronized boolean hasStore(String storeId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // "" + storeId turns a null id into the text "null", so a null id matches only a row
        // stored with that text.
        Cursor cursor = db.query("collecttable", null, CollectColumn.storeid.name() + "=? ", new String[]{"" + storeId}, null, null, null);
        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            isExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    /**
     * Collects every non-empty storeid in query order; rows whose id is null or empty are skipped.
     */
    private synchronized ArrayList<String> cityAreaSql() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("collecttable", new String[]{CollectColumn.storeid.name()}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String storeid = cursor.getString(cursor.getColumnIndex(CollectColumn.storeid.name()));
                    if (!TextUtils.isEmpty(storeid)) {
                        list.add(storeid);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null, not "", when no ids are stored. Example: ids a, b and c give "a#b#c"; a single
     * id comes back alone, with no separator.
     */
    public synchronized String bannerSql() {
        String result = null;
        List<String> list = cityAreaSql();
        if (list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                sb.append(list.get(i));
                if (i < size - 1) {
                    sb.append("#");
                }
            }
            result = sb.toString();
        }
        return result;
    }

}
