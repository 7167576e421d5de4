/*
 * Stores voucher supermarket merchant records, each with an id, a name and a logo URL, in the
 * supermarkettable table of a shared SQLite database. save looks the id up with getById and then
 * calls update, which writes only non-empty fields, or insert, which writes all three. getInstance
 * builds the single instance on first use, with its own single-thread executor and a DbOpenHelper
 * for Ralbemex.db at schema version 10.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.SupermarketData;

import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 卡券超市数据表dao层
 */
public class SupermarketDao extends DatabaseBase {
    private static SupermarketDao instance;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected SupermarketDao(Context context, Executor dbExecutor, SQLiteOpenHelper helper) {
        super(context, dbExecutor, helper);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context and return the same object. The application context is stored in place of the
     * given one, so the instance does not reference a short-lived component.
     */
    public static synchronized SupermarketDao getInstance(Context context){
        if (instance == null) {
            ExecutorService dbExecutor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            context = context.getApplicationContext();
            SQLiteOpenHelper helper = DbOpenHelper.getInstance(context, "Ralbemex.db", 10, dbExecutor);
            instance = new SupermarketDao(context, dbExecutor, helper);
        }
        return instance;
    }

    /**
     * 插入一条商家数据
     */
    public int insert(SupermarketData data) {
        // Returns the new row id, or -1 for null data. A database error raises an exception from
        // insertOrThrow instead of returning -1.
        int id = -1;
        if (data == null) {
            return id;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(SupermarketColumn.supermarketid.name(), data.getSupermarketId());
        values.put(SupermarketColumn.supermarketName.name(), data.getSupermarketName());
        values.put(SupermarketColumn.supermarketLogo.name(), data.getLogoUrl());
        id = (int) db.insertOrThrow("supermarkettable", null, values);
        return id;
    }

    public int save(SupermarketData data){
        if (data == null) {
            return -1;
        }
        // For example, if id "A1" already has a row, the result is the number of updated rows,
        // which is 0 when name and logo are both empty. Otherwise it is the new row id, so the
        // number means different things on the two paths.
        SupermarketData local = getById(data.getSupermarketId());
        if (local != null) {
            return update(data);
        } else {
            return insert(data);
        }
    }

    /**
     * Only non-empty name and logo are written, so empty fields never clear stored values. If both
     * are empty, nothing is written and 0 is returned.
     */
    public synchronized int update(SupermarketData data) {
        int effectCount = -1;
        if (data == null) {
            return effectCount;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(data.getSupermarketName())) {
            values.put(SupermarketColumn.supermarketName.name(), data.getSupermarketName());
        }
        if (!TextUtils.isEmpty(data.getLogoUrl())) {
            values.put(SupermarketColumn.supermarketLogo.name(), data.getLogoUrl());
        }
        if (values.size() == 0) {
            return 0;
        }
        // The enum constant concatenates as its name, which gives "supermarketid=?". The id is
        // bound as a string argument.
        String condition = SupermarketColumn.supermarketid + "=?";
        effectCount = db.update("supermarkettable", values, condition, new String[]{"" + data.getSupermarketId()});
        return effectCount;
    }

    public SupermarketData getById(String id){
        SupermarketData data = null;
        // A null or empty id returns null without running a query.
        if (TextUtils.isEmpty(id)) {
            return data;
        }
        Cursor cursor = helper.getReadableDatabase().query("supermarkettable", new String[]{
                        SupermarketColumn._id.name(),
                        SupermarketColumn.supermarketid.name(),
                        SupermarketColumn.supermarketName.name(),
                        SupermarketColumn.supermarketLogo.name()},
                SupermarketColumn.supermarketid + "=?", new String[]{id}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If several rows share the id, each pass overwrites data, so the last row read
                // wins.
                do {
                    data = new SupermarketData();
                    data.setSupermarketId(cursor.getString(cursor.getColumnIndex(SupermarketColumn.supermarketid.name())));
                    data.setSupermarketName(cursor.getString(cursor.getColumnIndex(SupermarketColumn.supermarketName.name())));
                    data.setLogoUrl(cursor.getString(cursor.getColumnIndex(SupermarketColumn.supermarketLogo.name())));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

    /**
     * The constant names serve as column names through name() and string concatenation, so
     * renaming a constant changes the column that is read or written.
     */
    public enum SupermarketColumn{
        _id,
        supermarketid,
        supermarketName,
        supermarketLogo,
        temp
    }
}
