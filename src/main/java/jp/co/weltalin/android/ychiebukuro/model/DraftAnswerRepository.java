/*
 * Stores answer drafts in the DRAFT_ANSWER SQLite table, at most one per question id, and
 * publishes the full list through a BehaviorSubject. Each successful write re-reads the table
 * newest first and emits that list, so observers see the table as stored. Inserting a new draft
 * triggers a trim that keeps only the newest ten by creation time.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.DraftAnswer;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindAnswerDraftService;
import jp.co.weltalin.android.ychiebukuro.storage.ChiebukuroDbHelper;

public class DraftAnswerRepository {
    /**
     * Holds the latest list read from the table; seeded in the constructor so subscribers get a
     * value at once.
     */
    private final BehaviorSubject<List<DraftAnswer>> draftsRelay;
    private final SQLiteDatabase database;

    public DraftAnswerRepository() {
        database = ChiebukuroDbHelper.getInstance().getWritableDatabase();
        draftsRelay = BehaviorSubject.createDefault(loadDrafts());
    }

    private boolean trimOldDrafts() {
        List<DraftAnswer> drafts = loadDrafts();

        final int LIMIT = 10;

        // Example: with 11 drafts, index 9 is the tenth newest, and every row older than its
        // timestamp is deleted, leaving ten rows, or more if timestamps tie.
        if (drafts.size() > LIMIT) {
            final DraftAnswer EIGHTH_IDX_ITEM = drafts.get(LIMIT - 1);
            long edgeTimestamp = EIGHTH_IDX_ITEM.getCreated();
            boolean result = database.delete("DRAFT_ANSWER",
                    "created < ?", new String[] { String.valueOf(edgeTimestamp) }) > 0;

            // Emits only when rows were actually deleted.
            if (result) {
                draftsRelay.onNext(loadDrafts());
            }

            return result;
        }
        return false;
    }

    public boolean saveDraft(long qid, String content) {
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("content", content);
        // An update also resets created, so an edited draft moves to the front of the list and is
        // the last to be trimmed.
        values.put("created", System.currentTimeMillis());

        boolean result = false;

        // One row per question: an existing draft is updated in place, otherwise a new row is
        // inserted.
        DraftAnswer draft = findDraft(qid);
        if (draft == null) {
            result = database.insert("DRAFT_ANSWER", null, values) != -1;
            if (result) {
                if (!trimOldDrafts()) { // trimしてたらtrim時にloadDraftsをコールしてるのでコールしない
                    draftsRelay.onNext(loadDrafts());
                }
            }
        } else {
            int ret = database.update("DRAFT_ANSWER", values, "qid = ?", new String[] { String.valueOf(qid) });
            // Success means exactly one row changed.
            result = ret == 1;
            if (result) {
                draftsRelay.onNext(loadDrafts());
            }
        }

        return result;
    }

    public Observable<List<DraftAnswer>> observeDrafts() {
        return draftsRelay.hide();
    }

    /**
     * DBからCursorを経由して回答ドラフトを新しい順に取得するメソッド
     *
     * @return 回答ドラフトのリスト
     */
    public List<DraftAnswer> loadDrafts() {
        List<DraftAnswer> drafts = new ArrayList<>();

        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM DRAFT_ANSWER ORDER BY created DESC;", null);

        // An empty table gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                drafts.add(readDraft(cursor));
            }

            cursor.close();
        }

        return drafts;
    }

    @Nullable
    public DraftAnswer findDraft(long qid) {
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM DRAFT_ANSWER WHERE qid = ?;",
                new String[] { String.valueOf(qid) });

        DraftAnswer draft = null;

        if (cursor != null) {
            // Only the first matching row is read; the result stays null when the question has no
            // draft.
            if (cursor.moveToNext()) {
                draft = readDraft(cursor);
            }

            cursor.close();
        }

        return draft;
    }

    public boolean deleteDraft(long qid) {
        boolean result = database.delete("DRAFT_ANSWER",
                "qid = ?", new String[] { String.valueOf(qid) }) == 1;

        if (result) {
            draftsRelay.onNext(loadDrafts());
        }

        return result;
    }


    public boolean deleteAllDrafts() {
        // False on an empty table, in which case no list is emitted.
        boolean result = database.delete("DRAFT_ANSWER", null, null) > 0;

        if (result) {
            draftsRelay.onNext(loadDrafts());
        }

        return result;
    }

    private static DraftAnswer readDraft(Cursor cursor) {
        // Columns are looked up by name, so their order in the table does not matter.
        long draftId = cursor.getLong(cursor.getColumnIndex("_id"));
        long qid = cursor.getLong(cursor.getColumnIndex("qid"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        long created = cursor.getLong(cursor.getColumnIndex("created"));
        return new DraftAnswer(draftId, qid, content, created);
    }

    public void startDraftReminder(Context context, DraftAnswer draft) {
        NotificationRemindAnswerDraftService.cancelReminder(context, draft);
    }

}
