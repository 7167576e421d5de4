/*
 * Stores quick entry items, each with a type, picture URL, target, title and subtitle, in the
 * voucherquicktable table, through the same Ralbemex.db helper used by SupermarketDao. Items are
 * grouped by type: deleteByType clears a group and queryByType reads a group back. insert never
 * checks for an existing row, so inserting the same item twice creates two rows, and replacing a
 * group takes a delete followed by one insert per item.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.QuickEnterData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 卡券超市数据表dao层
 */
public class VoucherQuickEnterDao extends DatabaseBase {
    private static VoucherQuickEnterDao instance;

    protected VoucherQuickEnterDao(Context context, Executor dbExecutor, SQLiteOpenHelper helper) {
        super(context, dbExecutor, helper);
    }

    /**
     * Creates the instance on the first call with a new single-thread executor and the application
     * context, then returns that same object on later calls.
     */
    public static VoucherQuickEnterDao getInstance(Context context){
        if (instance == null) {
            ExecutorService dbExecutor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            context = context.getApplicationContext();
            SQLiteOpenHelper helper = DbOpenHelper.getInstance(context, "Ralbemex.db", 10, dbExecutor);
            instance = new VoucherQuickEnterDao(context, dbExecutor, helper);
        }
        return instance;
    }

    public int insert(QuickEnterData data) {
        // Returns the new row id, or -1 for null data. Database failures throw from insertOrThrow.
        int id = -1;
        if (data == null) {
            return id;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // The picture URL from getPicUrl goes into the imgurl column, and queryByType hands it
        // back through setPicUrl.
        values.put(VoucherQuickColumn.type.name(), data.getType());
        values.put(VoucherQuickColumn.imgurl.name(), data.getPicUrl());
        values.put(VoucherQuickColumn.target.name(), data.getTarget());
        values.put(VoucherQuickColumn.title.name(), data.getTitle());
        values.put(VoucherQuickColumn.subtitle.name(), data.getSubTitle());
        id = (int) db.insertOrThrow("voucherquicktable", null, values);
        return id;
    }

    /**
     * Removes every row whose type equals the given value, in a transaction on the caller's
     * thread, so the result is known on return and later inserts are not deleted.
     */
    public boolean deleteByType(final String type) {
        // A one-element array lets the anonymous TransactionRunner record the outcome. A local
        // captured by an inner class must be effectively final, so it cannot be reassigned.
        final boolean[] deleted = new boolean[]{false};
        new TransactionRunner() {
            @Override
            protected boolean doInTransaction(SQLiteDatabase db) {
                // a null type matches no row
                if (type == null) {
                    return false;
                }
                int result = db.delete("voucherquicktable", VoucherQuickColumn.type.name() + " = ?", new String[]{type});
                // True only if at least one row was removed. Deleting zero rows reports false,
                // just as a null type does.
                deleted[0] = result > 0;
                return deleted[0];
            }
        }.runInTransaction(helper.getWritableDatabase());
        return deleted[0];
    }

    /**
     * Returns an empty list, never null, when no row matches. Each row becomes a new
     * QuickEnterData filled from all five columns.
     */
    public ArrayList<QuickEnterData> queryByType(final String type) {
        final ArrayList<QuickEnterData> quickEnterList = new ArrayList<QuickEnterData>();
        Cursor cursor = helper.getReadableDatabase().query("voucherquicktable", new String[]{
                        VoucherQuickColumn.subtitle.name(),
                        VoucherQuickColumn.type.name(),
                        VoucherQuickColumn.imgurl.name(),
                        VoucherQuickColumn.target.name(),
                        VoucherQuickColumn.title.name()
                },
                VoucherQuickColumn.type + "=?", new String[]{type}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    QuickEnterData data = new QuickEnterData();
                    data.setType(cursor.getString(cursor.getColumnIndex(VoucherQuickColumn.type.name())));
                    data.setPicUrl(cursor.getString(cursor.getColumnIndex(VoucherQuickColumn.imgurl.name())));
                    data.setTarget(cursor.getString(cursor.getColumnIndex(VoucherQuickColumn.target.name())));
                    data.setTitle(cursor.getString(cursor.getColumnIndex(VoucherQuickColumn.title.name())));
                    data.setSubTitle(cursor.getString(cursor.getColumnIndex(VoucherQuickColumn.subtitle.name())));
                    quickEnterList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return quickEnterList;
    }

    /**
     * The constant names are the column names used by every query and insert in this DAO.
     */
    public enum VoucherQuickColumn {
        _id,
        type,
        imgurl,
        target,
        title,
        subtitle,
        temp
    }

}
