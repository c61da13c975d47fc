/*
 * Keeps a search history in one SQLite table, whose name each subclass supplies, and publishes the
 * newest entries as a list through an Rx subject. Every write (addHistory, delete, clearAll)
 * changes the table and then calls refreshHistory. refreshHistory loads all categories, reads the
 * ten most recent rows, fills in category names and emits the result. A row is keyed by its query
 * text together with its category id, so the same text under two categories is stored twice.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.storage.ChiebukuroDbHelper;

public abstract class HistoryModel {

    /**
     * A BehaviorSubject replays the last emitted list to each new subscriber; it starts with no
     * value, so nothing arrives until the first refreshHistory completes.
     */
    private final BehaviorSubject<List<SearchHistoryBean>> historySubject;
    private ModelProvider modelManager;
    private SQLiteDatabase database;
    private final String tableName;

    public HistoryModel(ModelProvider modelManager, String tableName) {
        this.modelManager = modelManager;
        this.tableName = tableName;

        // The database handle comes from the shared helper singleton and is kept for the object's
        // lifetime; no method here closes it.
        database = ChiebukuroDbHelper.getInstance().getWritableDatabase();
        historySubject = BehaviorSubject.create();
    }

    public Observable<List<SearchHistoryBean>> observeHistory() {
        return historySubject.hide();
    }

    public void refreshHistory() {
        // Rows are read inside the category callback, so the emitted list is built only after
        // categories have loaded; if loading fails, the error is logged and nothing is emitted.
        modelManager.getCategoryModel().loadAllCategories().subscribe(categoryRepository -> {
            List<SearchHistoryBean> history = loadRecent();
            // Category id 0 skips the lookup and keeps the empty name set by readRow, as does an
            // id missing from the loaded categories.
            for (SearchHistoryBean item: history)
                if (item.getCategoryId() != 0) {
                    CategoryBean category = categoryRepository.get(item.getCategoryId());
                    if (category != null)
                        item.setCategoryName(category.getCategory());
                }

            historySubject.onNext(history);
        }, DebugLog::logThrowable);
    }

    public void addHistory(String queryText, long categoryId) {
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setQuery(queryText);
        bean.setCategoryId(categoryId);
        upsert(bean);
    }

    private List<SearchHistoryBean> loadRecent() {
        List<SearchHistoryBean> result = new ArrayList<>();

        // Newest first by update_date, capped at 10 rows; older rows stay in the table but are
        // never emitted.
        String sql = "SELECT * FROM " + tableName + " ORDER BY update_date DESC LIMIT 10;";
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(readRow(cursor));
            }
            cursor.close();
        }
        return result;
    }

    private boolean exists(SearchHistoryBean bean) {
        String sql = "SELECT * FROM " + tableName + " WHERE query = ? AND did = ?;";
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(sql, buildArgs(bean));

        // True when at least one row has the same query and category id.
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null)
            cursor.close();
        return found;
    }

    private boolean upsert(SearchHistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("query", bean.getQuery());
        values.put("did", bean.getCategoryId());
        values.put("update_date", System.currentTimeMillis());

        long result;

        // Adding "cats" with category 5 twice leaves one row whose update_date is refreshed, so it
        // moves to the top of the list instead of appearing twice.
        if (exists(bean))
            result = database.update(tableName, values, "query = ? AND did = ?;", buildArgs(bean));
        else
            result = database.insert(tableName, null, values);

        refreshHistory();

        // insert reports failure as -1; update and delete return a row count.
        return result != -1;
    }

    public boolean delete(SearchHistoryBean bean) {
        long result = database.delete(tableName, "query = ? AND did = ?;", buildArgs(bean));
        refreshHistory();

        return result != -1;
    }

    public boolean clearAll() {
        long result = database.delete(tableName, null, null);
        refreshHistory();
        return result != -1;
    }

    private String[] buildArgs(SearchHistoryBean bean) {
        // The category id is bound as text, filling the second of the two placeholders used by the
        // exists, update and delete clauses.
        return new String[]{bean.getQuery(), String.valueOf(bean.getCategoryId())};
    }

    private SearchHistoryBean readRow(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String query = cursor.getString(cursor.getColumnIndex("query"));
        long categoryId = cursor.getLong(cursor.getColumnIndex("did"));
        long updateDate = cursor.getLong(cursor.getColumnIndex("update_date"));

        // The category name starts empty and is filled in later by refreshHistory.
        return new SearchHistoryBean(rowId, query, categoryId, "", updateDate);
    }

}
