/*
 * Writes and deletes rows in the event table through a DbHelper. Both dbHelper and tableName are
 * public fields that the constructor leaves unset, so a caller must assign them before insert or
 * deleteByIds. A null dbHelper throws NullPointerException. insert stores the content under one
 * column and returns the row id from SQLiteDatabase.insert, which is -1 on failure. deleteByIds
 * removes the rows whose ids match the given records in one call and returns how many were
 * deleted.
 */
package com.tornerel.tax.task.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.task.TaskExecutor;

import java.util.List;

public class RecordDao {

    public DbHelper dbHelper;
    public String tableName;

    public RecordDao() {
        CipherUtil.mix(new byte[]{}, new byte[]{});
    }

    public long insert(String content) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-60, 68}), content);
        return db.insert(tableName, null, cv);
    }

    public int deleteByIds(List<TaskExecutor.Record> records) {
        int size = records.size();
        // An empty list returns 0 without opening the database; a null list throws
        // NullPointerException.
        if (size == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One entry for the first record, then one more for each further record
        StringBuilder parts = new StringBuilder(size * 2 - 1);
        parts.append(CipherUtil.StringDecryptor.decrypt(new byte[]{-8}, new byte[]{}));
        // Adds one further piece for each record after the first, so three records give three
        // pieces to match the three arguments built below.
        for (int i = 1; i < size; i++) {
            parts.append(CipherUtil.StringDecryptor.decrypt(new byte[]{81, 122}, new byte[]{}));
        }
        String where = CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{39, 51}) + parts.toString() +
                CipherUtil.StringDecryptor.decrypt(new byte[]{-53}, new byte[]{-30, 74});
        String[] args = new String[size];
        for (int i = 0; i < size; i++) {
            // Ids are bound in list order as strings; a duplicate id matches the same row, so the
            // returned count can be lower than size.
            args[i] = String.valueOf(records.get(i).rowId);
        }
        return db.delete(tableName, where, args);
    }
}
