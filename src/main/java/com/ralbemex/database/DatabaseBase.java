/*
 * Builds and migrates the SQLite schema behind a family of DAOs, and gives subclasses a background
 * executor for writes. A subclass passes in its executor and a SQLiteOpenHelper, usually the
 * single DbOpenHelper. runWithWritableDb then hands the writable database to a TransactionRunner
 * on that executor. For a new file, DbOpenHelper creates all eighteen tables in onCreate; for an
 * older file, onUpgrade adds the tables introduced after that file's version. Each table's SQL
 * comes from a private static pair: a builder that joins column names taken from the DAOs' column
 * enums, and a create method that executes it.
 */
package com.ralbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * Subclasses share the executor and helper passed in. close releases the helper, so a DAO that
 * shares the singleton DbOpenHelper also closes the connection other DAOs use. Their next
 * getWritableDatabase or getReadableDatabase call reopens it.
 */
public abstract class DatabaseBase implements Closeable {
    /**
     * 数据库可执行线程
     */
    protected final Executor executor;
    /**
     * 数据库操作句柄
     */
    protected final SQLiteOpenHelper helper;

    /**
     * Static, so a single Context is held for every subclass. Each constructor overwrites it,
     * leaving the context of the most recently built instance; HouseQualifCityDao passes the
     * application context here.
     */
    protected static Context appContext;

    protected DatabaseBase(final Context context, final Executor executor,
                           final SQLiteOpenHelper helper) {
        appContext = context;
        this.executor = executor;
        this.helper = helper;
    }

    /**
     * Runs asynchronously: the call returns at once, and the runner receives the writable database
     * later on the executor thread. With a single-thread executor, as HouseQualifCityDao builds,
     * queued runners run one at a time in submission order. Opening the database also happens on
     * that thread, so onCreate or onUpgrade may run there on first use.
     */
    protected void runWithWritableDb(final TransactionRunner runner) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                runner.runInTransaction(helper.getWritableDatabase());
            }
        });
    }

    @Override
    public void close() {
        // Closes any database the helper has open. The helper itself stays usable and opens the
        // file again on the next get call.
        helper.close();
    }

    /**
     * Process-wide open helper for the schema below. It is created once, and every later
     * getInstance call returns that same object.
     */
    public final static class DbOpenHelper extends SQLiteOpenHelper {
        private static DbOpenHelper instance = null;
        /**
         * Path of the database file, recorded each time a connection is opened.
         */
        private String dbPath;

        /**
         * Passes a null CursorFactory, so queries return the platform's default cursor type.
         */
        private DbOpenHelper(Context context, String name, int version,
                             Executor executor) {
            super(context, name, null, version);
        }

        /**
         * Synchronized so that two threads making the first call at the same time cannot build two
         * helpers. Only the first call's context, name and version take effect. For example, a
         * second call asking for another name or version still gets the helper built for the first
         * one.
         */
        public static synchronized DbOpenHelper getInstance(Context context,
                                                            String name, int version, Executor executor) {
            if (instance == null)
                instance = new DbOpenHelper(context, name, version, executor);
            return instance;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            this.dbPath = db.getPath();
        }

        /**
         * Called by SQLiteOpenHelper when the file has no schema yet. A fresh install therefore
         * goes straight to the current version with all eighteen tables, without passing through
         * onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            System.currentTimeMillis();
            // Wraps the eighteen table creations in one transaction, so they are committed
            // together.
            db.beginTransaction();
            // banner, cityareatable, collecttable, citylisttable and CardMgrTable are built with
            // plain CREATE TABLE, which raises an error if the table already exists; the other
            // thirteen tables use IF NOT EXISTS.
            createBannerTable(db);// 数据库表名必须不同
            createCityAreaTable(db);
            createCollectTable(db);
            createArticleHistoryTable(db);
            createCityListTable(db);
            createNewBannerTable(db);
            createVoucherQuickTable(db);
            createSupermarketCollectTable(db);
            createSupermarketTable(db);
            createOpenCardTable(db);
            createApplyCardRecordTable(db);
            createCardMgrTable(db);
            createHouseloanHistoryTable(db);
            createHouseQualifCityListTable(db);
            createHouseQualifLogicListTable(db);
            createDecorationBookTable(db);
            createDecorationSubCategoryTable(db);
            createDecorationRecordTable(db);
            // Only marks the transaction as successful; the commit itself happens in
            // endTransaction.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        /**
         * Brings an existing file from oldVersion to newVersion one step at a time: pass i applies
         * the change from version i to i+1. For example, old 5 and new 10 run cases 5, 6, 7, 8 and
         * 9 in that order, while old 2 runs case 2, which has no branch, and carries on. Steps
         * only add tables; no column is altered and no data is moved.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i) {
                    // Version 1 to 2 adds the article history and city list tables. citylisttable
                    // has no IF NOT EXISTS, so this step throws if that table is already present.
                    case 1:
                        createArticleHistoryTable(db);
                        createCityListTable(db);
                        break;
                    // Version 3 to 4 adds newbannertable; the step from 2 to 3 changes nothing.
                    case 3:
                        createNewBannerTable(db);
                        break;
                    // Versions 4 through 8 each add the tables of one or two DAOs. CardMgrTable in
                    // case 8 uses plain CREATE TABLE, unlike the others in this range.
                    case 4:
                        createVoucherQuickTable(db);
                        break;
                    case 5:
                        createSupermarketCollectTable(db);
                        createSupermarketTable(db);
                        break;
                    case 6:
                        createOpenCardTable(db);
                        break;
                    case 7:
                        createApplyCardRecordTable(db);
                        break;
                    case 8:
                        createCardMgrTable(db);
                        break;
                    case 9:
                        // These tables use CREATE TABLE IF NOT EXISTS, so a table that already
                        // exists is kept. An exception from any one of them is rethrown and fails
                        // the upgrade.
                        try {
                            createHouseloanHistoryTable(db);
                            createHouseQualifCityListTable(db);
                            createHouseQualifLogicListTable(db);
                            createDecorationBookTable(db);
                            createDecorationSubCategoryTable(db);
                            createDecorationRecordTable(db);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        break;
                    // Passes with no schema change, such as 2, or any value of 10 or above when
                    // newVersion is higher, land here and do nothing.
                    default:
                        break;
                }
            }
        }

    }

    private static void createBannerTable(SQLiteDatabase db) {
        db.execSQL(bannerSql());
    }

    /**
     * Column names come from each enum constant's name(). Renaming a constant therefore changes
     * the SQL for new databases only, while tables already on disk keep the old column name.
     * bannerimg defaults to NULL for rows inserted without it.
     */
    private static String bannerSql() {
        return "CREATE TABLE banner(_id INTEGER PRIMARY KEY,"
                + BannerColumns.BannerColumn.bannerurl.name() + " TEXT,"
                + BannerColumns.BannerColumn.bannerimg.name() + " BLOB DEFAULT NULL)";
    }

    private static void createCityAreaTable(SQLiteDatabase db) {
        db.execSQL(cityAreaSql());
    }

    /**
     * Latitude and longitude are declared TEXT, so comparing them in SQL compares strings, not
     * numbers.
     */
    private static String cityAreaSql() {
        return "CREATE TABLE cityareatable(_id INTEGER PRIMARY KEY,"
                + CityAreaDao.CityAreaColumn.areaid.name() + " TEXT,"
                + CityAreaDao.CityAreaColumn.name.name() + " TEXT,"
                + CityAreaDao.CityAreaColumn.parentid.name() + " TEXT,"
                + CityAreaDao.CityAreaColumn.adcode.name() + " TEXT,"
                + CityAreaDao.CityAreaColumn.lat.name() + " TEXT,"
                + CityAreaDao.CityAreaColumn.lng.name() + " TEXT)";
    }

    private static void createCollectTable(SQLiteDatabase db) {
        db.execSQL(collectSql());
    }

    private static String collectSql() {
        return "CREATE TABLE collecttable(_id INTEGER PRIMARY KEY,"
                + CollectDao.CollectColumn.storeid.name() + " TEXT,"
                + CollectDao.CollectColumn.name.name() + " TEXT,"
                + CollectDao.CollectColumn.logo.name() + " TEXT,"
                + CollectDao.CollectColumn.banklist.name() + " TEXT,"
                + CollectDao.CollectColumn.content.name() + " TEXT,"
                + CollectDao.CollectColumn.saletype.name() + " TEXT,"
                + CollectDao.CollectColumn.temp1.name() + " TEXT,"
                + CollectDao.CollectColumn.temp2.name() + " TEXT,"
                + CollectDao.CollectColumn.endTime.name() + " TEXT)";
    }

    private static void createArticleHistoryTable(SQLiteDatabase db) {
        db.execSQL(articleHistorySql());
    }

    private static String articleHistorySql() {
        // Written in lower case and with IF NOT EXISTS, so running it on a database that already
        // has the table, as case 1 of onUpgrade may, changes nothing. read and type are joined
        // without name(), so they rely on the enum's toString, which gives the constant name
        // unless that enum overrides it. read defaults to 0.
        return "create table if not exists articlehistorytable(_id integer primary key,"
                + ArticleHistoryColumns.ArticleHistoryColumn.articleid.name()
                + " text,"
                + ArticleHistoryColumns.ArticleHistoryColumn.read
                + " integer default 0,"
                + ArticleHistoryColumns.ArticleHistoryColumn.type
                + " integer" + ")";
    }

    private static void createCityListTable(SQLiteDatabase db) {
        db.execSQL(cityListSql());
    }

    private static String cityListSql() {
        return "CREATE TABLE citylisttable(_id INTEGER PRIMARY KEY,"
                + CityGpsDao.CityGpsColumn.areaid.name() + " TEXT,"
                + CityGpsDao.CityGpsColumn.name.name() + " TEXT,"
                + CityGpsDao.CityGpsColumn.gps.name() + " TEXT,"
                + CityGpsDao.CityGpsColumn.temp.name() + " TEXT)";
    }

    private static void createCardMgrTable(SQLiteDatabase db) {
        db.execSQL(cardMgrSql());
    }

    private static String cardMgrSql() {
        // All twenty-seven data columns are TEXT, including balances and dates. Ordering in SQL
        // therefore compares strings: '100' sorts before '9'.
        return "CREATE TABLE CardMgrTable(_id INTEGER PRIMARY KEY,"
                + CardDao.CardColumn.billid.name() + " TEXT,"
                + CardDao.CardColumn.availablebalance.name() + " TEXT,"
                + CardDao.CardColumn.balance.name() + " TEXT,"
                + CardDao.CardColumn.bankid.name() + " TEXT,"
                + CardDao.CardColumn.bankname.name() + " TEXT,"
                + CardDao.CardColumn.billdate.name() + " TEXT,"
                + CardDao.CardColumn.billdays.name() + " TEXT,"
                + CardDao.CardColumn.card4num.name() + " TEXT,"
                + CardDao.CardColumn.fromlastupdate.name() + " TEXT,"
                + CardDao.CardColumn.importtype.name() + " TEXT,"
                + CardDao.CardColumn.mailtype.name() + " TEXT,"
                + CardDao.CardColumn.paymentdate.name() + " TEXT,"
                + CardDao.CardColumn.paymentdays.name() + " TEXT,"
                + CardDao.CardColumn.principal.name() + " TEXT,"
                + CardDao.CardColumn.repayment.name() + " TEXT,"
                + CardDao.CardColumn.shouldpayment.name() + " TEXT,"
                + CardDao.CardColumn.unsettledbill.name() + " TEXT,"
                + CardDao.CardColumn.updateflag.name() + " TEXT,"
                + CardDao.CardColumn.supportebank.name() + " TEXT,"
                + CardDao.CardColumn.minshouldpayment.name() + " TEXT,"
                + CardDao.CardColumn.freedays.name() + " TEXT,"
                + CardDao.CardColumn.integration.name() + " TEXT,"
                + CardDao.CardColumn.realname.name() + " TEXT,"
                + CardDao.CardColumn.cash.name() + " TEXT,"
                + CardDao.CardColumn.temp1.name() + " TEXT,"
                + CardDao.CardColumn.temp2.name() + " TEXT,"
                + CardDao.CardColumn.temp3.name() + " TEXT)";
    }

    private static void createNewBannerTable(SQLiteDatabase db) {
        db.execSQL(newBannerSql());
    }

    /**
     * ver is the only INTEGER column; the rest are TEXT.
     */
    private static String newBannerSql() {
        // _id INTEGER PRIMARY KEY,ver INTEGER,type TEXT,src TEXT,target
        // TEXT,title TEXT,temp TEXT
        return "CREATE TABLE IF NOT EXISTS newbannertable(_id INTEGER PRIMARY KEY,"
                + LinkCacheDao.LinkCacheColumns.ver.name() + " INTEGER,"
                + LinkCacheDao.LinkCacheColumns.type.name() + " TEXT,"
                + LinkCacheDao.LinkCacheColumns.src.name() + " TEXT,"
                + LinkCacheDao.LinkCacheColumns.target.name() + " TEXT,"
                + LinkCacheDao.LinkCacheColumns.title.name() + " TEXT,"
                + LinkCacheDao.LinkCacheColumns.temp.name() + " TEXT"
                + ")";
    }

    private static void createVoucherQuickTable(SQLiteDatabase db) {
        db.execSQL(voucherQuickSql());
    }

    private static String voucherQuickSql() {
        // _id INTEGER PRIMARY KEY,type TEXT,imgurl TEXT,target TEXT,title
        // TEXT,subtitle TEXT,temp TEXT
        return "CREATE TABLE IF NOT EXISTS voucherquicktable(_id INTEGER PRIMARY KEY,"
                + VoucherQuickEnterDao.VoucherQuickColumn.type.name() + " TEXT,"
                + VoucherQuickEnterDao.VoucherQuickColumn.imgurl.name()
                + " TEXT,"
                + VoucherQuickEnterDao.VoucherQuickColumn.target.name()
                + " TEXT,"
                + VoucherQuickEnterDao.VoucherQuickColumn.title.name()
                + " TEXT,"
                + VoucherQuickEnterDao.VoucherQuickColumn.subtitle.name()
                + " TEXT,"
                + VoucherQuickEnterDao.VoucherQuickColumn.temp.name() + " TEXT"
                + ")";
    }

    private static void createSupermarketCollectTable(SQLiteDatabase db) {
        db.execSQL(supermarketCollectSql());
    }

    private static String supermarketCollectSql() {
        // The date columns are TEXT, so range queries compare strings and order correctly only if
        // every value uses the same fixed-width format.
        return "CREATE TABLE IF NOT EXISTS supermarketcollecttable(_id INTEGER PRIMARY KEY,"
                + SupermarketCollectDao.SupermarketCollectColumns.imageid.name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.supermarketid
                .name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.posterid.name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.imgurl.name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.startDate
                .name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.endDate.name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.createDate
                .name()
                + " TEXT,"
                + SupermarketCollectDao.SupermarketCollectColumns.temp.name()
                + " TEXT" + ")";
    }

    private static void createSupermarketTable(SQLiteDatabase db) {
        db.execSQL(supermarketSql());
    }

    private static String supermarketSql() {
        return "CREATE TABLE IF NOT EXISTS supermarkettable(_id INTEGER PRIMARY KEY,"
                + SupermarketDao.SupermarketColumn.supermarketid.name()
                + " TEXT,"
                + SupermarketDao.SupermarketColumn.supermarketName.name()
                + " TEXT,"
                + SupermarketDao.SupermarketColumn.supermarketLogo.name()
                + " TEXT,"
                + SupermarketDao.SupermarketColumn.temp.name() + " TEXT" + ")";
    }

    private static void createOpenCardTable(SQLiteDatabase db) {
        db.execSQL(openCardSql());
    }

    private static void createApplyCardRecordTable(SQLiteDatabase db) {
        db.execSQL(applyCardRecordSql());
    }

    private static String openCardSql() {
        return "CREATE TABLE IF NOT EXISTS opencardtable(_id INTEGER PRIMARY KEY,"
                + OpenCardDao.OpenCardColumns.cardid.name() + " TEXT,"
                + OpenCardDao.OpenCardColumns.bankid.name() + " TEXT,"
                + OpenCardDao.OpenCardColumns.cardtitle.name() + " TEXT,"
                + OpenCardDao.OpenCardColumns.cardpic.name() + " TEXT,"
                + OpenCardDao.OpenCardColumns.savetype.name() + " TEXT,"
                + OpenCardDao.OpenCardColumns.temp.name() + " TEXT" + ")";
    }

    /**
     * ccardimgsrc is the only BLOB column and temp1 the only INTEGER column; all the others are
     * TEXT.
     */
    private static String applyCardRecordSql() {
        return "CREATE TABLE IF NOT EXISTS applycardrecordtable(_id INTEGER PRIMARY KEY,"
                + ApplyRecordDao.ApplyCardRecordColumn.brithday.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cardid.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cactivebankpoit.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cactivebankpoitphone.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cactivemethod.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.capplydate.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.ccardgain.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.ccardimgurl.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.ccardimgsrc.name() + " BLOB,"
                + ApplyRecordDao.ApplyCardRecordColumn.ccardname.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cgift.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.ibankid.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cidcard.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cname.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cphone.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.cresults.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.ctag.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.iactivetype.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.iapplyid.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.icreditid.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.imaterialid.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.iparamtype.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.istatus.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.netqureyurl.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.applytype.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.appointmentphone.name() + " TEXT,"
                + ApplyRecordDao.ApplyCardRecordColumn.temp1.name() + " INTEGER,"
                + ApplyRecordDao.ApplyCardRecordColumn.temp2.name() + " TEXT" + ")";
    }

    private static void createHouseloanHistoryTable(SQLiteDatabase db) {
        db.execSQL(houseloanHistorySql());
    }

    private static String houseloanHistorySql() {
        // LONG is not one of SQLite's own type names. By SQLite's affinity rules it contains none
        // of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so createtime gets NUMERIC affinity,
        // and whole-number times are stored as integers.
        return "CREATE TABLE IF NOT EXISTS HouseloanHistory(_id INTEGER PRIMARY KEY,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.createtime.name() + " LONG,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.sdvalue.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.gjjvalue.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.loanyear.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.debxpay.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.debjpay.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.debjpaydesc.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.debxtotalIntst.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.debjtotalIntst.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.exparam01.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.exparam02.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.exparam03.name() + " TEXT,"
                + HouseLoanHistoryDao.HouseLoanHistoryColumns.exparam04.name() + " TEXT" + ")";
    }

    private static void createHouseQualifCityListTable(SQLiteDatabase db) {
        db.execSQL(houseQualifCityListSql());
    }

    private static String houseQualifCityListSql() {
        // Read and written by HouseQualifCityDao; its column names must stay equal to the constant
        // names in CityListColumn.
        return "CREATE TABLE IF NOT EXISTS housequalificationcitylisttable(_id INTEGER PRIMARY KEY,"
                + HouseQualifCityDao.CityListColumn.city.name() + " TEXT,"
                + HouseQualifCityDao.CityListColumn.newpolicyurl.name() + " TEXT,"
                + HouseQualifCityDao.CityListColumn.nativepolicy.name() + " TEXT,"
                + HouseQualifCityDao.CityListColumn.notnativepolicy.name() + " TEXT,"
                + HouseQualifCityDao.CityListColumn.temp.name() + " TEXT)";
    }

    private static void createHouseQualifLogicListTable(SQLiteDatabase db) {
        db.execSQL(houseQualifLogicListSql());
    }

    private static String houseQualifLogicListSql() {
        // The last column takes its name from CityGpsDao.CityGpsColumn.temp, not from
        // HouseQualifPathDao's enum, so renaming that constant also renames this column for new
        // databases.
        return "CREATE TABLE IF NOT EXISTS housequalificationlogiclisttable(_id INTEGER PRIMARY KEY,"
                + HouseQualifPathDao.HouseQualifPathColumns.choosePath.name() + " TEXT,"
                + HouseQualifPathDao.HouseQualifPathColumns.isOver.name() + " TEXT,"
                + HouseQualifPathDao.HouseQualifPathColumns.nextTitles.name() + " TEXT,"
                + HouseQualifPathDao.HouseQualifPathColumns.conclusion.name() + " TEXT,"
                + HouseQualifPathDao.HouseQualifPathColumns.Note.name() + " TEXT,"
                + HouseQualifPathDao.HouseQualifPathColumns.housesNumber.name() + " TEXT,"
                + CityGpsDao.CityGpsColumn.temp.name() + " TEXT)";
    }

    private static void createDecorationBookTable(SQLiteDatabase db) {
        db.execSQL(decorationBookSql());
    }

    private static String decorationBookSql() {
        // budget is FLOAT, which SQLite gives REAL affinity; bookId and updateTime use LONG, which
        // gets NUMERIC affinity as explained for HouseloanHistory.
        return "CREATE TABLE IF NOT EXISTS DecorationBook(_id INT PRIMARY KEY,"
                + DecorationDao.BookColumn.bookId.name() + " LONG,"
                + DecorationDao.BookColumn.bookName.name() + " TEXT,"
                + DecorationDao.BookColumn.bookColor.name() + " TEXT,"
                + DecorationDao.BookColumn.updateTime.name() + " LONG,"
                + DecorationDao.BookColumn.budget.name() + " FLOAT,"
                + DecorationDao.BookColumn.isDelete.name() + " INT,"
                + DecorationDao.BookColumn.exparam01.name() + " TEXT,"
                + DecorationDao.BookColumn.exparam02.name() + " TEXT)";
    }

    private static void createDecorationSubCategoryTable(SQLiteDatabase db) {
        db.execSQL(decorationSubCategorySql());
    }

    private static String decorationSubCategorySql() {
        // categoryId is declared INTEGER and subCategoryId LONG; both store whole numbers as
        // integers under SQLite's affinity rules.
        return "CREATE TABLE IF NOT EXISTS DecorationSubCategory("
                + "_id INTEGER PRIMARY KEY,"
                + DecorationDao.SubCategoryColumn.subCategoryId.name() + " LONG,"
                + DecorationDao.SubCategoryColumn.categoryId.name() + " INTEGER,"
                + DecorationDao.SubCategoryColumn.subCategoryName.name() + " TEXT,"
                + DecorationDao.SubCategoryColumn.updateTime.name() + " LONG,"
                + DecorationDao.SubCategoryColumn.isDelete.name() + " INT,"
                + DecorationDao.SubCategoryColumn.exparam01.name() + " TEXT,"
                + DecorationDao.SubCategoryColumn.exparam02.name() + " TEXT)";
    }

    private static void createDecorationRecordTable(SQLiteDatabase db) {
        db.execSQL(decorationRecordSql());
    }

    private static String decorationRecordSql() {
        // No FOREIGN KEY constraint is declared, so SQLite does not check bookId, categoryId and
        // subCategoryId against any other table. expenditure has REAL affinity.
        return "CREATE TABLE IF NOT EXISTS DecorationRecord("
                + "_id INTEGER PRIMARY KEY,"
                + DecorationDao.RecordColumn.recordId.name() + " LONG,"
                + DecorationDao.RecordColumn.bookId.name() + " INTEGER,"
                + DecorationDao.RecordColumn.categoryId.name() + " INTEGER,"
                + DecorationDao.RecordColumn.subCategoryId.name() + " INTEGER,"
                + DecorationDao.RecordColumn.updateTime.name() + " LONG,"
                + DecorationDao.RecordColumn.expenditure.name() + " FLOAT,"
                + DecorationDao.RecordColumn.remark.name() + " TEXT,"
                + DecorationDao.RecordColumn.isDelete.name() + " INT,"
                + DecorationDao.RecordColumn.exparam01.name() + " TEXT,"
                + DecorationDao.RecordColumn.exparam02.name() + " TEXT,"
                + DecorationDao.RecordColumn.exparam03.name() + " TEXT,"
                + DecorationDao.RecordColumn.exparam04.name() + " TEXT)";
    }
}
