/*
 * A process-wide singleton over applycardrecordtable. getInstance builds it once, and toValues and
 * fromCursor map between ApplyCardRecordData and a row for the public insert, update, delete,
 * exists and query methods. Every public method is synchronized on the one instance, so calls from
 * different threads run one at a time. Insert and update store their applyType argument, while
 * existsRecord matches the bean's own applytype. Each query closes its cursor in a finally block,
 * so a failing read does not leak it.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.ApplyCardRecordData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The card applications kept on the phone, in applycardrecordtable. Each record carries an apply
 * type: "0" submitted in the app, "1" applied on a bank's own site, "2" an offline reservation.
 * Records are found by their apply id (iapplyid).
 */
public class ApplyRecordDao extends DatabaseBase {

    private static final String TABLE = "applycardrecordtable";

    /**
     * Created by the first getInstance call and reused by every later one; getInstance's
     * class-level lock keeps two threads from building two copies.
     */
    private static ApplyRecordDao instance;

    protected ApplyRecordDao(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    public static synchronized ApplyRecordDao getInstance(Context context) {
        if (instance == null) {
            // Made once, together with the instance, and handed to both the open helper and the
            // base class, so they share one worker thread.
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            // The application context outlives any Activity, so the long-lived singleton keeps no
            // screen alive; later calls ignore their context argument.
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new ApplyRecordDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * Stores the record under the given apply type and returns the new row id, or -1 on failure.
     */
    public synchronized long insertRecord(ApplyCardRecordData record, String applyType) {
        // There is no duplicate check here: a second insert with the same apply id adds another
        // row unless the table forbids it; existsRecord checks an id and type pair.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = toValues(record, applyType);
        return db.insert(TABLE, null, cv);
    }

    /**
     * Rewrites the stored record with the same apply id, under the given apply type.
     */
    public synchronized int updateRecord(ApplyCardRecordData record, String applyType) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = toValues(record, applyType);
        // Returns the number of rows changed, which is 0 when no row has this apply id, and then
        // nothing is inserted. Every mapped column, apply type included, is overwritten. The apply
        // id is bound as given, not passed through nonNull, so it must not be null.
        return db.update(TABLE, cv, ApplyCardRecordColumn.iapplyid.name() + " = ?",
                new String[]{record.getApplyId()});
    }

    public synchronized int deleteRecord(String applyId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row with this apply id, whatever its apply type, and returns how many rows
        // went.
        return db.delete(TABLE, ApplyCardRecordColumn.iapplyid.name() + " = ?", new String[]{applyId});
    }

    /**
     * True when a record with the same apply id and apply type is stored.
     */
    public synchronized boolean existsRecord(ApplyCardRecordData record) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only _id is fetched, since only the row's presence matters. nonNull turns a null id or
        // type into "", which matches rows holding an empty string but never rows holding NULL.
        Cursor cursor = db.query(TABLE, new String[]{ApplyCardRecordColumn._id.name()},
                ApplyCardRecordColumn.iapplyid.name() + " = ? AND " + ApplyCardRecordColumn.applytype.name() + " = ?",
                new String[]{nonNull(record.getApplyId()), nonNull(record.getApplytype())}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The record with this apply id, or null when none is stored.
     */
    public synchronized ApplyCardRecordData findRecord(String applyId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Matches on the apply id alone. With several rows for one id and no order given, which
        // row comes back is not fixed. All columns are fetched because fromCursor reads each by
        // name.
        Cursor cursor = db.query(TABLE, null, ApplyCardRecordColumn.iapplyid.name() + " = ?",
                new String[]{nonNull(applyId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The records of one apply type, or all of them for an empty type, newest first.
     */
    public synchronized ArrayList<ApplyCardRecordData> queryRecords(String applyType) {
        ArrayList<ApplyCardRecordData> list = new ArrayList<ApplyCardRecordData>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = null;
        String[] args = null;
        // TextUtils.isEmpty is true for both null and "", so either means no filter.
        if (!TextUtils.isEmpty(applyType)) {
            selection = ApplyCardRecordColumn.applytype.name() + " = ?";
            args = new String[]{applyType};
        }
        Cursor cursor = db.query(TABLE, null, selection, args, null, null,
                ApplyCardRecordColumn._id.name() + " desc");
        try {
            // Starting before the first row, moveToNext visits each row once; an empty result
            // leaves the list empty, never null.
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Used for query bind arguments, because Android rejects a null bind value.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The applyType argument goes into applytype in place of record.getApplytype(). Columns with
     * no put here, such as brithday or temp2, get their default on insert and are left unchanged
     * by update.
     */
    private static ContentValues toValues(ApplyCardRecordData record, String applyType) {
        ContentValues cv = new ContentValues();
        cv.put(ApplyCardRecordColumn.iapplyid.name(), record.getApplyId());
        cv.put(ApplyCardRecordColumn.capplydate.name(), record.getApplyDate());
        cv.put(ApplyCardRecordColumn.ccardimgurl.name(), record.getCardImageUrl());
        cv.put(ApplyCardRecordColumn.ccardname.name(), record.getCardTitle());
        cv.put(ApplyCardRecordColumn.cidcard.name(), record.getIdcardid());
        cv.put(ApplyCardRecordColumn.cname.name(), record.getName());
        cv.put(ApplyCardRecordColumn.cphone.name(), record.getApplyphonenum());
        cv.put(ApplyCardRecordColumn.cresults.name(), record.getApplyStatusDesc());
        cv.put(ApplyCardRecordColumn.istatus.name(), record.getApplyStatus());
        cv.put(ApplyCardRecordColumn.ibankid.name(), record.getBankId());
        cv.put(ApplyCardRecordColumn.icreditid.name(), record.getCardId());
        cv.put(ApplyCardRecordColumn.iparamtype.name(), record.getParamType());
        cv.put(ApplyCardRecordColumn.cactivebankpoit.name(), record.getLkwd());
        cv.put(ApplyCardRecordColumn.cactivebankpoitphone.name(), record.getWddh());
        cv.put(ApplyCardRecordColumn.netqureyurl.name(), record.getNetqureyurl());
        cv.put(ApplyCardRecordColumn.temp1.name(), record.getHaveQuered());
        cv.put(ApplyCardRecordColumn.applytype.name(), applyType);
        return cv;
    }

    /**
     * Needs a cursor over every column: getColumnIndex returns -1 for a column that was not
     * fetched, and reading that index fails.
     */
    private static ApplyCardRecordData fromCursor(Cursor c) {
        ApplyCardRecordData record = new ApplyCardRecordData();
        record.setApplyId(c.getString(c.getColumnIndex(ApplyCardRecordColumn.iapplyid.name())));
        record.setApplyDate(c.getString(c.getColumnIndex(ApplyCardRecordColumn.capplydate.name())));
        record.setCardImageUrl(c.getString(c.getColumnIndex(ApplyCardRecordColumn.ccardimgurl.name())));
        record.setCardTitle(c.getString(c.getColumnIndex(ApplyCardRecordColumn.ccardname.name())));
        record.setIdcardid(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cidcard.name())));
        record.setName(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cname.name())));
        record.setApplyphonenum(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cphone.name())));
        record.setApplyStatusDesc(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cresults.name())));
        record.setApplyStatus(c.getString(c.getColumnIndex(ApplyCardRecordColumn.istatus.name())));
        record.setBankId(c.getString(c.getColumnIndex(ApplyCardRecordColumn.ibankid.name())));
        record.setCardId(c.getString(c.getColumnIndex(ApplyCardRecordColumn.icreditid.name())));
        record.setmParamType(c.getString(c.getColumnIndex(ApplyCardRecordColumn.iparamtype.name())));
        record.setLkwd(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cactivebankpoit.name())));
        record.setWddh(c.getString(c.getColumnIndex(ApplyCardRecordColumn.cactivebankpoitphone.name())));
        record.setNetqureyurl(c.getString(c.getColumnIndex(ApplyCardRecordColumn.netqureyurl.name())));
        // temp1 is checked for NULL first because getInt would turn NULL into a number; a row that
        // never stored the flag leaves the bean's own default.
        int queried = c.getColumnIndex(ApplyCardRecordColumn.temp1.name());
        if (!c.isNull(queried)) {
            record.setHaveQuered(c.getInt(queried));
        }
        record.setApplytype(c.getString(c.getColumnIndex(ApplyCardRecordColumn.applytype.name())));
        return record;
    }

    /**
     * Columns of applycardrecordtable. temp1 holds whether the user has queried the result (1).
     */
    public enum ApplyCardRecordColumn {
        /**
         * Each constant's name() is used as the SQL column name, so renaming a constant renames
         * that column in every query and mapping here.
         */
        _id,
        brithday,
        cardid,
        cactivebankpoit,
        cactivebankpoitphone,
        cactivemethod,
        capplydate,
        ccardgain,
        ccardimgurl,
        ccardimgsrc,
        ccardname,
        cgift,
        ibankid,
        cidcard,
        cname,
        cphone,
        cresults,
        ctag,
        iactivetype,
        iapplyid,
        icreditid,
        imaterialid,
        iparamtype,
        istatus,
        netqureyurl,
        applytype,
        appointmentphone,
        temp1,
        temp2;
    }
}
