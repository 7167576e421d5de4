/*
 * Stores collected supermarket posters in supermarketcollecttable. Start, end and creation times
 * are saved as "yyyy-MM-dd HH:mm:ss" text so SQLite's datetime() can compare them. Each insert
 * also saves the poster's supermarket through a shared SupermarketDao, which articleHistorySql
 * later uses to rebuild supermarkets with their posters grouped under them. collectSql is the base
 * read of all rows newest first; cityListSql counts them and articleHistorySql groups them.
 * bannerSql deletes collections whose end time has passed, and cityAreaSql lists such expired
 * rows.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SupermarketCollectDao extends DatabaseBase {

    private static SupermarketCollectDao instance;
    /**
     * Static and set only inside getInstance; insert and articleHistorySql use it to save and look
     * up supermarkets.
     */
    private static SupermarketDao supermarketDao;
    /**
     * One formatter serves writes, the expiry SQL and parsing on read, so stored text and
     * comparisons share one layout.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    protected SupermarketCollectDao(Context context, Executor executor,
            SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    /**
     * Synchronized so only one instance is built. The SupermarketDao is fetched through the base
     * class's static appContext after this DAO is constructed.
     */
    public static synchronized SupermarketCollectDao getInstance(
            Context context) {
        if (instance == null) {
            ExecutorService executor = Executors
                    .newSingleThreadExecutor(Executors.defaultThreadFactory());
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(
                    appContext, "Ralbemex.db", 10,
                    executor);
            instance = new SupermarketCollectDao(appContext, executor,
                    dbOpenHelper);
            supermarketDao = SupermarketDao.getInstance(DatabaseBase.appContext);
        }
        return instance;
    }

    /*
     * 保存
     */
    public int insert(SupermarketCollectData cardData) {
        int result = -1;
        if (cardData == null)
            return result;
        SQLiteDatabase db = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.imageid.name(),
                cardData.getImageid());
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.supermarketid
                .name(), cardData.getSupermarketid());

        cv.put(SupermarketCollectDao.SupermarketCollectColumns.posterid.name(),
                cardData.getPosterid());
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.imgurl.name(),
                cardData.getImgurl());

        // A null start or end date makes format throw, so both must be set. The end date decides
        // when bannerSql removes the row.
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.startDate.name(),
                dateFormat.format(cardData.getStartDate()));
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.endDate.name(),
                dateFormat.format(cardData.getEndDate()));
        cv.put(SupermarketCollectDao.SupermarketCollectColumns.createDate
                .name(), dateFormat.format(new Date(System.currentTimeMillis())));
        // The supermarket's id, name and logo are copied from the collection data into a separate
        // SupermarketData and saved before the collection row is inserted.
        SupermarketData supermarketData = new SupermarketData();
        supermarketData.setSupermarketId(cardData.getSupermarketid());
        supermarketData.setSupermarketName(cardData.getSupermarketName());
        supermarketData.setLogoUrl(cardData.getSupermarketLogo());
        supermarketDao.save(supermarketData);
        result = (int) db.insertOrThrow("supermarketcollecttable",
                null, cv);
        db.close();
        return result;
    }

    /**
     * 根据id删除表中的数据
     */
    public synchronized int deleteById(int id) {
        int result = -1;
        if (id < 0)
            return result;

        final String WHERE = SupermarketCollectColumns._id.name() + "=?";
        String[] args = new String[] { id + "" };
        SQLiteDatabase db = helper.getReadableDatabase();
        result = db.delete("supermarketcollecttable", WHERE, args);
        db.close();
        return result;
    }

    /**
     * Deletes every collection whose endDate is before the current time. The current time is
     * formatted with the same pattern and written into the SQL text. Both sides go through
     * datetime(), so the comparison is by time, not by plain string. Example: a poster whose end
     * time was an hour ago is removed, while one ending later today stays.
     */
    public synchronized void bannerSql() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // 选择过期的进行删除
        String whereClause = "delete from "
                + "supermarketcollecttable"
                + " where datetime("
                + SupermarketCollectColumns.endDate.name()
                + ") < datetime('"
                + dateFormat.format(new Date(System.currentTimeMillis())) + "')";
        db.execSQL(whereClause);
        db.close();
    }

    /*
     * 查询已过期的收藏
     */
    public ArrayList<SupermarketCollectData> cityAreaSql() {
        ArrayList<SupermarketCollectData> list = new ArrayList<SupermarketCollectData>();

        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[] {
                SupermarketCollectDao.SupermarketCollectColumns._id.name(),
                SupermarketCollectDao.SupermarketCollectColumns.imageid.name(),
                SupermarketCollectColumns.supermarketid.name(),
                SupermarketCollectColumns.posterid.name(),
                SupermarketCollectColumns.imgurl.name(),
                SupermarketCollectDao.SupermarketCollectColumns.startDate
                        .name(),
                SupermarketCollectDao.SupermarketCollectColumns.createDate
                        .name(),
                SupermarketCollectColumns.endDate.name() };
        String orderBy = "datetime("
                + SupermarketCollectDao.SupermarketCollectColumns.createDate
                        .name() + ") desc";
        String[] selectionArgs = new String[] { "datetime('"
                + dateFormat.format(new Date(System.currentTimeMillis()))
                + "')" };
        // Selects all columns with a raw query. The time bound is part of the SQL text, so no
        // arguments are bound.
        Cursor cursor = db.rawQuery("select * from "
                + "supermarketcollecttable"
                + " where datetime("
                + SupermarketCollectDao.SupermarketCollectColumns.endDate.name()
                + ")< datetime('"
                + dateFormat.format(new Date(System.currentTimeMillis()))
                + "')", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SupermarketCollectData vo = new SupermarketCollectData();
                    vo.set_id(cursor.getInt(cursor
                            .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns._id
                                    .name())));
                    vo.setImageid(cursor
                            .getString(cursor
                                    .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.imageid
                                            .name())));

                    vo.setSupermarketid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.supermarketid
                                    .name())));
                    vo.setPosterid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.posterid
                                    .name())));
                    vo.setPosterid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.posterid
                                    .name())));
                    vo.setImgurl(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.imgurl
                                    .name())));

                    // A ParseException skips the remaining date setters for that row, but the row
                    // is still added. Example: if startDate fails to parse, endDate and createDate
                    // stay unset on that object.
                    try {
                        vo.setStartDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.startDate
                                                .name()))));
                        vo.setEndDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectColumns.endDate
                                                .name()))));
                        vo.setCreateDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.createDate
                                                .name()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    list.add(vo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns every collection row, newest createDate first; an empty table gives an empty list.
     * Date parse failures are handled per row the same way as in cityAreaSql.
     */
    public ArrayList<SupermarketCollectData> collectSql() {
        ArrayList<SupermarketCollectData> list = new ArrayList<SupermarketCollectData>();

        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = new String[] {
                SupermarketCollectDao.SupermarketCollectColumns._id.name(),
                SupermarketCollectDao.SupermarketCollectColumns.imageid.name(),
                SupermarketCollectColumns.supermarketid.name(),
                SupermarketCollectColumns.posterid.name(),
                SupermarketCollectColumns.imgurl.name(),
                SupermarketCollectDao.SupermarketCollectColumns.startDate.name(),
                SupermarketCollectDao.SupermarketCollectColumns.createDate
                        .name(),
                SupermarketCollectColumns.endDate.name() };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "datetime("
                + SupermarketCollectDao.SupermarketCollectColumns.createDate
                        .name() + ") desc";
        Cursor cursor = db.query("supermarketcollecttable", columns,
                selection, selectionArgs, groupBy, having, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SupermarketCollectData vo = new SupermarketCollectData();
                    vo.set_id(cursor.getInt(cursor
                            .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns._id
                                    .name())));
                    vo.setImageid(cursor
                            .getString(cursor
                                    .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.imageid
                                            .name())));

                    vo.setSupermarketid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.supermarketid
                                    .name())));
                    vo.setPosterid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.posterid
                                    .name())));
                    vo.setPosterid(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.posterid
                                    .name())));
                    vo.setImgurl(cursor.getString(cursor
                            .getColumnIndex(SupermarketCollectColumns.imgurl
                                    .name())));

                    try {
                        vo.setStartDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.startDate
                                                .name()))));
                        vo.setEndDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectColumns.endDate
                                                .name()))));
                        vo.setCreateDate(dateFormat.parse(cursor
                                .getString(cursor
                                        .getColumnIndex(SupermarketCollectDao.SupermarketCollectColumns.createDate
                                                .name()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    list.add(vo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * 查询历史超市
     */
    public ArrayList<SupermarketData> articleHistorySql() {
        ArrayList<SupermarketData> allSupermarket = new ArrayList<SupermarketData>();
        ArrayList<SupermarketCollectData> allMarketCollect = collectSql();// 查询所有超市收藏
        Map<String, ArrayList<SupermarketCollectData>> allMarketCollectMap = new HashMap<String, ArrayList<SupermarketCollectData>>();
        for (SupermarketCollectData supCollectData : allMarketCollect) {
            ArrayList<SupermarketCollectData> supCollectDatas = allMarketCollectMap
                    .get(supCollectData.getSupermarketid());
            // Lists in the map always start with one item, so only an id not yet in the map
            // reaches the else branch.
            if (supCollectDatas != null && supCollectDatas.size() > 0) {// 存在在map中
                supCollectDatas.add(supCollectData);
            } else {
                supCollectDatas = new ArrayList<SupermarketCollectData>();
                supCollectDatas.add(supCollectData);
                allMarketCollectMap.put(supCollectData.getSupermarketid(),
                        supCollectDatas);
                // The supermarket record is fetched once per distinct id, on that supermarket's
                // first collection.
                SupermarketData supermarketData = supermarketDao
                        .getById(supCollectData.getSupermarketid());
                allSupermarket.add(supermarketData);
            }
        }
        // Each group is attached after the loop, once every collection for that supermarket has
        // been added.
        for (SupermarketData supermarketData : allSupermarket) {
            supermarketData.setCollectDataList(allMarketCollectMap
                    .get(supermarketData.getSupermarketId()));
        }
        return allSupermarket;
    }

    /**
     * Number of stored collections, including expired ones unless bannerSql has run; 0 for an
     * empty table.
     */
    public int cityListSql() {
        ArrayList<SupermarketCollectData> list = collectSql();
        if (Utility.isNonEmpty(list)) {
            return list.size();
        }
        return 0;
    }

    /**
     * Enum names double as column names; temp is neither written nor read here.
     */
    public enum SupermarketCollectColumns {
        _id, imageid, supermarketid, posterid, imgurl, startDate, endDate, createDate, temp;
    }
}
