/*
 * Loads the category tree and category search results and keeps them in memory. loadRootCategory
 * fetches the flat list once, indexes it by id in categoriesById and links each entry under its
 * parent to build a tree under a synthetic root; loadAllCategories, loadCategoryById and
 * searchCategories reuse that index and load it first while it is still null. predictCategories
 * asks the server for categories matching a path and keeps recent non-empty answers in a small
 * cache.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.network.bridge.BridgeCategoryRequest;
import jp.co.weltalin.android.ychiebukuro.network.bridge.BridgeDcpRequest;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeCategoryResponse;

public class CategoryModel extends RequestModel {
    /**
     * Cached tree; once set, later calls return it without a request.
     */
    private CategoryBean rootCategory = null;
    private LongSparseArray<CategoryBean> categoriesById;
    /**
     * Holds at most five paths; the map keeps insertion order, so the entry put first is dropped
     * when a sixth is added.
     */
    private LinkedHashMap<String, CategoryBean[]> searchCache = new LinkedHashMap<String, CategoryBean[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return this.size() > 5;
        }
    };

    public Single<CategoryBean> loadRootCategory() {
        if (rootCategory != null) {
            return Single.just(rootCategory);
        }

        // A second call while the first request is still pending fails with
        // DuplicateRequestException.
        return dedupRequest(BridgeCategoryRequest.builder().build())
                .map(response -> {
                    BridgeCategoryResponse.Response.Result.CategoryList[] categoryLists =
                            response.getResponse().getResult().getCategoryList();

                    if (categoriesById == null) {
                        categoriesById = new LongSparseArray<>();
                    }

                    for (BridgeCategoryResponse.Response.Result.CategoryList categoryList : categoryLists) {
                        // An empty parent id is stored as 0.
                        long pid = categoryList.getPid().equals("") ? 0 : Long.parseLong(categoryList.getPid());
                        categoriesById.put(categoryList.getDid(), new CategoryBean(categoryList.getCategory(), categoryList.getDid(), pid, categoryList.getDepth(), categoryList.getRank(), null, categoryList.getDidPath()));
                    }

                    // Links are made only after every entry is in the index, so a child may come
                    // before its parent in the response.
                    rootCategory = new CategoryBean("", 0, 0, 0, 0, null, null);
                    for (int i = 0; i < categoriesById.size(); i++) {
                        long categoryId = categoriesById.keyAt(i);
                        CategoryBean category = categoriesById.get(categoryId);

                        // Depth 1 entries hang directly under the synthetic root; deeper ones are
                        // added to the parent found by id.
                        if (category.getDepth() == 1) {
                            rootCategory.getChildren().add(category);
                        } else {
                            categoriesById.get(category.getParent()).getChildren().add(category);
                        }
                    }

                    rootCategory.sortTree();

                    return rootCategory;
                });
    }

    public Single<LongSparseArray<CategoryBean>> loadAllCategories() {
        if (categoriesById == null) {
            // The load fills categoriesById as a side effect, and that map is what is returned.
            return loadRootCategory().map((c) -> categoriesById);
        }
        return Single.just(categoriesById);
    }

    public Single<CategoryBean[]> predictCategories(String didPath) {
        if (didPath == null || didPath.isEmpty()) {
            return Single.just(new CategoryBean[0]);
        }

        // Cache hits return at once, without a request.
        if (searchCache.containsKey(didPath)) {
            return Single.just(searchCache.get(didPath));
        }

        return dedupRequest(BridgeDcpRequest.create(didPath).build())
                .map(responses -> {
                    CategoryBean[] categories = new CategoryBean[responses.length];

                    for (int i = 0; i < responses.length; ++i) {
                        // The path is split on the HTML-escaped '>'. Example: "A&gt;B&gt;C" gives
                        // the name C, the path [A, B, C] and depth 2.
                        String[] pathNames = responses[i].getCategory().split("&gt;");
                        categories[i] = new CategoryBean(pathNames[pathNames.length - 1],
                                responses[i].getDnum(),
                                0,
                                pathNames.length -1,
                                responses[i].getAttributes().getIndex(),
                                pathNames,
                                null
                        );
                    }

                    // Empty answers are not cached, so the same path is requested again next time.
                    if (categories.length > 0) {
                        searchCache.put(didPath, categories);
                    }

                    return categories;
                });
    }

    public Single<CategoryBean> loadCategoryById(long categoryId) {
        // Falls back to CategoryBean.EMPTY when the id is unknown, both here and after a fresh
        // load.
        CategoryBean category = CategoryBean.EMPTY;

        if (categoriesById != null && categoriesById.get(categoryId) != null) {
            category = categoriesById.get(categoryId);
        }

        if (categoriesById == null) {
            return loadRootCategory().map((c) -> {
                CategoryBean found = categoriesById.get(categoryId);
                return found != null ? found : CategoryBean.EMPTY;
            });
        }
        return Single.just(category);
    }

    public Single<List<CategoryBean>> searchCategories(String query, int depth) {
        // A null or empty query gives an empty list without loading categories.
        if (!TextUtils.isEmpty(query)) {
            if (categoriesById == null) {
                return loadAllCategories().map(categories -> filterCategories(categories, query, depth));
            }

            return Single.just(filterCategories(categoriesById, query, depth));
        }
        return Single.just(new ArrayList<>());
    }

    List<CategoryBean> filterCategories(LongSparseArray<CategoryBean> categoriesById, String query, int depth) {
        List<CategoryBean> categories = new ArrayList<>();

        // Results follow the index's ascending id order. Example: depth 2 skips top-level entries
        // at depth 1 and keeps those whose name contains the query at depth 2 or deeper.
        for (int i = 0; i < categoriesById.size(); i++) {
            CategoryBean category = categoriesById.valueAt(i);
            if (category.getCategory().contains(query) && category.getDepth() >= depth) {
                categories.add(category);
            }
        }

        return categories;
    }
}
