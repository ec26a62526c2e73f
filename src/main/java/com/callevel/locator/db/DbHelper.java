/*
 * Opens the app's SQLite database and builds its schema from DBScript when the file is first
 * created.
 */
package com.callevel.locator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private Context mContext;

    /**
     * SQLiteOpenHelper compares this version with the stored one to choose between onCreate and
     * onUpgrade.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * 使用默认数据库名 gaowei.db 和版本号 1
     */
    public DbHelper(Context context) {
        super(context, "gaowei.db", null, 1);
        mContext = context;
    }

    /**
     * Runs only for a fresh database file, inside the transaction SQLiteOpenHelper opens, so a
     * failed statement leaves no partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBScript.CREATE_TABLE_C_User);
        db.execSQL(DBScript.CREATE_TABLE_C_DEVICE);
        db.execSQL(DBScript.CREATE_TABLE_C_WEILAN);
        db.execSQL(DBScript.CREATE_TABLE_C_CLOCK);
        db.execSQL(DBScript.CREATE_TABLE_C_CONTACT);
        db.execSQL(DBScript.CREATE_TABLE_C_PUSH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
