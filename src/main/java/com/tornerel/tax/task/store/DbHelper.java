/*
 * SQLiteOpenHelper for a single-table database at schema version 1. The table name comes from
 * getTableName. onCreate builds its SQL by joining strings from CipherUtil around that name and
 * runs only when the database file does not yet exist. onUpgrade is empty, so raising the version
 * given to super would leave the existing table as it is.
 */
package com.tornerel.tax.task.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.CipherUtil;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name) {
        // A null factory means the default cursor factory is used.
        super(context, name, null, 1);
    }

    /**
     * Fixed file name that a caller can pass as the name argument to the constructor.
     */
    public static String defaultName() {
        return "tornerel_tax_events.db";
    }

    public static String getTableName() {
        return CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + getTableName() + CipherUtil.StringDecryptor.decrypt(new byte[]{-58, 47}, new byte[]{-26, 7}) +
                CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-48, 109}) +
                CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, 98});
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
