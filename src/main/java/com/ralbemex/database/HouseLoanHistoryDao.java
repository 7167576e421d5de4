/*
 * Stores loan-calculation results in the HouseloanHistory table of "Ralbemex.db" and reads them
 * back as a capped history. One lazily created instance holds a helper and a single-thread
 * executor built from the application context. insert writes one HouseLoanHistoryData per row,
 * stamped with its creation time. bannerSql both returns the newest entries and deletes older
 * rows, so reading the history is also what trims the table. Columns are named by the
 * HouseLoanHistoryColumns enum, so writes and reads use the same names.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.HouseLoanHistoryData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HouseLoanHistoryDao extends DatabaseBase{
    private static HouseLoanHistoryDao instance;

    protected HouseLoanHistoryDao(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    /**
     * The first call creates the executor, opens the shared helper for "Ralbemex.db" at version 10
     * and keeps only the application context. Later calls return the same instance and ignore
     * their argument.
     */
    public static HouseLoanHistoryDao getInstance(Context context){
        if (instance == null){
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new HouseLoanHistoryDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * Returns the new row id cast to int, or -1 for null data. insertOrThrow raises an
     * SQLException instead of returning -1 when SQLite rejects the row. Every call adds a row;
     * there is no duplicate check.
     */
    public synchronized int insert(final HouseLoanHistoryData data){
        if (data == null){
            return -1;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(HouseLoanHistoryColumns.createtime.name(), data.getCreateTime());
        cv.put(HouseLoanHistoryColumns.sdvalue.name(), data.getSdValue());
        cv.put(HouseLoanHistoryColumns.gjjvalue.name(), data.getGjjValue());
        cv.put(HouseLoanHistoryColumns.loanyear.name(), data.getYear());
        cv.put(HouseLoanHistoryColumns.debxpay.name(), data.getDebxPay());
        cv.put(HouseLoanHistoryColumns.debjpay.name(), data.getDebjPay());
        cv.put(HouseLoanHistoryColumns.debjpaydesc.name(), data.getDebjDesc());
        cv.put(HouseLoanHistoryColumns.debxtotalIntst.name(), data.getDebxtotalIntst());
        cv.put(HouseLoanHistoryColumns.debjtotalIntst.name(), data.getDebjtotalIntst());
        // The exparam01 spare column carries the housing-fund year from getGJJyear, and bannerSql
        // reads it back the same way.
        cv.put(HouseLoanHistoryColumns.exparam01.name(), data.getGJJyear());
        return (int) db.insertOrThrow("HouseloanHistory", null,cv);
    }
    /**
     * Reads rows newest first by createtime, returns up to 20 of them, and deletes rows older than
     * the last one kept. Example: with 25 rows of distinct times it returns the newest 20 and
     * deletes the other 5. With 20 or fewer rows nothing is deleted.
     */
    public synchronized ArrayList<HouseLoanHistoryData> bannerSql(){
        ArrayList<HouseLoanHistoryData> list = new ArrayList<HouseLoanHistoryData>();
        SQLiteDatabase db = helper.getWritableDatabase();
        final String orderBy = HouseLoanHistoryColumns.createtime + " desc";
        Cursor cursor = db.query("HouseloanHistory", null, null, null, null, null, orderBy);
        // Stays 0 unless a 21st row is reached, and while it is 0 the delete below is skipped.
        long delTime = 0;
        if (cursor != null){
            if(cursor.moveToFirst()){
                do{
                    HouseLoanHistoryData vo = new HouseLoanHistoryData();
                    vo.setCreateTime(cursor.getLong(cursor.getColumnIndex(HouseLoanHistoryColumns.createtime.name())));
                    vo.setSdValue(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.sdvalue.name())));
                    vo.setGjjValue(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.gjjvalue.name())));
                    vo.setYear(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.loanyear.name())));
                    vo.setDebxPay(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.debxpay.name())));
                    vo.setDebjPay(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.debjpay.name())));
                    vo.setDebjDesc(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.debjpaydesc.name())));
                    vo.setDebxtotalIntst(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.debxtotalIntst.name())));
                    vo.setDebjtotalIntst(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.debjtotalIntst.name())));
                    vo.setGJJyear(cursor.getString(cursor.getColumnIndex(HouseLoanHistoryColumns.exparam01.name())));
                    // On the 21st row, delTime takes the createtime of the 20th kept row and the
                    // loop stops without adding the 21st.
                    if (list.size() < 20){
                        list.add(vo);
                    } else {
                        delTime = list.get(list.size() - 1).getCreateTime();
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (delTime > 0){
            // The test is strictly less-than, so rows that share the 20th row's createtime are
            // kept even if that leaves more than 20 rows.
            db.delete("HouseloanHistory", HouseLoanHistoryColumns.createtime.name() + "<?", new String[]{""+delTime});
        }
        return list;

    }
    /**
     * Enum names are used verbatim as the table's column names. exparam02 to exparam05 are neither
     * written nor read here.
     */
    public enum HouseLoanHistoryColumns{
        _id,
        createtime,//创建时间
        sdvalue,//第一次商贷
        gjjvalue,//第一次公积金
        loanyear,
        debxpay,//等额本息每月供款
        debjpay,//等额本金首月供款
        debjpaydesc,//等额本金每月递减
        debxtotalIntst,//等额本息支付利息
        debjtotalIntst,//等额本金支付利息
        exparam01,//公积金年份
        exparam02,
        exparam03,
        exparam04,
        exparam05;
    }
}
