/*
 * Stores and reads home-decoration budget data in SQLite: books, user-defined subcategories and
 * expense records, one table each. It also shapes that data for display and sync. A lazily created
 * singleton shares one open helper. Each table has an insert path that wraps rows in one
 * transaction, an update path keyed by the row's own ID that refreshes updateTime unless a sync
 * value is passed, and queries that turn cursors into data objects. Deletion is soft: isDelete is
 * set to 1, active-list queries filter on isDelete=0, and the updated-after queries return deleted
 * rows too. articleHistorySql exports rows changed since the stored sync time, importData merges
 * such a payload back by comparing updateTime per ID, and display helpers group one book's records
 * by category, subcategory, month and day, reporting totals to a Handler.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentDecorationTallyBook;
import com.ralbemex.data.DecorationBookData;
import com.ralbemex.data.DecorationCategoryData;
import com.ralbemex.data.DecorationDayData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationMonthData;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.DecorationSummaryData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DecorationDao extends DatabaseBase {

    /**
     * Single shared instance built by getInstance. The table methods are synchronized on it; the
     * aggregating methods further down are not, and take the lock only inside each call they make.
     */
    private static DecorationDao instance;

    protected DecorationDao(Context context, Executor executor, SQLiteOpenHelper helper) {
        super(context, executor, helper);
    }

    /**
     * Builds the instance on the first call; later calls return the same object and ignore the
     * context passed in.
     */
    public static DecorationDao getInstance(Context context) {
        if (instance == null) {
            // One single-thread executor is handed to both the open helper and the base class, so
            // work submitted to it runs one task at a time in submission order.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(Executors
                    .defaultThreadFactory());
            // The application context is kept instead of the caller's, so the long-lived instance
            // does not hold on to a shorter-lived context such as an activity.
            Context applicationContext = context.getApplicationContext();
            DbOpenHelper helper = DbOpenHelper.getInstance(applicationContext, "Ralbemex.db",
                    10, singleThreadExecutor);
            instance = new DecorationDao(applicationContext, singleThreadExecutor, helper);
        }
        return instance;
    }

    //装修预算
    //********************************** 账本表 ********************************//

    //1、新增
    public synchronized boolean insertBook(DecorationBookData data) {
        // Wraps the book in a one-element list so it goes through the same transactional batch
        // insert, with its defaults for a missing ID, name, color and time. Null returns false
        // without touching the database.
        if (data == null) {
            return false;
        }
        List<DecorationBookData> dataList = new ArrayList<>();
        dataList.add(data);
        return insertBooks(dataList);
    }

    /**
     * Chooses insert or update by looking for a matching bookId among active books only. Example:
     * with active books 100 and 200, saving bookId 200 updates that row with a fresh updateTime,
     * and bookId 300 goes to insert. A book whose row exists but has isDelete=1 is not in the
     * list, so it also goes to the insert path.
     */
    public synchronized boolean saveBook(DecorationBookData data) {
        boolean isNew = true;
        List<DecorationBookData> dataList = bannerSql();
        // With no active book there is nothing to compare against, so the else branch inserts
        // directly.
        if (dataList != null && dataList.size() >= 1) {
            for (DecorationBookData item : dataList) {
                if (item.getBookId() == data.getBookId()) {
                    isNew = false;
                }
            }
            if (isNew) {
                return insertBook(data);
            } else {
                return updateBook(data, false);
            }
        } else {
            //没有一个已经存在的ID，直接按照新增来处理
            return insertBook(data);
        }
    }

    //2、更新
    public synchronized boolean updateBook(DecorationBookData data, boolean isSyncUpdate) {
        // Overwrites every column except bookId on the row whose bookId matches, and returns true
        // only when at least one row changed, so an unknown ID gives false. With isSyncUpdate
        // false the row gets the current time, which makes it count as changed for the next
        // export. With true, the incoming updateTime is kept so an imported row carries its
        // source's time. Exceptions are printed and yield false, and the database is closed in
        // finally.
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(BookColumn.bookName.name(), data.getBookName());
            contentValues.put(BookColumn.bookColor.name(), data.getBookColor());
            contentValues.put(BookColumn.budget.name(), data.getBudget());
            long updateTime = isSyncUpdate ? data.getUpdateTime() : System.currentTimeMillis();
            contentValues.put(BookColumn.updateTime.name(), updateTime);
            contentValues.put( BookColumn.isDelete.name(), data.getIsDelete() );
            contentValues.put( BookColumn.exparam01.name(), data.getExparam01() );
            contentValues.put( BookColumn.exparam02.name(), data.getExparam02() );
            int result = db.update("DecorationBook", contentValues, BookColumn.bookId.name() + "=?", new String[]{data.getBookId() + ""});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    //3、批量新增
    public synchronized boolean insertBooks(List<DecorationBookData> dataList) {
        // A null or empty list returns false before the database is opened.
        if (dataList == null || dataList.size() < 1) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // The statement is compiled once and re-bound for each item. The bind indexes below
            // must follow the column order listed here, one through eight.
            SQLiteStatement statement = db.compileStatement("insert into DecorationBook(" + BookColumn.bookId.name() + ","
                    + BookColumn.bookName.name() + ","
                    + BookColumn.bookColor.name() + ","
                    + BookColumn.updateTime.name() + ","
                    + BookColumn.budget.name() + ","
                    + BookColumn.isDelete.name() + ","
                    + BookColumn.exparam01.name() + ","
                    + BookColumn.exparam02.name() + ") values(?,?,?,?,?,?,?,?)");
            // All rows go in as one transaction. If any insert returns a negative row ID, the
            // early return skips setTransactionSuccessful, so endTransaction in finally rolls back
            // the whole batch and the method reports false.
            db.beginTransaction();
            for (DecorationBookData item : dataList) {
                // A bookId below 1 is replaced with the current epoch milliseconds, so a book
                // created with ID 0 gets its insert time as its ID.
                statement.bindLong(1, (item.getBookId() < 1) ? System.currentTimeMillis() : item.getBookId());
                // An empty or null name or color falls back to the placeholder name 未命名 or the
                // fixed color string shown, so neither column is ever bound as null.
                statement.bindString(2, (TextUtils.isEmpty(item.getBookName()) ? "未命名" : item.getBookName()));
                statement.bindString(3, (TextUtils.isEmpty(item.getBookColor()) ? "#708CD3" : item.getBookColor()));
                // A missing updateTime (below 1) is stamped with the current time, so every row
                // inserted here has an updateTime of at least 1 and is returned by the
                // updated-after queries called with 0.
                statement.bindLong(4, (item.getUpdateTime() < 1) ? System.currentTimeMillis() : item.getUpdateTime());
                statement.bindDouble(5, item.getBudget());
                statement.bindLong(6, item.getIsDelete());
                statement.bindString(7, (TextUtils.isEmpty(item.getExparam01()) ? "" : item.getExparam01()));
                statement.bindString(8, (TextUtils.isEmpty(item.getExparam02()) ? "" : item.getExparam02()));
                long result = statement.executeInsert();
                if (result < 0) {
                    return false;
                }
            }
            // Reached only after every item has been inserted; it marks the transaction so
            // endTransaction commits it.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return false;
    }

    //4、删除（批量将isDelete置为1）
    public synchronized void deleteBooks(List<DecorationBookData> dataList) {
        // Soft-deletes each book: it is set to isDelete=1 in memory and written back through
        // updateBook with a fresh updateTime. It then drops out of bannerSql but is still exported
        // by the next sync. The passed objects are changed in place, each update opens and closes
        // the database on its own, and a failed update is not reported.
        if (!Utility.isNonEmpty(dataList)) {
            return;
        }
        for (DecorationBookData data : dataList) {
            data.setIsDelete(1);
            updateBook(data, false);
        }
    }

    //5、获取账本列表
    public synchronized List<DecorationBookData> bannerSql() {
        // Returns active books only (isDelete=0), ascending by bookId, or an empty list when there
        // are none; fillBooks closes the cursor.
        List<DecorationBookData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("DecorationBook", null, BookColumn.isDelete.name() + "=?",
                new String[]{"0"}, null, null, BookColumn.bookId.name() + " asc");
        fillBooks(dataList, cursor);
        return dataList;
    }

    /**
     * Returns every book whose updateTime is greater than lastSyncTime, deleted ones included, so
     * deletions reach the sync payload. importData calls it with 0 to get all local books with a
     * positive updateTime.
     */
    public synchronized List<DecorationBookData> getBooksUpdatedAfter(long lastSyncTime) {
        List<DecorationBookData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("DecorationBook", null, BookColumn.updateTime.name() + ">?",
                new String[]{lastSyncTime + ""}, null, null, BookColumn.bookId.name() + " asc");
        fillBooks(dataList,cursor);
        return dataList;
    }

    /**
     * Copies each cursor row into a new DecorationBookData, looking up columns by name so table
     * column order does not matter. A null cursor leaves the list unchanged, and the cursor is
     * closed after reading.
     */
    private void fillBooks(List<DecorationBookData> dataList, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    DecorationBookData data = new DecorationBookData();
                    data.setBookId(cursor.getLong(cursor.getColumnIndex(BookColumn.bookId.name())));
                    data.setBookName(cursor.getString(cursor.getColumnIndex(BookColumn.bookName.name())));
                    data.setBookColor(cursor.getString(cursor.getColumnIndex(BookColumn.bookColor.name())));
                    data.setUpdateTime(cursor.getLong(cursor.getColumnIndex(BookColumn.updateTime.name())));
                    data.setBudget(cursor.getFloat(cursor.getColumnIndex(BookColumn.budget.name())));
                    data.setIsDelete(cursor.getInt(cursor.getColumnIndex(BookColumn.isDelete.name())));
                    data.setExparam01(cursor.getString(cursor.getColumnIndex(BookColumn.exparam01.name())));
                    data.setExparam02(cursor.getString(cursor.getColumnIndex(BookColumn.exparam02.name())));
                    dataList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    //********************************** 支出分类子项表 ********************************//
    //1、新增
    public synchronized boolean insertSubCategory(DecorationSubCategoryData data) {
        // Same single-item wrapper as insertBook, sending one subcategory through the batch
        // insert.
        if (data == null) {
            return false;
        }
        List<DecorationSubCategoryData> dataList = new ArrayList<>();
        dataList.add(data);
        return insertSubCategories(dataList);
    }

    //2、更新
    public synchronized boolean updateSubCategory(DecorationSubCategoryData data, boolean isSyncUpdate) {
        // Rewrites categoryId, name, flags and extra params on the row matched by subCategoryId,
        // using the same updateTime rule as updateBook: current time for local edits, the incoming
        // value when isSyncUpdate is true. Null data and unknown IDs both return false.
        if (data == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(SubCategoryColumn.categoryId.name(), data.getCategoryId());
            contentValues.put(SubCategoryColumn.subCategoryName.name(), data.getName());
            long updateTime = isSyncUpdate ? data.getUpdateTime() : System.currentTimeMillis();
            contentValues.put(SubCategoryColumn.updateTime.name(), updateTime);
            contentValues.put( SubCategoryColumn.isDelete.name(), data.getIsDelete() );
            contentValues.put( SubCategoryColumn.exparam01.name(), data.getExparam01() );
            contentValues.put( SubCategoryColumn.exparam02.name(), data.getExparam02() );
            int result = db.update("DecorationSubCategory", contentValues, SubCategoryColumn.subCategoryId.name() + "=?", new String[]{data.getSubCategoryId() + ""});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    //3、批量新增
    public synchronized boolean insertSubCategories(List<DecorationSubCategoryData> dataList) {
        // Seven-column batch insert with the same all-or-nothing transaction as insertBooks. An ID
        // below 1 becomes the current time in milliseconds and an empty name becomes 未命名;
        // categoryId is stored as given. A null or empty list returns false.
        if (dataList == null || dataList.size() < 1) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("insert into DecorationSubCategory("+SubCategoryColumn.subCategoryId.name()+","
                    +SubCategoryColumn.categoryId.name()+","
                    +SubCategoryColumn.subCategoryName.name()+","+SubCategoryColumn.updateTime.name()+","+SubCategoryColumn.isDelete.name()+","
                    +SubCategoryColumn.exparam01.name()+","+SubCategoryColumn.exparam02.name()+")" +
                    " values(?,?,?,?,?,?,?)");
            db.beginTransaction();
            for (DecorationSubCategoryData item : dataList) {
                statement.bindLong(1, (item.getSubCategoryId() < 1) ? System.currentTimeMillis() : item.getSubCategoryId());
                statement.bindLong(2, item.getCategoryId());
                statement.bindString(3, (TextUtils.isEmpty(item.getName()) ? "未命名" : item.getName()));
                statement.bindLong(4, (item.getUpdateTime() < 1) ? System.currentTimeMillis() : item.getUpdateTime());
                statement.bindLong(5,  item.getIsDelete());
                statement.bindString(6, (TextUtils.isEmpty(item.getExparam01()) ? "" : item.getExparam01()));
                statement.bindString(7, (TextUtils.isEmpty(item.getExparam02()) ? "" : item.getExparam02()));
                long result = statement.executeInsert();
                if (result < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return false;
    }

    //5、获取类别列表
    public synchronized List<DecorationSubCategoryData> cityAreaSql() {
        // Active subcategories of every category, ascending by subCategoryId.
        // getSubCategoriesByCategory and getMonthlyData filter or search this list in memory.
        List<DecorationSubCategoryData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("DecorationSubCategory", null, SubCategoryColumn.isDelete.name()+"=?",
                new String[]{"0"}, null, null, SubCategoryColumn.subCategoryId.name() + " asc");
        fillSubCategories(dataList,cursor);
        return dataList;
    }

    /**
     * Like the other updated-after queries, but the start point is first raised to a fixed
     * epoch-millisecond value. A lastSyncTime of 0, or any earlier time, therefore only returns
     * subcategories updated after that value.
     */
    public synchronized List<DecorationSubCategoryData> getSubCategoriesUpdatedAfter(long lastSyncTime) {
        List<DecorationSubCategoryData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // 查询起点不早于固定的时间点
        lastSyncTime = Math.max(lastSyncTime, 1467857119221L);
        Cursor cursor = db.query("DecorationSubCategory", null, SubCategoryColumn.updateTime + ">?",
                new String[]{lastSyncTime + ""}, null, null, SubCategoryColumn.subCategoryId.name() + " asc");
        fillSubCategories(dataList, cursor);
        return dataList;
    }

    /**
     * Same name-based cursor copy as fillBooks; categoryId is read as an int and subCategoryId as
     * a long.
     */
    private void fillSubCategories(List<DecorationSubCategoryData> dataList, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    DecorationSubCategoryData data = new DecorationSubCategoryData();
                    data.setSubCategoryId(cursor.getLong(cursor.getColumnIndex(SubCategoryColumn.subCategoryId.name())));
                    data.setCategoryId(cursor.getInt(cursor.getColumnIndex(SubCategoryColumn.categoryId.name())));
                    data.setName(cursor.getString(cursor.getColumnIndex(SubCategoryColumn.subCategoryName.name())));
                    data.setUpdateTime(cursor.getLong(cursor.getColumnIndex(SubCategoryColumn.updateTime.name())));
                    data.setIsDelete(cursor.getInt(cursor.getColumnIndex(SubCategoryColumn.isDelete.name())));
                    data.setExparam01(cursor.getString(cursor.getColumnIndex(SubCategoryColumn.exparam01.name())));
                    data.setExparam02(cursor.getString(cursor.getColumnIndex(SubCategoryColumn.exparam02.name())));
                    dataList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    //********************************** 支出记录表 ********************************//
    //1、新增
    public synchronized boolean insertRecord(DecorationItemRecordData data) {
        // Single-record wrapper over insertRecords; null returns false.
        if (data == null) {
            return false;
        }
        List<DecorationItemRecordData> dataList = new ArrayList<>();
        dataList.add(data);
        return insertRecords(dataList);
    }

    //2、更新
    public synchronized boolean updateRecord(DecorationItemRecordData data, boolean isSyncUpdate) {
        // Updates the record matched by recordId, including its book, category and subcategory
        // links, with the shared updateTime rule. Changing bookId here moves the record to another
        // book.
        if (data == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(RecordColumn.bookId.name(), data.getBookId());
            contentValues.put(RecordColumn.categoryId.name(), data.getCategoryId());
            contentValues.put(RecordColumn.subCategoryId.name(), data.getSubCategoryId());
            contentValues.put(RecordColumn.expenditure.name(), data.getExpenditure());
            contentValues.put(RecordColumn.remark.name(), data.getRemark());
            long updateTime = isSyncUpdate ? data.getUpdateTime() : System.currentTimeMillis();
            contentValues.put(RecordColumn.updateTime.name(), updateTime);
            contentValues.put( RecordColumn.isDelete.name(), data.getIsDelete() );
            contentValues.put( RecordColumn.exparam01.name(), data.getExparam01() );
            contentValues.put( RecordColumn.exparam02.name(), data.getExparam02() );
            contentValues.put( RecordColumn.exparam03.name(), data.getExparam03() );
            contentValues.put( RecordColumn.exparam04.name(), data.getExparam04() );
            int result = db.update("DecorationRecord", contentValues, RecordColumn.recordId.name() + "=?", new String[]{data.getRecordId() + ""});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    //3、批量新增
    public synchronized boolean insertRecords(List<DecorationItemRecordData> dataList) {
        // Twelve-column batch insert, all-or-nothing in one transaction; a null or empty list
        // returns false. recordId defaults to the current time when below 1. getMonthlyData reads
        // recordId as the record's date, so a record inserted with an explicit ID is dated by that
        // value.
        if (dataList == null || dataList.size() < 1) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            SQLiteStatement statement = db.compileStatement("insert into DecorationRecord(" + RecordColumn.recordId.name() + ","
                    + RecordColumn.bookId.name() + ","
                    + RecordColumn.categoryId.name() + ","
                    + RecordColumn.subCategoryId.name() + ","
                    + RecordColumn.updateTime.name() + ","
                    + RecordColumn.expenditure.name() + ","
                    + RecordColumn.remark.name() + ","
                    + RecordColumn.isDelete.name() + ","
                    + RecordColumn.exparam01.name() + ","
                    + RecordColumn.exparam02.name() + ","
                    + RecordColumn.exparam03.name() + ","
                    + RecordColumn.exparam04.name() + ") values(?,?,?,?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            for (DecorationItemRecordData item : dataList) {
                statement.bindLong(1, (item.getRecordId() < 1) ? System.currentTimeMillis() : item.getRecordId());
                statement.bindLong(2, item.getBookId());
                statement.bindLong(3, item.getCategoryId());
                statement.bindLong(4, item.getSubCategoryId());
                statement.bindLong(5, (item.getUpdateTime() < 1) ? System.currentTimeMillis() : item.getUpdateTime());
                statement.bindDouble(6, item.getExpenditure());
                // These strings fall back to "" only on null, so an empty string is stored as is;
                // either way bindString never receives null.
                statement.bindString(7, (item.getRemark() == null ? "" : item.getRemark()));
                statement.bindLong(8, item.getIsDelete());
                statement.bindString(9, (item.getExparam01() == null ? "" : item.getExparam01()));
                statement.bindString(10, (item.getExparam02() == null ? "" : item.getExparam02()));
                statement.bindString(11, (item.getExparam03() == null ? "" : item.getExparam03()));
                statement.bindString(12, (item.getExparam04() == null ? "" : item.getExparam04()));
                long result = statement.executeInsert();
                if (result < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return false;
    }

    //5、获取指定账本的消费记录列表
    public synchronized List<DecorationItemRecordData> getRecordsByBook(long bookId) {
        // Active records of one book, largest recordId first. When recordId was defaulted at
        // insert it is the insert time, so this order sets the order of months and days in
        // getMonthlyData. Always returns a list, empty when nothing matches.
        List<DecorationItemRecordData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("DecorationRecord", null, RecordColumn.bookId.name() + "=?"+" and "+RecordColumn.isDelete+"=?",
                new String[]{bookId + "","0"}, null, null, RecordColumn.recordId.name() + " desc");
        fillRecords(dataList,cursor);
        return dataList;
    }

    /**
     * All records changed after lastSyncTime, deleted ones included, largest recordId first. There
     * is no fixed floor here, so 0 lists every record with a positive updateTime.
     */
    public synchronized List<DecorationItemRecordData> getRecordsUpdatedAfter(long lastSyncTime) {
        List<DecorationItemRecordData> dataList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("DecorationRecord", null, RecordColumn.updateTime.name() + ">?",
                new String[]{lastSyncTime + ""}, null, null, RecordColumn.recordId.name() + " desc");
        fillRecords(dataList,cursor);
        return dataList;
    }

    /**
     * Name-based cursor copy for records; expenditure is read with getFloat and categoryId as an
     * int.
     */
    private void fillRecords(List<DecorationItemRecordData> dataList, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    DecorationItemRecordData data = new DecorationItemRecordData();
                    data.setRecordId(cursor.getLong(cursor.getColumnIndex(RecordColumn.recordId.name())));
                    data.setBookId(cursor.getLong(cursor.getColumnIndex(RecordColumn.bookId.name())));
                    data.setCategoryId(cursor.getInt(cursor.getColumnIndex(RecordColumn.categoryId.name())));
                    data.setSubCategoryId(cursor.getLong(cursor.getColumnIndex(RecordColumn.subCategoryId.name())));
                    data.setUpdateTime(cursor.getLong(cursor.getColumnIndex(RecordColumn.updateTime.name())));
                    data.setExpenditure(cursor.getFloat(cursor.getColumnIndex(RecordColumn.expenditure.name())));
                    data.setRemark(cursor.getString(cursor.getColumnIndex(RecordColumn.remark.name())));
                    data.setIsDelete(cursor.getInt(cursor.getColumnIndex(RecordColumn.isDelete.name())));
                    data.setExparam01(cursor.getString(cursor.getColumnIndex(RecordColumn.exparam01.name())));
                    data.setExparam02(cursor.getString(cursor.getColumnIndex(RecordColumn.exparam02.name())));
                    data.setExparam03(cursor.getString(cursor.getColumnIndex(RecordColumn.exparam03.name())));
                    data.setExparam04(cursor.getString(cursor.getColumnIndex(RecordColumn.exparam04.name())));
                    dataList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Builds the category tree for one book: default categories with their subcategories, each
     * stamped with bookId, then filled with that book's records and per-subcategory summaries. The
     * stamp matters because attachRecordsAndSummaries attaches a record only when its bookId
     * equals the category's. A non-null handler receives the total spent.
     */
    public List<DecorationCategoryData> getCategoriesWithRecords(long bookId, final Handler handler) {
        List<DecorationCategoryData> dataList = collectSql();
        for (DecorationCategoryData data : dataList) {
            data.setBookId(bookId); //方便传入.recordDataList中给记录属性赋值
        }
        return attachRecordsAndSummaries(bookId,dataList, handler);
    }

    /**
     * Takes the result of simpleClone for each entry of
     * FragmentDecorationTallyBook.defaultCategories and works on those objects. Each gets its
     * active subcategories from the database, followed by one extra entry named 自定义 built with the
     * dec_custom drawable, which always comes last. Each category triggers a fresh cityAreaSql
     * query through getSubCategoriesByCategory.
     */
    public List<DecorationCategoryData> collectSql() {
        List<DecorationCategoryData> dataList = new ArrayList<>();
        for (DecorationCategoryData item : FragmentDecorationTallyBook.defaultCategories) {
            dataList.add(item.simpleClone());
        }
        for (DecorationCategoryData data : dataList) {
            List<DecorationSubCategoryData> subCategories = getSubCategoriesByCategory(data.getCategoryId());
            subCategories.add(new DecorationSubCategoryData("自定义", R.drawable.dec_custom, R.drawable.dec_custom));
            data.setSubCategoryData(subCategories);
        }
        return dataList;
    }

    /**
     * Filters the full active list by categoryId in memory. An ID with no match gives an empty,
     * modifiable list, which collectSql then appends to.
     */
    public List<DecorationSubCategoryData> getSubCategoriesByCategory(int categoryId) {
        List<DecorationSubCategoryData> dataList = cityAreaSql();
        List<DecorationSubCategoryData> itemList = new ArrayList<>();
        for (DecorationSubCategoryData data : dataList) {
            if (categoryId==data.getCategoryId()) {
                itemList.add(data);
            }
        }
        return itemList;
    }

    /**
     * Runs in two passes. First, each record's expenditure is added to the total, and the record
     * is appended to every category whose categoryId and bookId both match, creating that list on
     * first use. Then each category's summaries are rebuilt, one per distinct subCategoryId.
     * Example: records with subcategory IDs 5, 5, 7 and amounts 10, 20, 3 give summaries 5 → 30
     * over 2 records and 7 → 3 over 1 record, in first-seen order.
     */
    public List<DecorationCategoryData> attachRecordsAndSummaries(long bookId,List<DecorationCategoryData> dataList, final Handler handler) {
        float totalMoney = 0;
        List<DecorationItemRecordData> records = getRecordsByBook(bookId);
        if (records==null) {
            records = new ArrayList<>();
        }
        for (DecorationItemRecordData dataItem : records) {
            // The total covers every fetched record, including any whose categoryId matches no
            // category.
            totalMoney+=dataItem.getExpenditure();

            for (DecorationCategoryData categoryItem : dataList) {
                if( dataItem.getCategoryId() == categoryItem.getCategoryId() && dataItem.getBookId()==categoryItem.getBookId() ) {
                    if (categoryItem.getRecordDataList() == null) {
                        categoryItem.setRecordDataList(new ArrayList<DecorationItemRecordData>());
                    }
                    categoryItem.getRecordDataList().add(dataItem);
                }
            }
        }
        //回传总消费额
        if (handler!=null) {
            Message calendarMessage = handler.obtainMessage();
            calendarMessage.obj = totalMoney;
            calendarMessage.what = 1048636;
            calendarMessage.sendToTarget();
        }
        //得到summary
        for (DecorationCategoryData categoryItem : dataList) {
            // A fresh list each call, so summaries from an earlier call on the same objects do not
            // add up.
            categoryItem.setSummaryDataList(new ArrayList<DecorationSummaryData>());
            if (categoryItem.getRecordDataList() != null) {
                for (DecorationItemRecordData recordDataItem : categoryItem.getRecordDataList()) {
                    boolean isNew = true;
                    for (DecorationSummaryData summaryItem : categoryItem.getSummaryDataList()) {
                        if (recordDataItem.getSubCategoryId() == summaryItem.getSubCategoryId()) {
                            isNew = false;
                            summaryItem.setTotalExpenditure(summaryItem.getTotalExpenditure() + recordDataItem.getExpenditure());
                            summaryItem.setRecordSize(summaryItem.getRecordSize()+1);
                        }
                    }
                    if (isNew) {
                        DecorationSummaryData itemData = new DecorationSummaryData();
                        itemData.setSubCategoryId(recordDataItem.getSubCategoryId());
                        itemData.setTotalExpenditure(recordDataItem.getExpenditure());
                        // The name comes from this category's own subcategory list, which includes
                        // the 自定义 entry; an ID not in it is labelled 未命名.
                        itemData.setName(getSubCategoryName(recordDataItem.getSubCategoryId(), categoryItem.getSubCategoryData()));
                        itemData.setRecordSize(1);
                        categoryItem.getSummaryDataList().add(itemData);
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Linear search by ID returning the first match's name; a null list or no match gives the
     * placeholder 未命名.
     */
    public String getSubCategoryName(long subCategoryId, List<DecorationSubCategoryData> subCategories) {
        if (subCategories!=null) {
            for (DecorationSubCategoryData subCategoryItem : subCategories) {
                if (subCategoryId==subCategoryItem.getSubCategoryId()) {
                    return subCategoryItem.getName();
                }
            }
        }
        return "未命名";
    }

    /**
     * Groups one book's records into months and, within each month, days, reading each record's
     * recordId as epoch milliseconds through a Calendar in the default time zone. Each record also
     * gets its day and subcategory name set. Records arrive largest recordId first, so months and
     * days are appended in that order. Afterwards the handler gets the total amount in obj and the
     * record count in arg1 under 1048636; the handler is used without a null check here.
     */
    public List<DecorationMonthData> getMonthlyData(long bookId, Handler handler) {
        Calendar calendar = Calendar.getInstance();
        List<DecorationMonthData> finalItems = new ArrayList<>();
        List<DecorationItemRecordData> records = getRecordsByBook(bookId);
        float totalMoney = 0;
        int totalNum = 0;
        List<DecorationSubCategoryData> subCategories = cityAreaSql();
        if (records!=null) {
            totalNum = records.size();

            for (DecorationItemRecordData record : records) {
                totalMoney+=record.getExpenditure(); //计算总的消费额
                calendar.setTimeInMillis(record.getRecordId());
                //年、月、日、支出额
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so the +1 gives 1 to 12; a record dated in March
                // has MONTH 2 and is filed under month 3.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                record.setDay(day);

                boolean isMonthExist = false;
                // At most one month entry matches a year and month, because a new one is made only
                // when none matched, and the break stops the search after it.
                for (DecorationMonthData finalItem : finalItems) {
                    if (year == finalItem.getYear() && month == finalItem.getMonth()) {
                        isMonthExist = true;
                        //在月份列表中查找当前月，找到的话就把当前的记录放到此月的一天的列表中
                        if (finalItem.getDayDatas()==null) {
                            finalItem.setDayDatas(new ArrayList<DecorationDayData>());
                        }
                        boolean isDayExist = false;
                        // Same pattern one level down: the record joins the first day entry with
                        // the same day, then the loop breaks.
                        for (DecorationDayData dayDatum : finalItem.getDayDatas()) {
                            if (day == dayDatum.getDay()) {
                                isDayExist = true;
                                //在当前月的天的列表中找到当前天的记录放到此天的记录列表中
                                record.setSubCategoryName(getSubCategoryName(record.getSubCategoryId(),subCategories));
                                dayDatum.getRecordDataList().add(record);
                                break;
                            }
                        }
                        if (!isDayExist) {
                            DecorationDayData dayData = new DecorationDayData();
                            dayData.setDay(day);
                            record.setSubCategoryName(getSubCategoryName(record.getSubCategoryId(),subCategories));
                            List<DecorationItemRecordData> tmpRecords = new ArrayList<>();
                            tmpRecords.add(record);
                            dayData.setRecordDataList(tmpRecords);
                            finalItem.getDayDatas().add(dayData);
                        }
                        break;
                    }
                }
                // No entry for this year and month yet, so a new month is created holding one day
                // with this record.
                if (!isMonthExist) {
                    DecorationMonthData data = new DecorationMonthData();
                    data.setMonth(month);
                    data.setYear(year);
                    DecorationDayData dayData = new DecorationDayData();
                    dayData.setDay(day);
                    record.setSubCategoryName(getSubCategoryName(record.getSubCategoryId(),subCategories));
                    List<DecorationItemRecordData> tmpRecords = new ArrayList<>();
                    tmpRecords.add(record);
                    dayData.setRecordDataList(tmpRecords);
                    List<DecorationDayData> tmpDays = new ArrayList<>();
                    tmpDays.add(dayData);
                    data.setDayDatas(tmpDays);
                    finalItems.add(data);
                }
            }
            // getRecordsByBook always returns a list, so this message is sent even for a book with
            // no records, carrying total 0 and count 0.
            Message calendarMessage = handler.obtainMessage();
            calendarMessage.obj = totalMoney;
            calendarMessage.arg1 = totalNum;
            calendarMessage.what = 1048636;
            calendarMessage.sendToTarget();
        }

        return finalItems;
    }

    /**
     * Packs rows changed since the stored sync time into one JSON object under the keys book,
     * subCategory and record, the same keys importData reads. All three queries get lastSyncTime,
     * but the subcategory query raises it to its fixed floor. The sync time is only read here;
     * this method does not advance it.
     */
    public JSONObject articleHistorySql() {
        JSONObject jsonObject = new JSONObject();
        long lastSyncTime = AppConfig.getInstance(appContext).getDecorationLastSyncTime();
        List<DecorationBookData> books = getBooksUpdatedAfter(lastSyncTime);
        List<DecorationSubCategoryData> subCategories = getSubCategoriesUpdatedAfter(lastSyncTime);
        List<DecorationItemRecordData> items = getRecordsUpdatedAfter(lastSyncTime);
        jsonObject.put("book", books);
        jsonObject.put("subCategory", subCategories);
        jsonObject.put("record", items);
        return jsonObject;
    }

    /**
     * Merges a payload shaped like articleHistorySql's output. For each table, every incoming row
     * is compared by ID with all local rows, deleted ones included. A known ID is updated only
     * when the incoming updateTime is strictly greater, keeping that time, while unknown IDs are
     * collected and inserted in one batch. Example: local book 100 at time 500 with incoming 100
     * at 700 is updated; incoming at 500 or 400 is skipped. Tables merge in the order books,
     * subcategories, records.
     */
    public void importData(JSONObject jsonData, Handler handler) {
        List<DecorationBookData> books = JSON.parseArray(jsonData.getString("book"), DecorationBookData.class);
        List<DecorationSubCategoryData> subCategories = JSON.parseArray(jsonData.getString("subCategory"), DecorationSubCategoryData.class);
        List<DecorationItemRecordData> items = JSON.parseArray(jsonData.getString("record"), DecorationItemRecordData.class);
        if (Utility.isNonEmpty(books)) {
            List<DecorationBookData> localBooks = getBooksUpdatedAfter(0);
            boolean exist;
            List<DecorationBookData> newBooks = new ArrayList<>();
            //判断导入数据是更新还是新增
            for (DecorationBookData book : books) {
                exist = false;
                for (DecorationBookData localBook : localBooks) {
                    if (book.getBookId()==localBook.getBookId()) {
                        exist = true;
                        if (book.getUpdateTime()>localBook.getUpdateTime()) {
                            updateBook(book, true);
                        }
                    }
                }
                if (!exist) {
                    newBooks.add(book);
                }
            }
            // With an empty newBooks, insertBooks returns false without opening the database, so a
            // payload of only known books inserts nothing.
            insertBooks(newBooks);
        }
        if (Utility.isNonEmpty(subCategories)) {
            // Called with 0, the subcategory query still applies its fixed floor, so only local
            // subcategories updated after that point are candidates for matching. An incoming
            // subcategory whose local row is older than the floor lands in the insert list.
            List<DecorationSubCategoryData> localSubCategories = getSubCategoriesUpdatedAfter(0);
            boolean exist;
            List<DecorationSubCategoryData> newSubCategories = new ArrayList<>();
            for (DecorationSubCategoryData subCategory : subCategories) {
                exist = false;
                for (DecorationSubCategoryData localSubCategory : localSubCategories) {
                    if (subCategory.getSubCategoryId()==localSubCategory.getSubCategoryId()) {
                        exist = true;
                        if (subCategory.getUpdateTime()>localSubCategory.getUpdateTime()) {
                            updateSubCategory(subCategory, true);
                        }
                    }
                }
                if (!exist) {
                    newSubCategories.add(subCategory);
                }
            }
            insertSubCategories(newSubCategories);
        }
        if (Utility.isNonEmpty(items)) {
            List<DecorationItemRecordData> localItems = getRecordsUpdatedAfter(0);
            boolean exist;
            List<DecorationItemRecordData> newItems = new ArrayList<>();
            for (DecorationItemRecordData item : items) {
                exist = false;
                for (DecorationItemRecordData localItem : localItems) {
                    if (item.getRecordId()==localItem.getRecordId()) {
                        exist = true;
                        if (item.getUpdateTime()>localItem.getUpdateTime()) {
                            updateRecord(item, true);
                        }
                    }
                }
                if (!exist) {
                    newItems.add(item);
                }
            }
            insertRecords(newItems);
        }

        // Sent after all three merges, whatever their results; the handler is used here without a
        // null check.
        handler.sendEmptyMessage(1048637);
    }

    /**
     * Column names for DecorationBook. The code uses each constant's name() both in SQL and in
     * cursor lookups, so renaming a constant renames the column it refers to. _id is never written
     * or read in this class.
     */
    public enum BookColumn {
        _id, bookId, bookName, bookColor, updateTime, budget, isDelete, exparam01, exparam02
    }

    /**
     * The column is subCategoryName while the data object uses getName and setName. One query uses
     * updateTime by its toString, which for this enum gives the same text as name().
     */
    public enum SubCategoryColumn {
        _id, subCategoryId, categoryId,subCategoryName, updateTime,isDelete,exparam01,exparam02
    }

    /**
     * Record columns. As with the other enums, _id is not referenced here, and the four extra
     * params are strings that insertRecords defaults to "" when null.
     */
    public enum RecordColumn {
        _id, recordId, bookId, categoryId, subCategoryId, updateTime, expenditure, remark, isDelete, exparam01, exparam02, exparam03, exparam04
    }
}
