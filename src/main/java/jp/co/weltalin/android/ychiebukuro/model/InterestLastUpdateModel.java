/*
 * Stores one text value, question_last_update, for each interest in the INTEREST_LAST_UPDATE
 * table, keyed by _id equal to the interest id. The save method reads first to choose between
 * insert and replace. Both report failure as -1.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import jp.co.weltalin.android.ychiebukuro.storage.ChiebukuroDbHelper;

public class InterestLastUpdateModel {
    private final SQLiteDatabase database;

    public InterestLastUpdateModel() {
        database = ChiebukuroDbHelper.getInstance().getWritableDatabase();
    }

    public String getQuestionLastUpdate(long interestId) {
        String[] selectionArgs = new String[]{String.valueOf(interestId)};

        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM INTEREST_LAST_UPDATE WHERE _id = ?;", selectionArgs);
        String result = null;

        if (cursor != null) {
            // Returns null when the interest has no row, which saveQuestionLastUpdate uses to tell
            // a new interest from an existing one.
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("question_last_update"));
            }
            cursor.close();
        }

        return result;
    }

    public boolean saveQuestionLastUpdate(long interestId, String questionLastUpdate) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, interestId);
        values.put("question_last_update", questionLastUpdate);

        long n;
        if (getQuestionLastUpdate(interestId) == null) {
            n = database.insert("INTEREST_LAST_UPDATE", null, values);
        } else {
            // replace deletes any row with the same _id and inserts the new values.
            n = database.replace("INTEREST_LAST_UPDATE", null, values);
        }

        // Both insert and replace return the new row id, or -1 on failure.
        return n != -1;
    }
}
