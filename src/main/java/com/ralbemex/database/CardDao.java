/*
 * Keeps card rows in CardMgrTable and tells the app when they change. saveCards clears the table
 * through cityAreaSql and then saves each card through saveCard. saveCard tries an update keyed on
 * billid and inserts only when no row matched. bannerSql reads every row back into CardData
 * objects. After each successful saveCard, and at the end of a batch, collectSql sends a
 * CARD_LIST_DB_CHANGE broadcast limited to this package. One lazily created instance holds the
 * helper and appContext that DatabaseBase provides.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.CardData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Card rows in CardMgrTable, matched for updates by billid. Every field except _id and the temp
 * columns is written through Utility.encryptString and read back through Utility.decryptString.
 */
public class CardDao extends DatabaseBase {

    /**
     * Created by the first getInstance call; later calls get the same object back.
     */
    private static CardDao instance;

    /**
     * Protected so that callers get the object through getInstance. The context, executor and
     * helper go to DatabaseBase, and the methods below reach them as helper and appContext.
     */
    protected CardDao(Context context, Executor mExecutor, SQLiteOpenHelper sqLiteOpenHelper) {
        super(context, mExecutor, sqLiteOpenHelper);
    }

    /**
     * Only the first call builds anything: a single-thread executor and the shared DbOpenHelper,
     * both bound to the application context rather than the caller's. Later calls ignore the
     * argument and return the existing instance.
     */
    public static CardDao getInstance(Context context) {
        if (instance == null) {
            ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
            final Context appContext = context.getApplicationContext();
            // Every DAO opens "Ralbemex.db" at version 10 through DbOpenHelper, so the name and
            // version have to change together in all of them.
            DbOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
            instance = new CardDao(appContext, executor, dbOpenHelper);
        }
        return instance;
    }

    /**
     * Each constant's name() is used as the SQL column name, so renaming a constant changes the
     * column it reads and writes. _id and temp1 to temp3 are never written or read in this class.
     */
    public enum CardColumn {
        _id,
        billid,
        availablebalance,//可用余额
        balance,
        bankid,//银行id
        bankname,//银行名
        billdate,//每月账单日
        billdays,//账期
        card4num,//信用卡后4位
        fromlastupdate,
        importtype,//导入类型
        mailtype,
        paymentdate,//还款日
        paymentdays,//还款天数
        principal,
        repayment,
        shouldpayment,//应还金额
        unsettledbill,//未出账单
        updateflag,//更新状态
        supportebank,
        minshouldpayment,//最低还款额
        freedays,//免息期
        integration,//积分
        realname,//持卡人
        cash,
        temp1,//预留字段
        temp2,//预留字段
        temp3;//预留字段
    }

    /**
     * A null card is ignored. billid itself is stored encrypted, and the WHERE argument below is
     * the encrypted billid too. A saved row is found again only if encryptString gives the same
     * output for the same input.
     */
    public synchronized void saveCard(CardData data) {
        if (data == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CardColumn.billid.name(), Utility.encryptString(data.getBillid()));
        cv.put(CardColumn.availablebalance.name(), Utility.encryptString(data.getAvailablebalance()));
        cv.put(CardColumn.balance.name(), Utility.encryptString(data.getBalance()));
        cv.put(CardColumn.bankid.name(), Utility.encryptString(data.getBankid()));
        cv.put(CardColumn.bankname.name(), Utility.encryptString(data.getBankname()));
        cv.put(CardColumn.billdate.name(), Utility.encryptString(data.getBilldate()));
        cv.put(CardColumn.billdays.name(), Utility.encryptString(data.getBilldays()));
        cv.put(CardColumn.card4num.name(), Utility.encryptString(data.getCard4num()));
        cv.put(CardColumn.fromlastupdate.name(), Utility.encryptString(data.getFromlastupdate()));
        cv.put(CardColumn.importtype.name(), Utility.encryptString(data.getImporttype()));
        cv.put(CardColumn.mailtype.name(), Utility.encryptString(data.getMailtype()));
        cv.put(CardColumn.paymentdate.name(), Utility.encryptString(data.getPaymentdate()));
        cv.put(CardColumn.paymentdays.name(), Utility.encryptString(data.getPaymentdays()));
        cv.put(CardColumn.principal.name(), Utility.encryptString(data.getPrincipal()));
        cv.put(CardColumn.repayment.name(), Utility.encryptString(data.getRepayment()));
        cv.put(CardColumn.shouldpayment.name(), Utility.encryptString(data.getShouldpayment()));
        cv.put(CardColumn.unsettledbill.name(), Utility.encryptString(data.getUnsettledbill()));
        cv.put(CardColumn.updateflag.name(), Utility.encryptString(data.getUpdateflag()));
        cv.put(CardColumn.supportebank.name(), Utility.encryptString(data.getSupportebank()));
        cv.put(CardColumn.minshouldpayment.name(), Utility.encryptString(data.getMinshouldpayment()));
        cv.put(CardColumn.freedays.name(), Utility.encryptString(data.getFreedays()));
        cv.put(CardColumn.integration.name(), Utility.encryptString(data.getIntegration()));
        cv.put(CardColumn.realname.name(), Utility.encryptString(data.getRealname()));
        cv.put(CardColumn.cash.name(), Utility.encryptString(data.getCash()));
        try {
            // update returns how many rows matched. Zero means no row has this billid yet, so the
            // same values are inserted as a new row. Example: the first save of a billid updates 0
            // rows and inserts one; a second save updates 1 row and inserts nothing.
            int updateCount = db.update("CardMgrTable", cv, CardColumn.billid.name() + "=?", new String[]{Utility.encryptString(data.getBillid())});
            if (updateCount < 1) {
                db.insertOrThrow("CardMgrTable", null, cv);
            }
            // Runs only when update or insert succeeded. If either throws, the exception is passed
            // to ignoreResult and no broadcast is sent.
            collectSql();
        } catch (Exception ex) {
            Utility.ignoreResult("CardListControl", "Exception=" + ex.toString());
        }
    }

    /**
     * Replaces the whole table with the given list. It copies the list, deletes all rows, then
     * saves each card in turn. Each successful saveCard broadcasts, and one more broadcast follows
     * here, so n cards send up to n+1 broadcasts. An empty list leaves the table empty and still
     * broadcasts once.
     */
    public synchronized void saveCards(ArrayList<CardData> cards) {
        List<CardData> dl = new ArrayList<>();
        dl.addAll(cards);
        cityAreaSql();
        for (CardData info : dl) {
            saveCard(info);
        }
        collectSql();
    }

    /**
     * Reads every row, in the order the query returns them, into CardData, decrypting each column.
     * Returns an empty list when the table is empty or the cursor is null.
     */
    public synchronized ArrayList<CardData> bannerSql() {
        ArrayList<CardData> list = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("CardMgrTable", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CardData data = new CardData();
                    // Columns are found by name with getColumnIndex, so the column order in the
                    // table does not matter here.
                    data.setBillid(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.billid.name()))));
                    data.setAvailablebalance(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.availablebalance.name()))));
                    data.setBalance(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.balance.name()))));
                    data.setBankid(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.bankid.name()))));
                    data.setBankname(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.bankname.name()))));
                    data.setBilldate(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.billdate.name()))));
                    data.setBilldays(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.billdays.name()))));
                    data.setCard4num(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.card4num.name()))));
                    data.setFromlastupdate(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.fromlastupdate.name()))));
                    data.setImporttype(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.importtype.name()))));
                    // mailtype is read under its own try. An empty or null value becomes "", and
                    // any exception while reading or decrypting it is swallowed. mailtype then
                    // stays unset while the other fields still load.
                    try {
                        String mailtype = cursor.getString(cursor.getColumnIndex(CardColumn.mailtype.name()));
                        data.setMailtype(TextUtils.isEmpty(mailtype) ? "" : Utility.decryptString(mailtype));
                    } catch (Exception ex) {
                    }
                    data.setPaymentdate(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.paymentdate.name()))));
                    data.setPaymentdays(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.paymentdays.name()))));
                    data.setPrincipal(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.principal.name()))));
                    data.setRepayment(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.repayment.name()))));
                    data.setShouldpayment(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.shouldpayment.name()))));
                    data.setUnsettledbill(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.unsettledbill.name()))));
                    data.setUpdateflag(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.updateflag.name()))));
                    data.setSupportebank(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.supportebank.name()))));
                    data.setMinshouldpayment(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.minshouldpayment.name()))));
                    data.setFreedays(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.freedays.name()))));
                    data.setIntegration(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.integration.name()))));
                    // An empty or null realname becomes "" without decoding. The other columns go
                    // to decryptString exactly as read, null included.
                    String realName = cursor.getString(cursor.getColumnIndex(CardColumn.realname.name()));
                    data.setRealname(TextUtils.isEmpty(realName) ? "" : Utility.decryptString(realName));
                    data.setCash(Utility.decryptString(cursor.getString(cursor.getColumnIndex(CardColumn.cash.name()))));
                    list.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes every row of CardMgrTable and sends no broadcast. saveCards calls it before
     * refilling and broadcasts at the end itself.
     */
    public void cityAreaSql() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("CardMgrTable", null, null);
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. The intent carries only
     * its action, with no extras.
     */
    public void collectSql() {
        Intent intent = new Intent("CARD_LIST_DB_CHANGE");
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }
}
