/*
 * Manages the user's interest tabs, stored in the INTEREST table. A row is identified by the
 * triple (query, did, type) and is hidden with del_flag rather than deleted. reloadCache reads the
 * rows that are not deleted, ordered by weight, update_date and _id. It publishes their ids, with
 * a fixed in-memory default item first, through idsSubject, and each item through its own subject
 * from itemCache. Public changes end with reloadCache, so observers and getItem see the stored
 * state. Internal helpers such as insertItem and upsertItem leave the reload to their caller.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import io.reactivex.Observable;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.Interest.InterestBuilder;
import jp.co.weltalin.android.ychiebukuro.bean.TutorialGridContentsBean;
import jp.co.weltalin.android.ychiebukuro.common.util.FactoryCache;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.storage.ChiebukuroDbHelper;
import jp.co.weltalin.android.ychiebukuro.storage.LocalSettings;
import jp.co.weltalin.android.ychiebukuro.service.RelatedQuestionKeywordPushService;

public class InterestModel {
    protected final ModelProvider config;
    protected final SQLiteDatabase database;

    /**
     * Ordered ids of the tabs, as last built by reloadCache.
     */
    protected final BehaviorSubject<List<Long>> idsSubject;
    /**
     * Supplies one BehaviorSubject per item id, built by the given factory. getItem reads the
     * latest Interest from it.
     */
    protected final FactoryCache<BehaviorSubject<Interest>> itemCache;
    
    /**
     * A negative id that never comes from a database row. reloadCache puts this item at the front
     * of the list.
     */
    private static final Long defaultItemId = -1026L;
    private static final Interest defaultItem;
    
    static {
        InterestBuilder builder = Interest.createDefault();
        builder.setId(defaultItemId);
        builder.setRemovable(false);
        builder.setType(15);
        builder.setLabel("おすすめ");
        defaultItem = builder.build();
    }

    public InterestModel(ModelProvider store) {
        this.config = store;

        database = ChiebukuroDbHelper.getInstance().getWritableDatabase();
        idsSubject = BehaviorSubject.create();
        idsSubject.onNext(new ArrayList<>());
        itemCache = new FactoryCache<>(() -> BehaviorSubject.create());
        reloadCache();
    }

    protected Interest toInterest(SQLiteCursor cursor) {
        Long itemId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        String label = cursor.getString(cursor.getColumnIndex("label"));
        String query = cursor.getString(cursor.getColumnIndex("query"));
        long did = cursor.getLong(cursor.getColumnIndex("did"));
        // Integer flag columns count as true only when they equal 1.
        boolean removable = cursor.getInt(cursor.getColumnIndex("removable")) == 1;
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));
        boolean addedByInstalledPackage = cursor.getInt(cursor.getColumnIndex("added_by_installed_package")) == 1;
        boolean delFlag = cursor.getInt(cursor.getColumnIndex("del_flag")) == 1;

        InterestBuilder builder = Interest.createDefault();
        builder.setLabel(label);
        builder.setId(itemId);
        builder.setQuery(query);
        builder.setDid(did);
        builder.setRemovable(removable);
        builder.setType(type);
        builder.setWeight(weight);
        builder.setAddedByInstalledPackage(addedByInstalledPackage);
        builder.setDelFlag(delFlag);

        return builder.build();
    }

    /**
     * Upserts each given item inside one transaction. It does not remove rows that are missing
     * from the list. An IllegalStateException leaves the transaction unmarked, so endTransaction
     * rolls it back and false is returned. The cache is reloaded in both cases.
     */
    public boolean replaceAll(List<Interest> outdatedItems) {
        database.beginTransaction();
        boolean success = false;
        try {
            for (Interest item : outdatedItems) {
                upsertItem(item, false);
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (IllegalStateException e) {

        } finally {
            database.endTransaction();
        }
        reloadCache();
        return success;
    }

    protected boolean insertItem(Interest item) {
        return upsertItem(item, false);
    }

    protected Interest findItem(Interest item) {
        // Has no del_flag condition, so soft-deleted rows are found too. upsertItem depends on
        // this to revive them.
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM INTEREST WHERE query = ? AND did = ? AND type = ?;", itemKeyArgs(item));
        Interest result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = toInterest(cursor);
            }
            cursor.close();
        }
        return result;
    }

    public int countInstalledPackageItems() {
        return countRows("SELECT * FROM INTEREST WHERE added_by_installed_package = ? AND type = ? AND del_flag = ?;", new String[]{"1", String.valueOf(0), "0"});
    }

    public int countActiveItems() {
        // Counts visible rows of type 0, except those whose query is empty and whose did is 0.
        return countRows("SELECT * FROM INTEREST WHERE NOT (query = ? AND did = ?) AND type = ? AND del_flag = ?;", new String[]{"", "0", String.valueOf(0), "0"});
    }

    public int countUserItems() {
        return countRows("SELECT * FROM INTEREST WHERE NOT query = ? AND added_by_installed_package = ? AND type = ? AND del_flag = ?;", new String[]{"", "0", String.valueOf(0), "0"});
    }

    public List<Interest> listUserItems() {
        List<Interest> result = queryItems("SELECT * FROM INTEREST WHERE NOT query = ? AND added_by_installed_package = ? AND type = ? AND del_flag = ? ORDER BY update_date DESC;", new String[]{"", "0", String.valueOf(0), "0"});
        return result;
    }

    public void addRecruitItem() {
        int maxWeight = 0;
        // blockingFirst returns at once, because the BehaviorSubject always holds a list.
        for (Long id : observeIds().blockingFirst()) {
            Interest interest = getItem(id);
            // The default item has type 15, so it never takes part in the maximum.
            if (interest.getType() == 16 || interest.getType() == 0 || interest.getType() == 3) {
                maxWeight = Math.max(maxWeight, interest.getWeight());
            }
        }
        
        InterestBuilder builder = Interest.createDefault();
        builder.setLabel("回答急募！");
        builder.setRemovable(false);
        builder.setType(16);
        // One above the highest weight among types 16, 0 and 3. reloadCache sorts by weight
        // descending, so this item comes first among them.
        builder.setWeight(maxWeight + 1);
        
        insertItem(builder.build());
        reloadCache();
    }

    public boolean isFull() {
        return countActiveItems() >= 20;
    }

    protected void reloadCache() {
        List<Long> newItemIds = new ArrayList<>();
        newItemIds.add(defaultItemId);
        // The default item is pushed on every reload, so getItem(defaultItemId) always has a value
        // after construction.
        itemCache.get(defaultItemId).onNext(defaultItem);
        
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery("SELECT * FROM INTEREST WHERE del_flag = 0 ORDER BY weight DESC, update_date DESC, _id DESC;", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Interest item = toInterest(cursor);
                newItemIds.add(item.getId());
                itemCache.get(item.getId()).onNext(item);
            }
            cursor.close();
        }

        // Subscribers first receive an empty list and then the new one.
        idsSubject.onNext(new ArrayList<>());
        idsSubject.onNext(newItemIds);
    }

    public int countNonDefaultItems() {
        return countRows("SELECT * FROM INTEREST WHERE NOT did = ? AND added_by_installed_package = ? AND type = ? AND del_flag = ?;", new String[]{"0", "0", String.valueOf(0), "0"});
    }

    public List<Interest> listNonDefaultItems() {
        List<Interest> result = queryItems("SELECT * FROM INTEREST WHERE NOT did = ? AND added_by_installed_package = ? AND type = ? AND del_flag = ? ORDER BY update_date DESC;", new String[]{"0", "0", String.valueOf(0), "0"});
        return result;
    }

    protected String[] itemKeyArgs(Interest item) {
        // A null query becomes "", the same value upsertItem stores, so lookups match the saved
        // row.
        return new String[]{item.getQuery() != null ? item.getQuery() : "", String.valueOf(item.getDid()), String.valueOf(item.getType())};
    }

    protected boolean upsertItem(Interest item, boolean invalidate) {
        ContentValues values = Factories.createContentValues();
        values.put("label", item.getLabel() != null ? item.getLabel() : "");
        values.put("query", item.getQuery() != null ? item.getQuery() : "");
        values.put("did", item.getDid());
        values.put("removable", item.isRemovable());
        values.put("type", item.getType());
        values.put("weight", item.getWeight());
        values.put("added_by_installed_package", item.isAddedByInstalledPackage());
        // Every upsert clears del_flag, so saving a soft-deleted item restores it.
        values.put("del_flag", false);
        
        long n;
        Interest currentItem = findItem(item);
        if (currentItem == null) {
            values.put("update_date", System.currentTimeMillis());
            n = database.insert("INTEREST", null, values);
        } else {
            // On update, update_date is refreshed only when a deleted row is revived without
            // invalidate. Otherwise the row keeps its place in the order.
            if (!invalidate && currentItem.isDelFlag()) {
                values.put("update_date", System.currentTimeMillis());
            }
            n = database.update("INTEREST", values, "query = ? AND did = ? AND type = ?;", itemKeyArgs(item));
        }

        // insert gives -1 on failure. update gives the number of changed rows, so the update
        // branch reports true.
        boolean result = n != -1;
        return result;
    }

    public Observable<List<Long>> observeIds() {
        return idsSubject.hide();
    }

    protected List<Interest> queryItems(String sql, String[] selectionArgs) {
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(sql, selectionArgs);
        List<Interest> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Interest item = toInterest(cursor);
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }

    public boolean markItemDeleted(Interest item) {
        // Also sets the flag on the caller's object. The reload then leaves the item out, because
        // reloadCache reads only rows with del_flag = 0.
        item.setDelFlag(true);
        ContentValues values = Factories.createContentValues();
        values.put("del_flag", item.isDelFlag());
        long n = database.update("INTEREST", values, "query = ? AND did = ? AND type = ?;", itemKeyArgs(item));
        reloadCache();
        boolean result = n != -1;
        return result;
    }

    protected boolean addItem(String keyword, String query, long did, boolean addedByInstalledPackage) {
        if (!TextUtils.isEmpty(query)) {
            // Cancels the related-keyword push for this query, but only when the query is not
            // empty.
            RelatedQuestionKeywordPushService.cancel(query);
        }
        // The weight grows with the number of active items. For example, 3 active items give 10 +
        // 3 + 1 = 14.
        int maxWeight = 10 + countActiveItems();

        InterestBuilder builder = Interest.createDefault();
        builder.setLabel(keyword);
        builder.setQuery(query);
        builder.setDid(did);
        builder.setWeight(maxWeight + 1);
        builder.setAddedByInstalledPackage(addedByInstalledPackage);

        return insertItem(builder.build());
    }

    public boolean addItemAndReload(String keyword, String query, long did) {
        boolean result = addItem(keyword, query, did, false);
        reloadCache();
        return result;
    }

    public boolean clearUnsentItems() {
        boolean success = false;
        database.beginTransaction();
        try {
            List<Long> ids = idsSubject.getValue();
            // Reverses the current id list in place, so the walk starts from the lowest-ranked
            // tab. reloadCache publishes a fresh list afterwards.
            Collections.reverse(ids);
            for (Long id : ids) {
                Interest item = itemCache.get(id).getValue();
                // At the first item of type 1 or 2, every row of types 6, 4, 2 and 1 is deleted
                // outright and the walk stops. Type-0 items passed before that point are deleted
                // one by one.
                if (item.getType() == 1 || item.getType() == 2) {
                    database.delete("INTEREST", "type = ?;", new String[]{String.valueOf(6)});
                    database.delete("INTEREST", "type = ?;", new String[]{String.valueOf(4)});
                    database.delete("INTEREST", "type = ?;", new String[]{String.valueOf(2)});
                    database.delete("INTEREST", "type = ?;", new String[]{String.valueOf(1)});
                    break;
                }
                if (item.getType() == 0) {
                    database.delete("INTEREST", "query = ? AND did = ? AND type = ?;", itemKeyArgs(item));
                }
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (IllegalStateException e) {

        } finally {
            database.endTransaction();
        }
        reloadCache();
        return success;
    }

    public Interest getItem(Long id) {
        // Reads the latest value of that id's subject.
        return itemCache.get(id).getValue();
    }

    /**
     * Whether the default item ("おすすめ", defaultItemId) is missing from the listed tabs, that is,
     * whether it has been taken off the home screen.
     */
    public boolean isDefaultInterestDeleted() {
        return !idsSubject.getValue().contains(defaultItemId);
    }

    public void addTutorialItems(List<TutorialGridContentsBean> interestList) {
        InterestBuilder builder1 = Interest.createDefault();
        builder1.setLabel("新着Q&A");
        builder1.setRemovable(false);
        builder1.setType(3);
        insertItem(builder1.build());

        InterestBuilder builder2 = Interest.createDefault();
        builder2.setLabel("回答急募！");
        builder2.setRemovable(false);
        builder2.setType(16);
        insertItem(builder2.build());
        
        if (interestList.size() > 0) {
            // Reverses the caller's list in place before inserting. Among rows of equal weight,
            // later inserts sort first, because update_date and _id are both ordered descending.
            Collections.reverse(interestList);
            for (TutorialGridContentsBean item : interestList) {
                InterestBuilder builder = Interest.createDefault();
                builder.setLabel(item.getCategoryName());
                builder.setDid(item.getCategoryId());
                builder.setRemovable(true);
                builder.setType(0);
                insertItem(builder.build());
            }
        }
        
        reloadCache();
    }

    public void addCategoryItems(io.reactivex.functions.Action completion) {
        LocalSettings helper = Factories.createResultHelper(ChiebukuroApplication.getInstance());
        long[] ids = helper.getFavoriteCategories();
        // With no saved category ids it returns at once and completion is not called.
        if (ids.length == 0) {
            return;
        }
        config.getCategoryModel().loadAllCategories().subscribe((categories)-> {
            for (long id : ids) {
                // Ids with no matching category are skipped.
                CategoryBean category = categories.get(id);
                if (category != null) {
                    InterestBuilder builder = Interest.createDefault();
                    builder.setLabel(category.getCategory());
                    builder.setDid(category.getDid());
                    builder.setRemovable(true);
                    builder.setType(0);
                    insertItem(builder.build());
                }
            }
            // The saved ids are cleared only after a successful load. On error nothing is added,
            // the ids stay and completion is not run.
            helper.clearFavoriteCategories();
            reloadCache();
            if (completion != null) {
                completion.run();
            }
        }, (e)-> {
            
        });
    }

    public boolean containsItem(String query, long did, int type) {
        InterestBuilder builder = Interest.createDefault();
        builder.setQuery(query);
        builder.setDid(did);
        builder.setType(type);
        Interest item = findItem(builder.build());
        // An item that is only soft-deleted counts as absent.
        return item != null && !item.isDelFlag();
    }

    protected int countRows(String sql, String[] selectionArgs) {
        SQLiteCursor cursor = (SQLiteCursor) database.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            // Counts by running the full query and reading the cursor's row count. A null cursor
            // gives 0.
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }
}
