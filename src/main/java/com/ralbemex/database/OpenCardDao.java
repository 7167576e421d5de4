/*
 * Keeps a small list of card records in opencardtable, each tagged with a save type string. insert
 * skips card ids already present, adds the row, and then calls bannerSql. bannerSql trims rows of
 * save type "1" to the six with the highest _id by collecting the rest and passing them to
 * deleteByIds. queryBySaveType serves both this trim and readers, and returns cards newest first.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenCardDao extends DatabaseBase{

	private static OpenCardDao instance;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected OpenCardDao(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance, executor and helper.
	 */
	public static synchronized OpenCardDao getInstance(Context context){
		if (instance == null){
			ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
			Context appContext = context.getApplicationContext();
			SQLiteOpenHelper dbOpenHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db", 10, executor);
			instance = new OpenCardDao(appContext, executor, dbOpenHelper);
		}
		return instance;
	}


	/*
	保存
	 */
	public int insert(OpenCardDetailData cardData,String type){
		if (cardData == null)
			return -1;
		if (exists(cardData)){
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(OpenCardDao.OpenCardColumns.cardid.name(), cardData.getIcardid());
		cv.put(OpenCardDao.OpenCardColumns.bankid.name(), cardData.getBankId());
		cv.put(OpenCardDao.OpenCardColumns.cardtitle.name(), cardData.getCcardname());
		cv.put(OpenCardDao.OpenCardColumns.cardpic.name(), cardData.getCcardimg());
		cv.put(OpenCardDao.OpenCardColumns.savetype.name(), type);
		int result = (int) db.insertOrThrow("opencardtable", null, cv);
		bannerSql();
		return result;
	}

	/*
	根据卡片id删除
	 */
	public synchronized void deleteByIds(List<OpenCardDetailData> list){
		// Does nothing for an empty list. For three cards the SQL becomes "... cardid in ( ?,?,?
		// )" with the three card ids bound in order, so ids are not spliced into the text.
		if (Utility.isNonEmpty(list)){
			StringBuilder builder = new StringBuilder();
			String[] args = new String[list.size()];
			int index = 0;
			for (OpenCardDetailData cardData : list){
				builder.append("?,");
				args[index++] = cardData.getIcardid();
			}
			// Drops the trailing comma left by the loop.
			String ids = builder.toString().substring(0,builder.toString().length()-1);
			ids = "( " + ids + " )";
			SQLiteDatabase db = helper.getReadableDatabase();
			final String DELSQL = "delete from opencardtable where " + OpenCardColumns.cardid.name() + " in "
			+ ids ;
			db.execSQL(DELSQL, args);
		}

	}

	/*
    是否存在
     */
	public boolean exists(OpenCardDetailData cardData){
		SQLiteDatabase db = helper.getReadableDatabase();
		String selection = OpenCardDao.OpenCardColumns.cardid.name() + " = ? ";
		String selectionArgs[] = {cardData.getIcardid()};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query("opencardtable", null, selection, selectionArgs, groupBy, having, orderBy);
		if (cursor != null){
			try {
				if (cursor.moveToFirst()){
					return true;
				}
			} finally {
				cursor.close();
			}

		}
		return false;
	}

	/*
	根据类型查询
	 */
	public ArrayList<OpenCardDetailData> queryBySaveType(String type){
		ArrayList<OpenCardDetailData> list = new ArrayList<OpenCardDetailData>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] columns = new String[]{OpenCardDao.OpenCardColumns._id.name(),
				OpenCardDao.OpenCardColumns.cardid.name(),
				OpenCardDao.OpenCardColumns.bankid.name(),
				OpenCardColumns.cardtitle.name(),
				OpenCardDao.OpenCardColumns.cardpic.name()};
		String selection = OpenCardColumns.savetype.name() + " = ? ";
		String selectionArgs[] = {type};
		String groupBy = null;
		String having = null;
		String orderBy = OpenCardColumns._id.name() + " desc ";
		Cursor cursor = db.query("opencardtable", columns, selection, selectionArgs, groupBy, having, orderBy);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						OpenCardDetailData vo = new OpenCardDetailData();
						vo.setIcardid(cursor.getString(cursor.getColumnIndex(OpenCardDao.OpenCardColumns.cardid.name())));
						vo.setBankId(cursor.getString(cursor.getColumnIndex(OpenCardDao.OpenCardColumns.bankid.name())));
						vo.setCcardname(cursor.getString(cursor.getColumnIndex(OpenCardColumns.cardtitle.name())));
						vo.setCcardimg(cursor.getString(cursor.getColumnIndex(OpenCardColumns.cardpic.name())));
						list.add(vo);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}
	/*
	如果超过6个 。只保留6个
	 */
	public void bannerSql(){
		List<OpenCardDetailData> dataList = queryBySaveType("1");
		List<OpenCardDetailData> delDataList = new ArrayList<OpenCardDetailData>();
		for (int i=0;i<dataList.size();i++){
			int six = 5;
			if (i > six){
				delDataList.add(dataList.get(i));
			}
		}
		deleteByIds(delDataList);
	}

	public enum OpenCardColumns{
		_id,
		cardid,
		bankid,
		cardtitle,
		cardpic,
		savetype,
		temp;
	}
}
