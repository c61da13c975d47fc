/*
 * Keeps reply drafts in the DRAFT_REPLY table, with at most one row per answer id. After each
 * successful change it publishes the full list, newest first, through draftsSubject. Saving
 * inserts or updates by aid and stamps the row with the current time. After an insert, rows older
 * than the tenth newest are removed. The constructor reads the existing drafts, so the subject
 * holds a list from the start.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.DraftReply;
import jp.co.weltalin.android.ychiebukuro.storage.ChiebukuroDbHelper;

public class DraftReplyRepository {
    private final SQLiteDatabase database;
    private final BehaviorSubject<List<DraftReply>> draftsSubject;

    public DraftReplyRepository() {
        database = ChiebukuroDbHelper.getInstance().getWritableDatabase();
        draftsSubject = BehaviorSubject.createDefault(loadDrafts());
    }

    /**
     * Reads every draft, ordered by created descending. Each change uses this to rebuild the full
     * list rather than patching it.
     */
    private List<DraftReply> loadDrafts() {
        List<DraftReply> result = new ArrayList<>();
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM DRAFT_REPLY ORDER BY created DESC;", null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(toDraft(cursor));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Upsert reply draft
     *
     * @param qid q id
     * @param aid a id
     * @param content text
     * @return true if success, false if failed
     */
    public boolean saveDraft(long qid, long aid, String content) {
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("aid", aid);
        values.put("content", content);
        // The timestamp is written on both insert and update, so editing a draft moves it to the
        // front of the list.
        values.put("created", System.currentTimeMillis());

        long id;

        DraftReply current = findDraftByAnswerId(aid);
        if (current == null) {
            id = database.insert("DRAFT_REPLY", null, values);
            // SQLiteDatabase.insert returns -1 on failure.
            boolean isSuccess = id != -1;

            // trimOldDrafts returns true only after it has already published a fresh list. In that
            // case the emission here is skipped so subscribers get one update, not two.
            if (isSuccess && !trimOldDrafts()) {
                draftsSubject.onNext(loadDrafts());
            }

            return isSuccess;
        } else {
            id = database.update("DRAFT_REPLY", values, "aid = ?", new String[]{String.valueOf(aid)});
            // Counts as success only when exactly one row with this aid was changed.
            boolean isSuccess = id == 1;
            if (isSuccess) {
                draftsSubject.onNext(loadDrafts());
            }
            return isSuccess;
        }
    }

    public DraftReply findDraftByAnswerId(long aid) {
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM DRAFT_REPLY WHERE aid = ?;", new String[]{String.valueOf(aid)});

        DraftReply result = null;
        if (cursor != null) {
            // Only the first matching row is read. null means there is no draft for this aid.
            if (cursor.moveToNext()) {
                result = toDraft(cursor);
            }
            cursor.close();
        }

        return result;
    }

    public boolean deleteDraft(long aid) {
        int n = database.delete("DRAFT_REPLY", "aid = ?", new String[]{String.valueOf(aid)});

        // Success only when exactly one row was deleted. When nothing matched, no list is emitted.
        boolean result = n == 1;
        if (result) {
            draftsSubject.onNext(loadDrafts());
        }

        return result;
    }

    private boolean trimOldDrafts() {
        List<DraftReply> drafts = loadDrafts();

        // Drafts are newest first, so index 9 is the tenth newest. Rows created before it are
        // deleted. For example, with 11 drafts only the oldest goes, and a row sharing the tenth's
        // timestamp is kept.
        if (drafts.size() > 10) {
            DraftReply trimmedEntry = drafts.get(9);

            boolean result = database.delete("DRAFT_REPLY", "created < ?", new String[]{String.valueOf(trimmedEntry.getCreated())}) > 0;
            if (result) {
                draftsSubject.onNext(loadDrafts());
            }
            return result;
        }

        return false;
    }

    /**
     * Columns are looked up by name, so it works with the SELECT * queries above whatever the
     * column order.
     */
    private static DraftReply toDraft(Cursor cursor) {
        return new DraftReply(
                cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
                cursor.getLong(cursor.getColumnIndex("qid")),
                cursor.getLong(cursor.getColumnIndex("aid")),
                cursor.getString(cursor.getColumnIndex("content")),
                cursor.getLong(cursor.getColumnIndex("created"))
        );
    }
}
