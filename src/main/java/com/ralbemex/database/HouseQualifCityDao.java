/*
 * Keeps a table of housing policy text, one row per city, in the shared database and reads it
 * back. A single instance, created lazily, opens the database through the shared DbOpenHelper.
 * insert first calls exists with the city, so a row is added through it only when that city is not
 * stored yet. findByCity returns the first row for a city, getAllCities returns city names only,
 * and deleteAll empties the table.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.credit.HouseQualifData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * DAO for housequalificationcitylisttable, which keeps one row per city in the shared
 * Ralbemex.db.
 */
public class HouseQualifCityDao extends DatabaseBase {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HouseQualifCityDao instance = null;

    protected HouseQualifCityDao(Context context,
                                 Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    /**
     * The first call builds a single-thread executor and asks DbOpenHelper for Ralbemex.db at
     * version 10. Because that helper is a singleton, a helper already created elsewhere is reused
     * even if its name or version differ. Later calls return the same DAO and do not use their
     * context.
     */
    public static HouseQualifCityDao getInstance(Context context) {
        Utility.ignoreResult("HouseQualificationCityListControler", "getInstance");
        if (instance == null) {
            Executor executor = Executors
                    .newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appContext = context.getApplicationContext();
            DbOpenHelper helper = DbOpenHelper.getInstance(appContext,
                    "Ralbemex.db",
                    10, executor);
            instance = new HouseQualifCityDao(appContext, executor, helper);
        }
        return instance;
    }

    // 插入城市列表数据

    public synchronized int insert(HouseQualifData mData) {
        // Stays -1 when mData is null or its city is already stored.
        int id = -1;
        if (mData != null) {
            if (!exists(mData)) {
                SQLiteDatabase db = this.helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(CityListColumn.city.name(), mData.getCity());
                values.put(CityListColumn.newpolicyurl.name(), mData.getNewPolicyUrl());
                values.put(CityListColumn.nativepolicy.name(), mData.getNativePolicy());
                values.put(CityListColumn.notnativepolicy.name(), mData.getNotNativePolicy());
                // insertOrThrow raises SQLException on failure instead of returning -1. The long
                // row id is narrowed to int, and the temp column is left NULL.
                id = (int) db.insertOrThrow("housequalificationcitylisttable", null, values);
            }
        }
        return id;
    }

    // 判断该记录是否存在

    public synchronized boolean exists(HouseQualifData mData) {
        boolean exists = false;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // A null or empty city is looked up as the empty string, so a stored row whose city is
        // empty counts as a match.
        Cursor cursor = db.query("housequalificationcitylisttable", null, CityListColumn.city.name() + "=?", new String[]{TextUtils.isEmpty(mData.getCity()) ? "" : mData.getCity()}, null, null, null);
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        // Any row count above zero, duplicates included, means the city is present.
        exists = result > 0;
        return exists;
    }

    /*
    根据city查询
     */
    public synchronized HouseQualifData findByCity(String city) {
        HouseQualifData info = null;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Only the first matching row is read; null is returned when no row matches.
        Cursor cursor = db.query("housequalificationcitylisttable", null, CityListColumn.city.name() + "=?", new String[]{city}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = new HouseQualifData();
                info.setCity(cursor.getString(cursor.getColumnIndex(CityListColumn.city.name())));
                info.setNativePolicy(cursor.getString(cursor.getColumnIndex(CityListColumn.nativepolicy.name())));
                info.setNewPolicyUrl(cursor.getString(cursor.getColumnIndex(CityListColumn.newpolicyurl.name())));
                info.setNotNativePolicy(cursor.getString(cursor.getColumnIndex(CityListColumn.notnativepolicy.name())));
            }
            cursor.close();
        }
        return info;
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Removes every row but keeps the table and its schema.
        String sql = "DELETE FROM housequalificationcitylisttable";
        db.execSQL(sql);
    }

    /**
     * Only city is set on each returned object. An empty table gives an empty list, never null. No
     * ORDER BY is given, so rows come back in SQLite's default order.
     */
    public List<HouseQualifData> getAllCities() {
        List<HouseQualifData> buffer = new ArrayList<HouseQualifData>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.query("housequalificationcitylisttable", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    HouseQualifData info = new HouseQualifData();
                    info.setCity(cursor.getString(cursor.getColumnIndex(CityListColumn.city.name())));
                    buffer.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return buffer;
    }

    /**
     * The constant names are the table's column names, used both when the table is built and in
     * every query here; the order of the constants has no effect on the schema.
     */
    public enum CityListColumn {
        _id, // ID
        city, // 地区
        nativepolicy,
        newpolicyurl, // 新政策的连接
        notnativepolicy,
        temp // 备用字段
    }
}
