/*
 * Stores areas in cityareatable, each row pointing to its parent through parentid, and reads them
 * back one level at a time. saveArea inserts a row only when hasArea finds no row with the same
 * areaid and name. loadAreas lists the children of one parent sorted by areaid, and getLatLng
 * joins one area's coordinates into a "lat,lng" string. bannerSql empties the table. Values are
 * stored as given, with no encryption.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.CityAreaData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CityAreaDao extends DatabaseBase {

    private static CityAreaDao instance;

    protected CityAreaDao(Context context, Executor mExecutor, SQLiteOpenHelper sqLiteOpenHelper) {
        super(context, mExecutor, sqLiteOpenHelper);
    }

    /**
     * Same lazy setup as the other DAOs: the first call builds the executor and helper from the
     * application context, and later calls ignore the argument.
     */
    public static CityAreaDao getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            final Context appContext = context.getApplicationContext();
            DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new CityAreaDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * _id and temp are never written or read in this class.
     */
    public enum CityAreaColumn {
        _id,
        areaid,
        parentid,
        name,
        adcode,
        lat,
        lng,
        temp;
    }

    /**
     * Returns the new row id, or -1 when area is null, already stored, or the lookup or insert
     * throws, because every exception is caught here. Example: saving the same area twice returns
     * an id the first time and -1 the second.
     */
    public synchronized int saveArea(CityAreaData area) {
        int res = -1;
        try {
            if (area != null && !hasArea(area)) {
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(CityAreaColumn.areaid.name(), area.getId());
                cv.put(CityAreaColumn.parentid.name(), area.getParentId());
                cv.put(CityAreaColumn.name.name(), area.getName());
                cv.put(CityAreaColumn.adcode.name(), area.getAdCode());
                cv.put(CityAreaColumn.lat.name(), area.getLat());
                cv.put(CityAreaColumn.lng.name(), area.getLng());
                res = (int) db.insertOrThrow("cityareatable", null, cv);
            }
        } catch (Exception ex) {

        }
        return res;
    }

    public synchronized boolean hasArea(CityAreaData area) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A duplicate needs both areaid and name to match, so the same areaid under another name
        // counts as new. "" + turns the id into text for the bind argument.
        Cursor cursor = db.query("cityareatable", null, CityAreaColumn.areaid.name() + "=?" + " AND " + CityAreaColumn.name.name() + "=?", new String[]{"" + area.getId(), area.getName()}, null, null, null);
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
     * Returns the direct children of parentId, sorted by areaid ascending. An unknown parent gives
     * an empty list.
     */
    public synchronized ArrayList<CityAreaData> loadAreas(String parentId) {
        ArrayList<CityAreaData> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("cityareatable", null, CityAreaColumn.parentid.name() + "=?", new String[]{parentId}, null, null, CityAreaColumn.areaid.name() + " asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CityAreaData area = new CityAreaData();
                    area.setId(cursor.getString(cursor.getColumnIndex(CityAreaColumn.areaid.name())));
                    area.setParentId(cursor.getString(cursor.getColumnIndex(CityAreaColumn.parentid.name())));
                    area.setName(cursor.getString(cursor.getColumnIndex(CityAreaColumn.name.name())));
                    area.setAdCode(cursor.getString(cursor.getColumnIndex(CityAreaColumn.adcode.name())));
                    area.setLat(cursor.getString(cursor.getColumnIndex(CityAreaColumn.lat.name())));
                    area.setLng(cursor.getString(cursor.getColumnIndex(CityAreaColumn.lng.name())));
                    list.add(area);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Uses only the first matching row. Example: lat 39.9 and lng 116.4 give "39.9,116.4". With no
     * match the result is "", and a null column appears as the text null.
     */
    public synchronized String getLatLng(String areaId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("cityareatable", null, CityAreaColumn.areaid.name() + "=?", new String[]{areaId}, null, null, null);
        String result = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(CityAreaColumn.lat.name())) + "," + cursor.getString(cursor.getColumnIndex(CityAreaColumn.lng.name()));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes every area and returns the number of rows removed.
     */
    public synchronized int bannerSql() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete("cityareatable", null, null);
    }
}
