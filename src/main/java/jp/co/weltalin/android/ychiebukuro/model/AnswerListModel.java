/*
 * Keeps the signed-in user's list of favourite questions and changes it through
 * favourite-collection requests sent with dedupRequest from RequestModel. Paged loads fill or
 * extend the list, and adding or removing a favourite patches it. Each change is published through
 * favoritesSubject. The question repository from the ModelProvider is updated as well, so other
 * screens see the new favourite flag. loadPage keeps the next page to fetch in pageNumber, and
 * loadNextPage depends on it, so loadFirstPage or loadPage(…, 1) must run first to start a fresh
 * listing.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.favoritecollection.FavoriteAddCollectionRequest;
import jp.co.weltalin.android.ychiebukuro.network.favoritecollection.FavoriteDeleteCollectionRequest;
import jp.co.weltalin.android.ychiebukuro.network.favoritecollection.FavoriteGetCollectionListRequest;
import jp.co.weltalin.android.ychiebukuro.network.favorite.FavoriteGetCollectionListResponse;

public class AnswerListModel extends RequestModel {
    /**
     * Starts as an empty list, so subscribers get a value at once. Its list is mutated in place
     * and then emitted again.
     */
    private final BehaviorSubject<List<QuestionBean>> favoritesSubject;
    /**
     * Page that loadNextPage will request next. It starts at 1, and -1 marks that no page is left.
     */
    private int pageNumber = 1;
    private final ModelProvider store;

    public AnswerListModel(ModelProvider store) {
        this.store = store;
        favoritesSubject = BehaviorSubject.createDefault(new ArrayList<>());
    }

    public Observable<List<QuestionBean>> observeFavorites() {
        // hide() lets callers observe the list without being able to push values into the subject.
        return favoritesSubject.hide();
    }

    /**
     * @return 次のページがあるかどうかのboolean
     */
    public Single<Boolean> loadNextPage(String nickname) {
        // Uses pageNumber from the previous response. Before any load it is 1. After the last page
        // it is -1, which loadPage answers with false without sending a request.
        return loadPage(nickname, pageNumber);
    }

    public Single<Boolean> loadFirstPage(String nickname) {
        // Always requests page 1, so pageNumber is set again from the response even after it
        // reached -1.
        return loadPage(nickname, 1);
    }

    List<QuestionBean> getCurrentFavorites() {
        return favoritesSubject.getValue();
    }

    Single<Boolean> loadPage(String nickname, int page) {
        // The -1 sentinel is checked before a request is built, so an exhausted listing costs no
        // network call.
        if (page == -1) {
            return Single.just(false);
        }
        FavoriteGetCollectionListRequest.FavoriteGetCollectionListRequestBuilder requestBuilder = FavoriteGetCollectionListRequest.of(nickname);
        requestBuilder.page(page);
        FavoriteGetCollectionListRequest request = requestBuilder.build();
        return dedupRequest(request)
                .map(response -> {
                    // pageNumber takes the response's next page number. Once the requested page reaches
                    // or passes it, pageNumber becomes -1 and no further page is requested. For
                    // example, with a next page of 2, page 2 gives -1 and page 1 keeps 2.
                    pageNumber = response.getFeed().getAttributes().getNextPage();
                    if (page >= pageNumber) {
                        pageNumber = -1;
                    }
                    FavoriteGetCollectionListResponse.Feed.Entry.FavoriteList[] entries = response.getFeed().getEntry().getFavoriteList();
                    // A response without entries empties the shown list on the first page, keeps
                    // earlier pages otherwise, and reports no more pages.
                    if (entries == null) {
                        if (page == 1) {
                            favoritesSubject.onNext(new ArrayList<>());
                        }
                        return false;
                    }
                    // The current list is changed in place and then handed back to favoritesSubject.
                    // Page 1 clears it first, so a reload does not append duplicates.
                    List<QuestionBean> questionBeans = favoritesSubject.getValue();
                    if (page == 1) {
                        questionBeans.clear();
                    }
                    for (FavoriteGetCollectionListResponse.Feed.Entry.FavoriteList entry : entries) {
                        // Only the view count, the title (newlines removed, then formatted), the
                        // updated time, the status and the qid come from the entry. The other
                        // fields get empty or zero values.
                        QuestionBean questionBean = new QuestionBean(
                                entry.getViewNum(),
                                TextFormatter.formatText(entry.getTitle().replace("\n", "")),
                                "",
                                entry.getUpdated(),
                                "",
                                0,
                                0L,
                                "",
                                false,
                                0,
                                "",
                                entry.getStatus(),
                                entry.getQid(),
                                0L,
                                0,
                                0,
                                0,
                                "",
                                "-1");
                        questionBean.setAnsCount(entry.getAnsNum());
                        // The category is built from the entry's category name, did and depth. Its
                        // other fields are zero or null.
                        questionBean.setCategory(new CategoryBean(entry.getCategory(), entry.getDid(), 0L, entry.getDepth(), 0, null, null));
                        questionBeans.add(questionBean);
                    }
                    favoritesSubject.onNext(questionBeans);
                    // True while the response's next page is above the requested page. For
                    // example, page 1 with next page 2 gives true.
                    return pageNumber >= 0;
                });
    }

    public Single<String> addFavorite(String nickname, QuestionBean bean) {
        FavoriteAddCollectionRequest req = FavoriteAddCollectionRequest.of(nickname, bean.getQid()).build();
        return dedupRequest(req)
                .map(response -> {
                    // Only code "0" changes the repository and the list. Any other code is passed
                    // back to the caller unchanged.
                    String code = response.getFeed().getEntry().getCode();
                    if ("0".equals(code)) {
                        // Uses the repository's copy of the question, with its favourite flag set,
                        // when it has one. Otherwise it uses the bean passed in.
                        QuestionBean markedAnswer = store.getQuestionRepository().updateFavorite(bean.getQid(), true);
                        if (markedAnswer == null) {
                            markedAnswer = bean;
                        }
                        List<QuestionBean> currentAnswers = favoritesSubject.getValue();
                        // A question already in the list is not added a second time. The call
                        // still returns the success code.
                        for (QuestionBean b : currentAnswers) {
                            if (b.getQid() == bean.getQid()) {
                                return code;
                            }
                        }
                        // Copies the marked question, but uses the current time, formatted with
                        // DateUtils.DATE_TIME_FORMAT, as its updated time.
                        QuestionBean questionBean = new QuestionBean(
                                markedAnswer.getViewCount(),
                                TextFormatter.formatText(markedAnswer.getTitle().replace("\n", "")),
                                markedAnswer.getContent(),
                                DateUtils.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis())),
                                markedAnswer.getQueEndDate(),
                                markedAnswer.getCoin(),
                                markedAnswer.getUserAid(),
                                "",
                                markedAnswer.isMyQuestion(),
                                markedAnswer.getUserStatus(),
                                markedAnswer.getUserImageURL(),
                                markedAnswer.getQueStatus(),
                                markedAnswer.getQid(),
                                markedAnswer.getBestAnswerId(),
                                markedAnswer.getRequestAnswerType(),
                                markedAnswer.getRequestAnswerAge(),
                                markedAnswer.getRequestAnswerSex(),
                                markedAnswer.getRequestAnswerNickname(),
                                "-1");
                        questionBean.setAnsCount(markedAnswer.getAnsCount());
                        questionBean.setCategory(markedAnswer.getCategory());
                        // Inserted at index 0, so the newest favourite is shown first.
                        currentAnswers.add(0, questionBean);
                        favoritesSubject.onNext(currentAnswers);
                    }
                    return code;
                });
    }

    public Single<Boolean> removeFavorite(String nickname, long id) {
        FavoriteDeleteCollectionRequest req = FavoriteDeleteCollectionRequest.of(nickname, id).build();
        return dedupRequest(req)
                .map(response -> {
                    // The repository is told the question is no longer a favourite whatever the
                    // response contains.
                    store.getQuestionRepository().updateFavorite(id, false);
                    List<QuestionBean> currentAnswers = getCurrentFavorites();
                    for (QuestionBean bean : currentAnswers) {
                        if (bean.getQid() == id) {
                            // The loop must stop right after remove. Continuing a for-each over a
                            // list it has just changed would throw
                            // ConcurrentModificationException.
                            currentAnswers.remove(bean);
                            favoritesSubject.onNext(currentAnswers);
                            break;
                        }
                    }
                    return true;
                });
    }
}
