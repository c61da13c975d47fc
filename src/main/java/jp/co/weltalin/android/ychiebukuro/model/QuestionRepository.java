/*
 * Keeps question data as observable per-id state: a question by qid, the ordered answer ids of a
 * question, each answer by aid, the ordered reply ids of an answer, and each reply by reply id,
 * each held in a BehaviorSubject so observers get the latest value and every later change. Load
 * methods first resolve a nickname from the profile repository when a token is given, then send
 * detail or reply requests through dedupRequest and push the parsed beans into these subjects.
 * Action methods send a request and then patch the cached beans in place before re-emitting them.
 * Two paging cursors start at 1 and become -1 once nothing more can be fetched: one per question
 * for answers and one per answer for replies.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.ReplyBean;
import jp.co.weltalin.android.ychiebukuro.bean.UserBean;
import jp.co.weltalin.android.ychiebukuro.common.util.FactoryCache;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.network.answer.AnswerCommitBestAnswerRequest;
import jp.co.weltalin.android.ychiebukuro.network.answer.AnswerDoDeleteAnswerRequest;
import jp.co.weltalin.android.ychiebukuro.network.detail.DetailGetRequest;
import jp.co.weltalin.android.ychiebukuro.network.pochi.PochiPostNiceQueRequest;
import jp.co.weltalin.android.ychiebukuro.network.pochi.PochiPostPochiQueansRequest;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionDoDeleteConfirmRequest;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionDoDeleteRequest;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionDoSupplementRequest;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionHidePublicidRequest;
import jp.co.weltalin.android.ychiebukuro.network.question.QuestionMoveCategoryRequest;
import jp.co.weltalin.android.ychiebukuro.network.s.reply.ReplyDeleteByIdRequest;
import jp.co.weltalin.android.ychiebukuro.network.s.reply.ReplyGetByAidRequest;
import jp.co.weltalin.android.ychiebukuro.network.s.reply.ReplyGetByQidRequest;
import jp.co.weltalin.android.ychiebukuro.network.detail2.DetailGetResponse;
import jp.co.weltalin.android.ychiebukuro.network.question2.QuestionDoSupplementResponse;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyGetByQidResponse;

public class QuestionRepository extends RequestModel {

    /**
     * Question subjects keyed by qid; the factory creates them with no value, so getValue is null
     * until a load or placeholder is pushed.
     */
    private final FactoryCache<BehaviorSubject<QuestionBean>> questionCache;
    /**
     * Ordered answer ids keyed by qid, starting as an empty list; several methods edit the held
     * list in place and re-emit that same instance.
     */
    private final FactoryCache<BehaviorSubject<List<Long>>> answerIdsCache;
    /**
     * Answer subjects keyed by aid, empty until an answer is loaded or saved.
     */
    private final FactoryCache<BehaviorSubject<AnswerBean>> answerCache;
    /**
     * Ordered reply ids keyed by aid, starting as an empty list that is edited in place like the
     * answer ids.
     */
    private final FactoryCache<BehaviorSubject<List<Long>>> replyIdsCache;
    /**
     * Reply subjects keyed by reply id.
     */
    private final FactoryCache<BehaviorSubject<ReplyBean>> replyCache;
    /**
     * Next start position for paging answers, keyed by qid; it starts at 1, and -1 means the next
     * position could not be parsed, which stops loadAnswers.
     */
    private final FactoryCache<Long> totalCountCache;
    /**
     * Next start position for paging replies, keyed by aid; it starts at 1, and -1 means every
     * reply has been fetched.
     */
    private final FactoryCache<Long> replyStartCache;
    private final ModelProvider modelProvider;

    public QuestionRepository(ModelProvider modelProvider) {
        this.modelProvider = modelProvider;
        this.questionCache = new FactoryCache<>(BehaviorSubject::create);
        this.answerIdsCache = new FactoryCache<>(() -> BehaviorSubject.createDefault(new ArrayList<>()));
        this.answerCache = new FactoryCache<>(BehaviorSubject::create);
        this.replyIdsCache = new FactoryCache<>(() -> BehaviorSubject.createDefault(new ArrayList<>()));
        this.replyCache = new FactoryCache<>(BehaviorSubject::create);
        this.totalCountCache = new FactoryCache<>(() -> 1L);
        this.replyStartCache = new FactoryCache<>(() -> 1L);

    }

    /**
     * Blanks the content of a cached reply and sets status 31, then re-emits it so observers of
     * that reply see the change; it does nothing when the reply was never cached.
     */
    private void markReplyDeleted(long replyId) {
        ReplyBean reply = replyCache.get(replyId).getValue();
        if (reply == null) {
            return;
        }
        reply.setContent(null);
        reply.setStatus(31);
        replyCache.get(replyId).onNext(reply);
    }

    /**
     * Returns the latest cached question, or null if none has been pushed for this qid.
     */
    public QuestionBean getQuestion(long qid){
        return questionCache.get(qid).getValue();
    }

    /**
     * hide() hands out a read-only view, so callers can observe the subject but cannot push values
     * into it.
     */
    public Observable<ReplyBean> observeReply(long replyId){
        return replyCache.get(replyId).hide();
    }

    /**
     * Drops the cached replies of every answer of the question, then replaces the answer id list
     * with a fresh empty one; the answer subjects and reply id lists themselves stay in place.
     */
    public void clearAnswers(long qid) {
        for (long answerId : answerIdsCache.get(qid).getValue()) {
            for (long replyId : replyIdsCache.get(answerId).getValue()) {
                replyCache.remove(replyId);
            }
        }
        answerIdsCache.get(qid).onNext(new ArrayList<>());
    }

    public Observable<List<Long>> observeReplyIds(long aid) {
        return replyIdsCache.get(aid).hide();
    }

    public Observable<AnswerBean> observeAnswer(long aid) {
        return answerCache.get(aid).hide();
    }

    public Observable<List<Long>> observeAnswerIds(long qid) {
        return answerIdsCache.get(qid).hide();
    }

    public Observable<QuestionBean> observeQuestion(long qid) {
        return questionCache.get(qid).hide();
    }

    /**
     * Fetches the question with its first 5 answers and their replies, then stores the next answer
     * start position; it emits true when that position parsed and false when it did not. If the
     * question is cached and force is false, no request is made. For example, a stored cursor of
     * 21 gives true and -1 gives false.
     */
    public Single<Boolean> loadQuestion(String token, long qid, boolean force) {
        if (!force && questionCache.get(qid).getValue() != null) {
            return Single.just(totalCountCache.get(qid) >= 0);
        }

        // With no token an empty profile is used, so the request goes out with the empty profile's
        // nickname.
        Single<ProfileBean> userNickname;
        if (token == null) {
            userNickname = Single.just(ProfileBean.EMPTY);
        } else {
            userNickname = modelProvider.getProfileRepository().getProfile(token);
        }

        // The outer Single only completes after the profile, the detail request and, when there
        // are answers, the reply batch have all finished; an error at any step reaches the
        // emitter.
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> userNickname.subscribe(profile -> {
            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setResults(5L);
            builder.setPage(1L);
            builder.setSortOpt("DESC");
            builder.setFetchFavorite(true);
            builder.setResType(1);
            builder.setNickName(profile.getNickname());
            builder.setAccessToken(token);
            dedupRequest(builder.build()).subscribe(response -> {
                // The parsed question replaces whatever was cached, and its author is stored in
                // the profile cache by nickname.
                QuestionBean question = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());
                questionCache.get(qid).onNext(question);

                cacheQuestionUser(question);

                DetailGetResponse.Response.Result.Question.Answer[] answers = response.getResponse().getResult().getQuestion().getAnswer();

                List<Long> answerIds = new ArrayList<>();

                for (DetailGetResponse.Response.Result.Question.Answer answer : answers) {
                    answerIds.add(answer.getAid());
                }

                // The answer id list is replaced, not merged, so answers from earlier pages are
                // dropped on a reload.
                answerIdsCache.get(qid).onNext(answerIds);

                // Collects the best answer's aid first, then the aid of each listed answer, for
                // the reply batch request.
                List<Long> replyAids = new ArrayList<>();

                DetailGetResponse.Response.Result.Question.Answer bestAnswer = response.getResponse().getResult().getQuestion().getBestAnswer();

                if (bestAnswer != null) {
                    replyAids.add(bestAnswer.getAid());
                    // The third argument is true when the question's user aid equals this answer's
                    // aid.
                    AnswerBean answer = AnswerBean.fromApiAnswer(qid, bestAnswer, question.getUserAid() == bestAnswer.getAid());
                    answerCache.get(bestAnswer.getAid()).onNext(answer);

                    cacheAnswerUser(answer);
                }

                for (DetailGetResponse.Response.Result.Question.Answer answer : answers) {
                    replyAids.add(answer.getAid());
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer, question.getUserAid() == answer.getAid());
                    answerCache.get(answer.getAid()).onNext(answerBean);

                    cacheAnswerUser(answerBean);
                }

                // A reply batch is requested only when at least one aid was collected; both
                // branches then store the cursor in the same way.
                if(replyAids.size() > 0){
                    loadReplyBatch(qid, replyAids.toArray(new Long[replyAids.size()])).subscribe(aids -> {
                        try {
                            // The cursor is only stored after the reply batch succeeds; an
                            // unparsable value sets -1, which later makes loadAnswers return false
                            // without a request.
                            totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextFirstPosition()));
                            emitter.onSuccess(true);
                        } catch (NumberFormatException e) {
                            totalCountCache.put(qid, -1L);
                            emitter.onSuccess(false);
                        }
                    }, emitter::onError);
                } else {
                    try {
                        totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextFirstPosition()));
                        emitter.onSuccess(true);
                    } catch (NumberFormatException e) {
                        totalCountCache.put(qid, -1L);
                        emitter.onSuccess(false);
                    }
                }


            }, e -> {
                if (e instanceof ChiebukuroApiException) {
                    int errorCode = ((ChiebukuroApiException) e).getErrorCode();
                    // These API errors mean the question no longer exists
                    if (errorCode == 1001 || errorCode == 3102 || errorCode == 3101) {
                        // Publishes a placeholder question with status "deleted" so observers can
                        // show the removed state, and the load reports false instead of failing.
                        questionCache.get(qid).onNext(new QuestionBean(0, "", "", "", "", 0, 0L, "", false, 0, "", "deleted", 0L, 0L, 0, 0, 0, "", "-1"));
                        emitter.onSuccess(false);
                        return;
                    }
                }
                emitter.onError(e);
            });
        }, emitter::onError));
    }

    /**
     * The cached question gets one more nice and its nice flag at call time, before the returned
     * Single is subscribed. The Single then yields the count reported by the server.
     */
    public Single<Integer> niceQuestion(String token, long qid) {
        QuestionBean questionBean = questionCache.get(qid).getValue();
        if (questionBean != null) {
            questionBean.setNiceCount(questionBean.getNiceCount() + 1);
            questionBean.setNice(true);
            questionCache.get(qid).onNext(questionBean);
        }

        return dedupRequest(PochiPostNiceQueRequest.newBuilder(token, qid).build()).map(p -> p.getFeed().getCount());
    }

    /**
     * Loads up to 20 more answers starting at the stored cursor and merges them into the cached
     * list. It returns false at once, with no request, when the cursor is -1.
     */
    public Single<Boolean> loadAnswers(String token, long qid) {
        if (totalCountCache.get(qid) == -1) {
            return Single.just(false);
        }

        Single<ProfileBean> userNickname;
        if (token == null) {
            userNickname = Single.just(ProfileBean.EMPTY);
        } else {
            userNickname = modelProvider.getProfileRepository().getProfile(token);
        }

        return Single.create((SingleOnSubscribe<Boolean>) emitter -> userNickname.subscribe(profile -> {
            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setResults(20L);
            builder.setPage(1L);
            builder.setSortOpt("DESC");
            builder.setFetchFavorite(true);
            builder.setResType(1);
            builder.setNickName(profile.getNickname());
            builder.setStart(totalCountCache.get(qid));
            builder.setAccessToken(token);
            dedupRequest(builder.build()).subscribe(response -> {

                QuestionBean question = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());

                DetailGetResponse.Response.Result.Question.Answer[] answers = response.getResponse().getResult().getQuestion().getAnswer();

                // The existing list is extended in place, and ids already present are skipped, so
                // overlapping pages do not create duplicates.
                List<Long> answerIds = answerIdsCache.get(qid).getValue();

                for (DetailGetResponse.Response.Result.Question.Answer answer : answers) {
                    if (!answerIds.contains(answer.getAid())) {
                        answerIds.add(answer.getAid());
                    }

                    // Answers that are already cached keep their current bean, including counts
                    // that were changed locally.
                    if(answerCache.get(answer.getAid()).getValue() == null) {
                        AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer, question.getUserAid() == answer.getAid());
                        answerCache.get(answer.getAid()).onNext(answerBean);

                        cacheAnswerUser(answerBean);

                    }
                }

                answerIdsCache.get(qid).onNext(answerIds);

                if (answerIds.size() > 0) {
                    // The reply batch covers every known answer id, not only the ones from this
                    // page.
                    loadReplyBatch(qid, answerIds.toArray(new Long[answerIds.size()])).subscribe(aids -> {
                        try {
                            totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextFirstPosition()));
                            emitter.onSuccess(true);
                        } catch (NumberFormatException e) {
                            totalCountCache.put(qid, -1L);
                            emitter.onSuccess(false);
                        }
                    }, emitter::onError);
                } else {
                    try {
                        totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextFirstPosition()));
                        emitter.onSuccess(true);
                    } catch (NumberFormatException e) {
                        totalCountCache.put(qid, -1L);
                        emitter.onSuccess(false);
                    }
                }


            }, emitter::onError);
        }, emitter::onError));
    }

    /**
     * The cached answer is bumped optimistically in the same way as niceQuestion, at call time.
     */
    public Single<Integer> niceAnswer(String token, long qid, long aid) {
        AnswerBean answerBean = answerCache.get(aid).getValue();
        if (answerBean != null) {
            answerBean.setNiceCount(answerBean.getNiceCount() + 1);
            answerBean.setNice(true);
            answerCache.get(aid).onNext(answerBean);
        }
        return dedupRequest(PochiPostPochiQueansRequest.newBuilder(token, qid, aid).build()).map(p -> p.getFeed().getCount());
    }

    /**
     * Updates local state after an answer is deleted: one fewer answer and no longer the user's
     * own answer on the question. The aid is also removed from the list.
     */
    private void removeAnswer(long qid, long aid) {
        QuestionBean questionBean = questionCache.get(qid).getValue();
        if (questionBean != null) {
            questionBean.setAnsCount(questionBean.getAnsCount() - 1);
            questionBean.setMyAnswer(false);
            questionCache.get(qid).onNext(questionBean);
        }

        List<Long> answerIds = answerIdsCache.get(qid).getValue();

        // aid is boxed to Long here, so this calls remove(Object) and removes by value, not by
        // index.
        answerIds.remove(aid);

        answerIdsCache.get(qid).onNext(answerIds);

        AnswerBean answerBean = answerCache.get(aid).getValue();
        if (answerBean == null) {
            return;
        }

        // The answer bean stays cached with null content, so observers of that aid still get an
        // emission.
        answerBean.setContent(null);
        answerCache.get(aid).onNext(answerBean);
    }


    /**
     * Resets the reply cursor to 1 before fetching, which clears an earlier -1 and makes
     * fetchReplies replace the id list rather than append to it.
     */
    public Single<Boolean> loadReplies(long qid, long aid){
        replyStartCache.put(aid, 1L);

        return fetchReplies(qid, aid, 1L);
    }

    public Single<Boolean> deleteReply(String token, long qid, long replyId) {
        return dedupRequest(ReplyDeleteByIdRequest.of(token, qid, replyId).build()).map(response -> {
            // Only the feed status "OK" counts as success; otherwise the cached reply is left
            // unchanged.
            boolean success = response.getFeed().getStatus().equals("OK");
            if (success) {
                markReplyDeleted(replyId);
            }
            return success;
        });
    }

    public Single<Boolean> hidePublicId(String token, long qid) {
        return dedupRequest(QuestionHidePublicidRequest.of(token, qid).build()).map(response -> {
            // Status code 0 means success; the cached question's nickname is then blanked.
            boolean success = response.getFeed().getEntry().getStatus().getStatusCode() == 0;
            if (success) {
                QuestionBean questionBean = questionCache.get(qid).getValue();
                if (questionBean != null) {
                    questionBean.setNickName("");
                    questionCache.get(qid).onNext(questionBean);
                }
            }
            return success;
        });
    }
    /**
     * Stores the answer author in the profile cache, keyed by nickname.
     */
    private void cacheAnswerUser(AnswerBean answer) {
        modelProvider.getProfileRepository().putProfileCacheEntry(answer.getNickName(), new UserBean(answer.getNickName(), answer.getUserImageUrl(), answer.getUserStatus(), answer.getChieName()));
    }

    /**
     * Fetches a single answer by aid. It returns false without a request when the answer is cached
     * and force is false, false when the response holds no answer, and true once the bean is
     * stored.
     */
    public Single<Boolean> loadBestAnswer(String token, long qid, long aid, boolean force){
        if (!force && answerCache.get(aid).getValue() != null) {
            return Single.just(false);
        }

        Single<ProfileBean> profile;
        if (token == null) {
            profile = Single.just(ProfileBean.EMPTY);
        } else {
            profile = modelProvider.getProfileRepository().getProfile(token);
        }


        return Single.create((SingleOnSubscribe<Boolean>) emitter -> profile.subscribe(p -> {

            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setAid(aid);
            builder.setPage(1L);
            builder.setSortOpt("DESC");
            builder.setFetchFavorite(true);
            builder.setResType(1);
            builder.setNickName(p.getNickname());
            builder.setAccessToken(token);

            dedupRequest(builder.build()).subscribe(response -> {

                DetailGetResponse.Response.Result.Question.Answer[] answer = response.getResponse().getResult().getQuestion().getAnswer();
                if(answer == null || answer.length == 0){
                    emitter.onSuccess(false);
                    return;
                }

                QuestionBean questionBean = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());

                cacheQuestionUser(questionBean);

                // Both branches build the same bean; when one was already cached, its reply count
                // is copied over so a count set by loadReplyBatch or saveReply is kept.
                if(answerCache.get(aid).getValue() == null){
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer[0], questionBean.getUserAid() == answer[0].getAid());
                    answerCache.get(aid).onNext(answerBean);

                    cacheAnswerUser(answerBean);

                } else {
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer[0], questionBean.getUserAid() == answer[0].getAid());
                    answerBean.setReplyCount(answerCache.get(aid).getValue().getReplyCount());
                    answerCache.get(aid).onNext(answerBean);

                    cacheAnswerUser(answerBean);
                }

                emitter.onSuccess(true);

            }, emitter::onError);

        }, emitter::onError));
    }

    /**
     * Requests replies for the given answers of a question in one call. It first sets each cached
     * answer's reply count from the response, then caches every returned reply.
     */
    public Single<Boolean> loadReplyBatch(long qid, Long[] answerIds) {
        return dedupRequest(ReplyGetByQidRequest.of(qid, answerIds).build()).map(response -> {
            // Update reply counts
            ReplyGetByQidResponse.Feed.Result.Answers[] answerResponses = response.getFeed().getResult().getAnswers();
            for (ReplyGetByQidResponse.Feed.Result.Answers responseAnswer : answerResponses) {
                AnswerBean answerBean = answerCache.get(responseAnswer.getAid()).getValue();
                if (answerBean != null) {
                    answerBean.setReplyCount(responseAnswer.getReplyCount());
                    answerCache.get(responseAnswer.getAid()).onNext(answerBean);
                }
            }

            ReplyBean[] replies = ReplyBean.fromDetails(response.getFeed().getResult().getAnswers());
            for (ReplyBean reply : replies) {
                // Only seed the reply id list of an answer while it is still empty
                if(replyIdsCache.get(reply.getAid()).getValue().size() == 0){
                    List<Long> replyIds = replyIdsCache.get(reply.getAid()).getValue();
                    replyIds.add(reply.getReplyId());
                    replyIdsCache.get(reply.getAid()).onNext(replyIds);
                }

                replyCache.get(reply.getReplyId()).onNext(reply);
            }

            return true;
        });
    }

    /**
     * Continues from the stored cursor; once that cursor is -1, this returns false without a
     * request.
     */
    public Single<Boolean> loadMoreReplies(long qid, long aid){
        return fetchReplies(qid, aid, replyStartCache.get(aid));
    }

    /**
     * The -1 check reads the stored cursor, not the start argument, which is why loadReplies
     * writes 1 before calling.
     */
    private Single<Boolean> fetchReplies(long qid, long aid,  long start){
        // -1 marks that all replies of the answer have been loaded
        if(replyStartCache.get(aid) == -1){
            return Single.just(false);
        }

        ReplyGetByAidRequest.ReplyGetByAidRequestBuilder builder = ReplyGetByAidRequest.of(qid, aid);
        builder.start(start);

        return dedupRequest(builder.build()).map(p -> {
            List<Long> replyIds = new ArrayList<>();
            // Every fetched reply is cached whichever branch follows.
            for (ReplyBean reply : ReplyBean.fromSummaries(p.getFeed().getResult())) {
                replyCache.get(reply.getReplyId()).onNext(reply);
                replyIds.add(reply.getReplyId());
            }

            // The first page replaces the id list; later pages append only ids not already
            // present, keeping their order.
            if(start == 1){
                replyIdsCache.get(aid).onNext(replyIds);
            } else {
                List<Long> existingReplies = replyIdsCache.get(aid).getValue();
                for (long replyId : replyIds) {
                    if (!existingReplies.contains(replyId)) {
                        existingReplies.add(replyId);
                    }
                }

                replyIdsCache.get(aid).onNext(existingReplies);
            }

            // The next start is first position plus returned count. For example, with 25
            // available: 1+10=11 is stored (true), then 11+10=21 (true), then 21+5=26 exceeds 25,
            // so -1 is stored (false).
            int total = p.getFeed().getAttribute().getFirstResultPosition();
            int limit = p.getFeed().getAttribute().getTotalResultsReturned();
            int totalReplies = p.getFeed().getAttribute().getTotalResultsAvailable();

            if (total + limit <= totalReplies) {
                replyStartCache.put(aid, (long) total + limit);
                return true;
            } else {
                replyStartCache.put(aid, -1L);
                return false;
            }
        });
    }

    /**
     * On success it starts a forced loadQuestion whose result and errors are ignored; the returned
     * Single does not wait for that reload.
     */
    public Single<Boolean> commitBestAnswer(String token, long qid, long aid, String amount) {
        AnswerCommitBestAnswerRequest.AnswerCommitBestAnswerRequestBuilder builder = AnswerCommitBestAnswerRequest.create(token, qid, aid);
        builder.reward(amount);


        return dedupRequest(builder.build()).map(p -> {
            boolean success = p.isFeed();
            if (success) {
                loadQuestion(token, qid, true).subscribe(answer -> {

                }, error -> {

                });
            }
            return success;
        });
    }

    /**
     * Any successful response gives true; API error 1016 gives false; every other error is passed
     * on.
     */
    public Single<Boolean> confirmDelete(String token, long qid){
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> dedupRequest(QuestionDoDeleteConfirmRequest.create(token, qid, 1).build()).subscribe(p -> emitter.onSuccess(true), e -> {
            if(e instanceof ChiebukuroApiException){
                int code = ((ChiebukuroApiException) e).getErrorCode();
                if(code == 1016){
                    emitter.onSuccess(false);
                    return;
                }
            }

            emitter.onError(e);
        }));
    }

    /**
     * Sends selfdelflg 1 when remove is set and 0 otherwise. Any successful response publishes a
     * placeholder question with status "cancel" and yields true.
     */
    public Single<Boolean> deleteQuestion(String token, long qid, String comment, boolean remove) {
        QuestionDoDeleteRequest.QuestionDoDeleteRequestBuilder builder = QuestionDoDeleteRequest.create(token, qid);
        builder.setCancel_comment(comment);
        builder.setSelfdelflg(remove? 1 : 0);

        return dedupRequest(builder.build()).map(p -> {
            questionCache.get(qid).onNext(new QuestionBean(0, "", "", "", "", 0, 0L, "", false, 0, "", "cancel", 0L, 0L, 0, 0, 0, "", "-1"));
            return true;
        });
    }

    public Single<Boolean> deleteAnswer(String token, long qid, long aid){
        // A false feed leaves the caches untouched and is returned as false.
        return dedupRequest(AnswerDoDeleteAnswerRequest.create(token, qid, aid).build()).map(p -> {
            boolean success = p.isFeed();
            if (success) {
                removeAnswer(qid, aid);
            }
            return success;
        });
    }

    /**
     * The supplement text is written into the cached question only after the request succeeds, and
     * the raw response is passed through.
     */
    public Single<QuestionDoSupplementResponse> supplementQuestion(String token, long qid, String supplement) {
        QuestionDoSupplementRequest.QuestionDoSupplementRequestBuilder builder = QuestionDoSupplementRequest.create(token, qid);
        builder.supplement(supplement);

        return dedupRequest(builder.build()).map(p -> {
            updateSupplement(qid, supplement);
            return p;
        });
    }

    /**
     * For a subcategory the category may be null, in which case only the flag is sent. For a main
     * category null is rejected with an IllegalArgumentException before any request is sent.
     */
    public Single<Boolean> moveCategory(String token, long qid, CategoryBean category, boolean isSubCategory) {
        QuestionMoveCategoryRequest.QuestionMoveCategoryRequestBuilder builder = QuestionMoveCategoryRequest.of(token, qid);
        if (isSubCategory) {
            builder.set_sub_cateid(true);
            if (category != null) {
                builder.sub_cateid(category.getDid());
            }
        } else {
            if (category == null) {
                return Single.error(new IllegalArgumentException());
            }
            builder.cateid(category.getDid());
        }
        return dedupRequest(builder.build()).map(p -> {
            boolean success = p.isFeed();
            if (success) {
                // The cached question takes the category passed in, which for a subcategory may be
                // null.
                QuestionBean questionBean = questionCache.get(qid).getValue();
                if (questionBean != null) {
                    if (isSubCategory) {
                        questionBean.setSubCategory(category);
                    } else {
                        questionBean.setCategory(category);
                    }
                    questionCache.get(qid).onNext(questionBean);
                }
            }

            return success;
        });
    }

    /**
     * Stores or replaces the answer bean. Only an aid that is new to the question goes to the
     * front of the list, raises the answer count by one and marks the question as the user's own
     * answer.
     */
    public void saveAnswer(AnswerBean answer) {
        answerCache.get(answer.getAid()).onNext(answer);

        if (!answerIdsCache.get(answer.getQid()).getValue().contains(answer.getAid())) {
            List<Long> answerIds = answerIdsCache.get(answer.getQid()).getValue();
            answerIds.add(0, answer.getAid());
            answerIdsCache.get(answer.getQid()).onNext(answerIds);
            QuestionBean questionBean = questionCache.get(answer.getQid()).getValue();
            if (questionBean != null) {
                questionBean.setAnsCount(questionBean.getAnsCount() + 1);
                questionBean.setMyAnswer(true);
                questionCache.get(answer.getQid()).onNext(questionBean);
            }
        }

    }

    /**
     * Caches the reply and raises its answer's reply count by one on every call, even when the
     * reply id was already known.
     */
    public void saveReply(ReplyBean reply){
        replyCache.get(reply.getReplyId()).onNext(reply);

        // The id is appended only when every page has already been fetched (cursor -1); otherwise
        // the id list is left unchanged.
        if(replyStartCache.get(reply.getAid()) == -1
                ){
            List<Long> replyIds = replyIdsCache.get(reply.getAid()).getValue();
            if (!replyIds.contains(reply.getReplyId())) {
                replyIds.add(reply.getReplyId());
            }
            replyIdsCache.get(reply.getAid()).onNext(replyIds);
        }

        AnswerBean answerBean = answerCache.get(reply.getAid()).getValue();
        if (answerBean != null) {
            answerBean.setReplyCount(answerBean.getReplyCount() + 1);
            answerCache.get(reply.getAid()).onNext(answerBean);
        }
    }

    /**
     * Returns the updated cached question, or null, with nothing emitted, when the question is not
     * cached.
     */
    public QuestionBean updateFavorite(long qid, boolean isAdding) {
        QuestionBean questionBean = questionCache.get(qid).getValue();
        if (questionBean == null) {
            return null;
        }

        questionBean.setFavorite(isAdding);
        questionCache.get(qid).onNext(questionBean);
        return questionBean;
    }

    private void updateSupplement(long qid, String supplement) {
        QuestionBean questionBean = questionCache.get(qid).getValue();
        if (questionBean == null) {
            return;
        }

        questionBean.setSupplementContent(supplement);
        questionCache.get(qid).onNext(questionBean);
    }

    /**
     * Stores the question author in the profile cache, keyed by nickname.
     */
    private void cacheQuestionUser(QuestionBean question) {
        modelProvider.getProfileRepository().putProfileCacheEntry(question.getNickName(), new UserBean(question.getNickName(), question.getUserImageURL(), question.getUserStatus(), question.getChieName()));
    }
}
