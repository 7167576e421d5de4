/*
 * Runs a subclass's doInTransaction inside one SQLite transaction and commits only when it returns
 * true. Otherwise, or if it throws, endTransaction rolls the transaction back.
 */
package com.ralbemex.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class TransactionRunner {
    public void runInTransaction(SQLiteDatabase db){
        db.beginTransaction();
        try{
            if (doInTransaction(db)){
                db.setTransactionSuccessful();
            }
        }finally {
            db.endTransaction();
        }
    }

    protected abstract boolean doInTransaction(SQLiteDatabase db);
}
