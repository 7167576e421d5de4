/*
 * Saves and looks up ChoosePathDataBean records in housequalificationlogiclisttable, keyed by
 * their choosePath string. insert calls exists first, so a second record for the same path is
 * refused rather than added. findByChoosePath rebuilds a bean from the first matching row, and
 * bannerSql empties the table. Boolean and integer fields are stored as text and converted back on
 * read. All data methods are synchronized on the one shared instance.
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

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data access for housequalificationlogiclisttable in "Ralbemex.db". Rows are looked up by
 * choosePath, and insert keeps at most one row per path.
 */
public class HouseQualifPathDao extends DatabaseBase{
	private static HouseQualifPathDao instance;

	protected HouseQualifPathDao(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}

	/**
	 * The first call builds a single-thread executor and the shared helper for "Ralbemex.db" at
	 * version 10. The application context is kept so the singleton does not hold on to an
	 * Activity.
	 */
	public static HouseQualifPathDao getInstance(Context context){
		Utility.ignoreResult("HouseQualificationLogicListControler", "getInstance");
		if (instance == null){
			ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
			Context appContext = context.getApplicationContext();
			SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
			instance = new HouseQualifPathDao(appContext, executor, dbOpenHelper);
		}
		return instance;
	}

	/**
	 * Returns the new row id, or -1 when data is null or a row with the same choosePath already
	 * exists. In that case the stored row is left unchanged.
	 */
	public synchronized int insert(final HouseQualifData.ChoosePathDataBean data){
		if (data == null)
			return -1;
		if (exists(data)){
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(HouseQualifPathColumns.choosePath.name(), data.getChoosePath());
		// isOver is stored as the text "true" or "false", and findByChoosePath relies on that
		// form.
		cv.put(HouseQualifPathColumns.isOver.name(), data.isOver() + "");
		cv.put(HouseQualifPathColumns.nextTitles.name(), data.getNextIitle());
		cv.put(HouseQualifPathColumns.conclusion.name(), data.getConclusion());
		cv.put(HouseQualifPathColumns.Note.name(), data.getNote());
		cv.put(HouseQualifPathColumns.housesNumber.name(), data.getHousesNumber());
		cv.put(HouseQualifPathColumns.temp.name(), data.getTemp());
		return (int) db.insertOrThrow("housequalificationlogiclisttable", null, cv);
	}

	/**
	 * True when at least one row has this choosePath. A null or empty path is looked up as "", so
	 * it only matches rows whose stored path is the empty string.
	 */
	public synchronized boolean exists(final HouseQualifData.ChoosePathDataBean data){
		SQLiteDatabase db = helper.getWritableDatabase();
		String selection = HouseQualifPathColumns.choosePath.name() + "=?";
		Cursor c = db.query("housequalificationlogiclisttable",
		                    null,
		                    selection,
				new String[]{TextUtils.isEmpty(data.getChoosePath()) ? "" : data.getChoosePath()},
		                    null, null, null);
		boolean exist = (c != null && c.getCount() > 0);
		if (c != null)
			c.close();
		return exist;
	}



	/**
	 * Returns null when no row matches. With several matches, only the first row the cursor yields
	 * is used.
	 */
	public synchronized HouseQualifData.ChoosePathDataBean findByChoosePath(String choosePath){
		HouseQualifData.ChoosePathDataBean houseQualifData = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		String selection = HouseQualifPathColumns.choosePath.name() + "=?";
		Cursor c = db.query("housequalificationlogiclisttable",
				null,
				selection,
				new String[]{choosePath}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				houseQualifData = new HouseQualifData.ChoosePathDataBean();
				houseQualifData.setChoosePath(c.getString(c.getColumnIndex(HouseQualifPathColumns.choosePath.name())));
				// Any stored text other than exactly "false" reads back as true, so both "true"
				// and unexpected text give isOver true.
				houseQualifData.setOver(!c.getString(c.getColumnIndex(HouseQualifPathColumns.isOver.name())).equals("false"));
				houseQualifData.setNextTitle(c.getString(c.getColumnIndex(HouseQualifPathColumns.nextTitles.name())));
				houseQualifData.setConclusion(c.getString(c.getColumnIndex(HouseQualifPathColumns.conclusion.name())));
				houseQualifData.setNote(c.getString(c.getColumnIndex(HouseQualifPathColumns.Note.name())));
				// housesNumber comes back as a string and is parsed, so a stored value that is not
				// an integer makes Integer.parseInt throw NumberFormatException.
				houseQualifData.setHousesNumber(Integer.parseInt(c.getString(c.getColumnIndex(HouseQualifPathColumns.housesNumber.name()))));
				houseQualifData.setTemp(c.getString(c.getColumnIndex(HouseQualifPathColumns.temp.name())));
			}
			c.close();
		}
		return houseQualifData;
	}


	/**
	 * Removes every row in the table, so findByChoosePath returns null for any path until paths
	 * are inserted again.
	 */
	public synchronized void bannerSql(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM housequalificationlogiclisttable");
	}
	public enum HouseQualifPathColumns{
		_id,
		choosePath,//选择路径（id）
		nextTitles,//下一步标题
		isOver,//是否最后一步
		conclusion,//路径结论
		Note,//路径注解
		housesNumber,//房产套数
		temp;
	}
}
