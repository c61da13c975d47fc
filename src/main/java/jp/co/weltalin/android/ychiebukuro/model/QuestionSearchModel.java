/*
 * Holds the draft of a question and posts it. Plain fields keep the text, image path, coin count
 * and the requested answer type, age and sex. Category, sub-category and the anonymity flag are
 * also pushed into BehaviorSubjects so they can be observed. The select methods also record page
 * and count values. postQuestion reads every field at call time to build one
 * QuestionDoPostRequest, whose response yields the new question id.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.PageOffsets;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionDoPostRequest;

/**
 * Holds the question being written in the post form. The category and sub-category fields start as
 * null, while their subjects start from CategoryBean.EMPTY, so the fields and the subjects differ
 * until a select method runs.
 */
public class QuestionSearchModel extends RequestModel {
    private CategoryBean category = null;
    private CategoryBean subCategory = null;
    private String imagePath = null;
    private String questionText = null;
    private Long coin = 0L;
    private Integer requestAgeIndex;
    private Integer requestSex;
    /**
     * requestType is unboxed in postQuestion, so a null set through setRequestType makes that call
     * throw NullPointerException.
     */
    private Integer requestType;
    /**
     * Created with a default of false and only fed primitive booleans, so getValue never returns
     * null.
     */
    private BehaviorSubject<Boolean> anonymous;
    private int page;
    private int count;
    private final BehaviorSubject<CategoryBean> categorySubject;
    private final BehaviorSubject<CategoryBean> subCategorySubject;
    /**
     * True once a category came from a fromStarter call. While it is true, selectCategory ignores
     * non-null selections that are not fromStarter.
     */
    private boolean categorySelected;

    public QuestionSearchModel() {
        requestType = 0;
        requestAgeIndex = 0;
        requestSex = 0;
        anonymous = BehaviorSubject.createDefault(false);
        page = 0;
        count = 0;
        categorySelected = false;

        categorySubject = BehaviorSubject.createDefault(CategoryBean.EMPTY);
        subCategorySubject = BehaviorSubject.createDefault(CategoryBean.EMPTY);
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public Observable<CategoryBean> observeCategory() {
        return categorySubject.hide();
    }

    public Long getCoin() {
        return coin;
    }

    public String getQuestionText() {
        return questionText;
    }

    public Integer getRequestAgeIndex() {
        return requestAgeIndex;
    }

    public Integer getRequestSex() {
        return requestSex;
    }

    public Integer getRequestType() {
        return requestType;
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
        // EMPTY is non-null and fromStarter is false, so this replaces the category only when no
        // starter selection is locked. page becomes 0 either way.
        selectCategory(CategoryBean.EMPTY, false, 0);
        selectSubCategory(CategoryBean.EMPTY, 0);
        setQuestionText("");
        setImagePath("");
        setCoin(0L);
        setAnonymous(false);
        clearRequestFields();
    }

    /**
     * Puts all three request fields back to the constructor's defaults of zero.
     */
    public void clearRequestFields() {
        requestType = 0;
        requestAgeIndex = 0;
        requestSex = 0;
    }

    public void setCoin(Long coin) {
        this.coin = coin;
    }

    public void setRequestSex(Integer requestSex) {
        this.requestSex = requestSex;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public void setRequestAgeIndex(Integer requestAgeIndex) {
        this.requestAgeIndex = requestAgeIndex;
    }

    public boolean isAnonymous() {
        return anonymous.getValue();
    }

    /**
     * Example: selectCategory(A, true, 3) followed by selectCategory(B, false, 5) keeps A as the
     * category, but page becomes 5. A null argument clears the lock and stores EMPTY.
     */
    public void selectCategory(CategoryBean category, boolean fromStarter, int mQCount) {
        // page is updated on every call, even when the category is left unchanged.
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

    public void selectSubCategory(CategoryBean category, int initQCount) {
        // A null argument stays null in the field, so postQuestion omits sub_cateid, while
        // observers receive EMPTY instead.
        this.subCategory = category;
        count = initQCount;
        subCategorySubject.onNext(category != null ? category : CategoryBean.EMPTY);
    }

    public Single<Long> postQuestion(String crumb, String accessToken) {
        // The failure is returned through the Single rather than thrown, so it reaches onError.
        // The category is null only before selectCategory has first run, since that method stores
        // EMPTY in place of null.
        if (getCategory() == null) {
            return Single.error(new IllegalArgumentException());
        }
        QuestionDoPostRequest.QuestionDoPostRequestBuilder builder = QuestionDoPostRequest.create(accessToken, crumb);
        builder.cateid(getCategory().getDid());
        if (subCategory != null) {
            builder.sub_cateid(subCategory.getDid());
        }
        // A null, zero or negative coin count sends no coins. reset() sets it to 0.
        if (coin != null && coin > 0) {
            builder.chiecoin(coin);
        }
        if (imagePath != null) {
            builder.picdata(imagePath);
        }
        // The default type 0 sends no reqanstype.
        if (requestType != 0) {
            builder.reqanstype(requestType);
        }
        // Only type 2 sends these two fields. requestAgeIndex must be a valid index into
        // PageOffsets.requestAnswerAges.
        if (requestType == 2) {
            builder.reqansage(PageOffsets.requestAnswerAges[requestAgeIndex]);
            builder.reqanssex(requestSex);
        }
        // Anonymous posts send is_anonymity 1. Otherwise the field is left out.
        if (anonymous.getValue()) {
            builder.is_anonymity(1L);
        }
        return dedupRequest(builder.build())
                .map(response -> response.getFeed().getQid());
    }

    public Observable<Boolean> observeAnonymous() {
        return anonymous.hide();
    }

    public void setAnonymous(boolean checked) {
        anonymous.onNext(checked);
    }

}
