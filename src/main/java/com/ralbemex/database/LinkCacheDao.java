/*
 * Provides a lazily created singleton bound to "Ralbemex.db" at version 10, together with the
 * LinkCacheColumns names for its table. It declares no query or write methods itself.
 */
package com.ralbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LinkCacheDao extends DatabaseBase{
	private static LinkCacheDao instance;
	protected LinkCacheDao(Context context, Executor executor, SQLiteOpenHelper helper) {
		super(context, executor, helper);
	}

	/**
	 * Built the same way as the other DAOs: application context, "Ralbemex.db", version 10.
	 */
	public static LinkCacheDao getInstance(Context context){
		if (instance == null) {
			ExecutorService executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
			Context appContext = context.getApplicationContext();
			SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(appContext, "Ralbemex.db",
			                                                      10,executor);
			instance = new LinkCacheDao(appContext, executor, openHelper);
		}
		return instance;
	}

	/**
	 * Constant names are meant to serve as column names, as the other DAOs' column enums do.
	 */
	public enum LinkCacheColumns{
		_id,
		ver,
		type,
		src,
		target,
		title,
		temp;
	}
}
