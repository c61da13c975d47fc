package jp.co.weltalin.android.ychiebukuro.model;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.PageOffsets;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionDoPostRequest;

/**
 * Holds the filters for one question search. The category and sub-category fields start as null,
 * while their subjects start from CategoryBean.EMPTY, so the fields and the subjects differ until
 * a select method runs.
 */
public class QuestionSearchModel extends RequestModel {
    private CategoryBean category = null;
    private CategoryBean subCategory = null;
    private String keyword = null;
    private String status = null;
    private Long userId = 0L;
    private Integer sortIndex;
    private Integer sortDirection;
    private Integer searchType;
    private BehaviorSubject<Boolean> resolvedOnly;
    private int page;
    private int count;
    private final BehaviorSubject<CategoryBean> categorySubject;
    private final BehaviorSubject<CategoryBean> subCategorySubject;
    private boolean categorySelected;

    public QuestionSearchModel() {
        searchType = 0;
        sortIndex = 0;
        sortDirection = 0;
        resolvedOnly = BehaviorSubject.createDefault(false);
        page = 0;
        count = 0;
        categorySelected = false;

        categorySubject = BehaviorSubject.createDefault(CategoryBean.EMPTY);
        subCategorySubject = BehaviorSubject.createDefault(CategoryBean.EMPTY);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public Observable<CategoryBean> observeCategory() {
        return categorySubject.hide();
    }

    public Long getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public Integer getSortDirection() {
        return sortDirection;
    }

    public Integer getSearchType() {
        return searchType;
    }

    public CategoryBean getSubCategory() {
        return subCategory;
    }

    public Observable<CategoryBean> observeSubCategory() {
        return subCategorySubject.hide();
    }

    public int getPage() {
        return page;
    }


    public int getCount() {
        return count;
    }

    public void reset() {
        selectCategory(CategoryBean.EMPTY, false, 0);
        selectSubCategory(CategoryBean.EMPTY, 0);
        setStatus("");
        setKeyword("");
        setUserId(0L);
        setResolvedOnly(false);
        clearSortFields();
    }

    /**
     * Puts all three sort fields back to the constructor's defaults of zero.
     */
    public void clearSortFields() {
        searchType = 0;
        sortIndex = 0;
        sortDirection = 0;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSortDirection(Integer sortDirection) {
        this.sortDirection = sortDirection;
    }

    public void setSearchType(Integer searchType) {
        this.searchType = searchType;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isResolvedOnly() {
        return resolvedOnly.getValue();
    }

    /**
     * A null category is stored as CategoryBean.EMPTY and releases the starter lock. A starter
     * selection sets the lock. Any other selection is ignored while the lock is held. page takes
     * mQCount in every branch, even when the category itself is ignored.
     */
    public void selectCategory(CategoryBean category, boolean fromStarter, int mQCount) {
        page = mQCount;
        if (category == null) {
            category = CategoryBean.EMPTY;
            this.category = category;
            categorySelected = false;
            categorySubject.onNext(category);
        } else if (fromStarter) {
            this.category = category;
            categorySelected = true;
            categorySubject.onNext(category);
        } else if (!categorySelected) {
            this.category = category;
            categorySubject.onNext(category);
        }
    }

    /**
     * Stores the given category as is, including null, and always overwrites count.
     */
    public void selectSubCategory(CategoryBean category, int initQCount) {
        this.subCategory = category;
        count = initQCount;
        subCategorySubject.onNext(category != null ? category : CategoryBean.EMPTY);
    }

    public Single<Long> search(String crumb, String accessToken) {
        // With no category chosen, the call returns an IllegalArgumentException and builds no
        // request.
        if (getCategory() == null) {
            return Single.error(new IllegalArgumentException());
        }
        QuestionDoPostRequest.QuestionDoPostRequestBuilder builder = QuestionDoPostRequest.create(accessToken, crumb);
        builder.cateid(getCategory().getDid());
        // A null sub-category leaves subCateid unset.
        if (subCategory != null) {
            builder.sub_cateid(subCategory.getDid());
        }
        // A null, zero or negative user id sends no user filter. reset() sets it to 0.
        if (userId != null && userId > 0) {
            builder.chiecoin(userId);
        }
        if (keyword != null) {
            builder.picdata(keyword);
        }
        // Type 0 is the default and is not sent.
        if (searchType != 0) {
            builder.reqanstype(searchType);
        }
        // Only type 2 sends these two fields. sortIndex must be a valid index into
        // PageOffsets.pageOffsets.
        if (searchType == 2) {
            builder.reqansage(PageOffsets.pageOffsets[sortIndex]);
            builder.reqanssex(sortDirection);
        }
        // When the flag is false, isAnonymity is left unset rather than sent as 0.
        if (resolvedOnly.getValue()) {
            builder.is_anonymity(1L);
        }
        return dedupRequest(builder.build())
                .map(response -> response.getFeed().getQid());
    }

    public Observable<Boolean> observeResolvedOnly() {
        return resolvedOnly.hide();
    }

    public void setResolvedOnly(boolean checked) {
        resolvedOnly.onNext(checked);
    }

}
