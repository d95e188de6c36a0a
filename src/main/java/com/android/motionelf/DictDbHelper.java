/*
 * Creates a dict table with an autoincrement _id and untyped key and value columns when the
 * database file is first made; onUpgrade does nothing, so raising the version keeps the existing
 * table.
 */
package com.android.motionelf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DictDbHelper extends SQLiteOpenHelper
{
        String createTableSql = "create table dict(_id integer primary key autoincrement ,key ," +
			"value )";
        public DictDbHelper(Context context, String name, int version)
        {
                super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
                db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
}
