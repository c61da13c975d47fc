package jp.co.weltalin.android.ychiebukuro.model;

import g.a.b_2;
import g.a.f_2;
import g.a.i_2;

import io.reactivex.subjects.a_2;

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

    private final FactoryCache<a_2<QuestionBean>> questionCache;
    private final FactoryCache<a_2<List<Long>>> answerIdsCache;
    private final FactoryCache<a_2<AnswerBean>> answerCache;
    private final FactoryCache<a_2<List<Long>>> replyIdsCache;
    private final FactoryCache<a_2<ReplyBean>> replyCache;
    private final FactoryCache<Long> totalCountCache;
    private final FactoryCache<Long> replyStartCache;
    private final ModelProvider modelProvider;

    public QuestionRepository(ModelProvider modelProvider) {
        this.modelProvider = modelProvider;
        this.questionCache = new FactoryCache<>(a_2::i);
        // Answer and reply id lists start empty, so the loops and contains checks below can read
        // them directly.
        this.answerIdsCache = new FactoryCache<>(() -> a_2.e(new ArrayList<>()));
        this.answerCache = new FactoryCache<>(a_2::i);
        this.replyIdsCache = new FactoryCache<>(() -> a_2.e(new ArrayList<>()));
        this.replyCache = new FactoryCache<>(a_2::i);
        // The start indices default to 1, the first page. -1 stored later marks that paging has
        // ended.
        this.totalCountCache = new FactoryCache<>(() -> 1L);
        this.replyStartCache = new FactoryCache<>(() -> 1L);

    }

    private void markReplyDeleted(long replyId) {
        ReplyBean reply = replyCache.get(replyId).h();
        if (reply == null) {
            return;
        }
        // The reply entry is kept, with its content cleared and its status changed, so lists
        // holding its id still resolve it.
        reply.setContent(null);
        reply.setStatus(31);
        replyCache.get(replyId).c(reply);
    }

    public QuestionBean getQuestion(long qid){
        return questionCache.get(qid).h();
    }

    public b_2<ReplyBean> observeReply(long replyId){
        return replyCache.get(replyId).d();
    }

    public void clearAnswers(long qid) {
        // Cached replies of each listed answer are dropped before the answer id list is emptied.
        // The answer beans and their reply id lists stay cached.
        for (long answerId : answerIdsCache.get(qid).h()) {
            for (long replyId : replyIdsCache.get(answerId).h()) {
                replyCache.remove(replyId);
            }
        }
        answerIdsCache.get(qid).c(new ArrayList<>());
    }

    public b_2<List<Long>> observeReplyIds(long aid) {
        return replyIdsCache.get(aid).d();
    }

    public b_2<AnswerBean> observeAnswer(long aid) {
        return answerCache.get(aid).d();
    }

    public b_2<List<Long>> observeAnswerIds(long qid) {
        return answerIdsCache.get(qid).d();
    }

    public b_2<QuestionBean> observeQuestion(long qid) {
        return questionCache.get(qid).d();
    }

    public f_2<Boolean> loadQuestion(String token, long qid, boolean force) {
        // An unforced call with a question already cached sends no request. It reports whether
        // more answers can still be paged, since totalCountCache is -1 once the next start failed
        // to parse.
        if (!force && questionCache.get(qid).h() != null) {
            return f_2.a(totalCountCache.get(qid) >= 0);
        }

        f_2<ProfileBean> userNickname;
        if (token == null) {
            userNickname = f_2.a(ProfileBean.EMPTY);
        } else {
            userNickname = modelProvider.getShareModel().getProfile(token);
        }

        // The page size here is 5, while loadAnswers asks for 20 per page starting at the cached
        // next start. A null token loads with the empty profile instead of fetching one.
        return f_2.a((i_2<Boolean>) emitter -> userNickname.a(profile -> {
            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setResults(5L);
            builder.setPage(1L);
            builder.setSort("DESC");
            builder.setDetailed(true);
            builder.setMode(1);
            builder.setNickname(profile.getNickname());
            builder.setToken(token);
            dedupRequest(builder.build()).a(response -> {
                QuestionBean question = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());
                questionCache.get(qid).c(question);

                cacheQuestionUser(question);

                DetailGetResponse.Response.Result2.Question.Answer[] answers = response.getResponse().getResult().getQuestion().getAnswer();

                List<Long> answerIds = new ArrayList<>();

                for (DetailGetResponse.Response.Result2.Question.Answer answer : answers) {
                    answerIds.add(answer.getAid());
                }

                answerIdsCache.get(qid).c(answerIds);

                List<Long> replyAids = new ArrayList<>();

                DetailGetResponse.Response.Result2.Question.Answer bestAnswer = response.getResponse().getResult().getQuestion().getBestAnswer();

                if (bestAnswer != null) {
                    // The best answer's id goes first in the reply batch and is also cached as an
                    // answer. It may appear again below if the answer list holds it too.
                    replyAids.add(bestAnswer.getAid());
                    AnswerBean answer = AnswerBean.fromApiAnswer(qid, bestAnswer, question.getUserAid() == bestAnswer.getAid());
                    answerCache.get(bestAnswer.getAid()).c(answer);

                    cacheAnswerUser(answer);
                }

                for (DetailGetResponse.Response.Result2.Question.Answer answer : answers) {
                    replyAids.add(answer.getAid());
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer, question.getUserAid() == answer.getAid());
                    answerCache.get(answer.getAid()).c(answerBean);

                    cacheAnswerUser(answerBean);
                }

                if(replyAids.size() > 0){
                    loadReplyBatch(qid, replyAids.toArray(new Long[replyAids.size()])).a(aids -> {
                        try {
                            // The response's next start becomes the start of the next loadAnswers
                            // page. A value that does not parse stores -1, which makes loadAnswers
                            // return false without a request and makes a later unforced
                            // loadQuestion report false.
                            totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextStart()));
                            emitter.a(true);
                        } catch (NumberFormatException e) {
                            totalCountCache.put(qid, -1L);
                            emitter.a(false);
                        }
                    }, emitter::a);
                } else {
                    try {
                        totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextStart()));
                        emitter.a(true);
                    } catch (NumberFormatException e) {
                        totalCountCache.put(qid, -1L);
                        emitter.a(false);
                    }
                }


            }, e -> {
                if (e instanceof ChiebukuroApiException) {
                    int errorCode = ((ChiebukuroApiException) e).getErrorCode();
                    // These API errors mean the question no longer exists
                    if (errorCode == 1001 || errorCode == 3102 || errorCode == 3101) {
                        // A placeholder bean with status "deleted" is published in place of the
                        // question, so observers see the removal. The emitter gets false rather
                        // than the error.
                        questionCache.get(qid).c(new QuestionBean(0, "", "", "", "", 0, 0L, "", false, 0, "", "deleted", 0L, 0L, 0, 0, 0, "", "-1"));
                        emitter.a(false);
                        return;
                    }
                }
                emitter.a(e);
            });
        }, emitter::a));
    }

    public f_2<Integer> niceQuestion(String token, long qid) {
        QuestionBean questionBean = questionCache.get(qid).h();
        if (questionBean != null) {
            // The nice count is raised and published before the request is sent, so observers
            // update at once. The returned value is the server's count.
            questionBean.setNiceCount(questionBean.getNiceCount() + 1);
            questionBean.setNice(true);
            questionCache.get(qid).c(questionBean);
        }

        return dedupRequest(PochiPostNiceQueRequest.create(token, qid).fetch()).b(p -> p.getResult().getCount());
    }

    public f_2<Boolean> loadAnswers(String token, long qid) {
        // -1 in totalCountCache means paging has ended or the next start was unreadable, so no
        // request is sent.
        if (totalCountCache.get(qid) == -1) {
            return f_2.a(false);
        }

        f_2<ProfileBean> userNickname;
        if (token == null) {
            userNickname = f_2.a(ProfileBean.EMPTY);
        } else {
            userNickname = modelProvider.getShareModel().getProfile(token);
        }

        return f_2.a((i_2<Boolean>) emitter -> userNickname.a(profile -> {
            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setResults(20L);
            builder.setPage(1L);
            builder.setSort("DESC");
            builder.setDetailed(true);
            builder.setMode(1);
            builder.setNickname(profile.getNickname());
            builder.setStart(totalCountCache.get(qid));
            builder.setToken(token);
            dedupRequest(builder.build()).a(response -> {

                QuestionBean question = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());

                DetailGetResponse.Response.Result2.Question.Answer[] answers = response.getResponse().getResult().getQuestion().getAnswer();

                // The cached id list is extended in place and republished. Ids already present
                // keep their position and are not added twice.
                List<Long> answerIds = answerIdsCache.get(qid).h();

                for (DetailGetResponse.Response.Result2.Question.Answer answer : answers) {
                    if (!answerIds.contains(answer.getAid())) {
                        answerIds.add(answer.getAid());
                    }

                    // Answers already cached are left as they are, so values set locally (reply
                    // counts, nice state) are not overwritten by this page.
                    if(answerCache.get(answer.getAid()).h() == null) {
                        AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer, question.getUserAid() == answer.getAid());
                        answerCache.get(answer.getAid()).c(answerBean);

                        cacheAnswerUser(answerBean);

                    }
                }

                answerIdsCache.get(qid).c(answerIds);

                if (answerIds.size() > 0) {
                    // Reply counts are reloaded for every answer id known so far, not just this
                    // page's.
                    loadReplyBatch(qid, answerIds.toArray(new Long[answerIds.size()])).a(aids -> {
                        try {
                            totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextStart()));
                            emitter.a(true);
                        } catch (NumberFormatException e) {
                            totalCountCache.put(qid, -1L);
                            emitter.a(false);
                        }
                    }, emitter::a);
                } else {
                    try {
                        totalCountCache.put(qid, Long.parseLong(response.getResponse().getResult().getAttributes().getNextStart()));
                        emitter.a(true);
                    } catch (NumberFormatException e) {
                        totalCountCache.put(qid, -1L);
                        emitter.a(false);
                    }
                }


            }, emitter::a);
        }, emitter::a));
    }

    public f_2<Integer> niceAnswer(String token, long qid, long aid) {
        AnswerBean answerBean = answerCache.get(aid).h();
        if (answerBean != null) {
            // The count is raised before the request is sent, as in niceQuestion. The returned
            // value is the server's count.
            answerBean.setNiceCount(answerBean.getNiceCount() + 1);
            answerBean.setNice(true);
            answerCache.get(aid).c(answerBean);
        }
        return dedupRequest(PochiPostPochiQueansRequest.create(token, qid, aid).fetch()).b(p -> p.getResult().getCount());
    }

    private void removeAnswer(long qid, long aid) {
        QuestionBean questionBean = questionCache.get(qid).h();
        if (questionBean != null) {
            // The answer count is lowered and the my-answer flag cleared, mirroring what
            // saveAnswer does when it adds an answer.
            questionBean.setAnsCount(questionBean.getAnsCount() - 1);
            questionBean.setMyAnswer(false);
            questionCache.get(qid).c(questionBean);
        }

        List<Long> answerIds = answerIdsCache.get(qid).h();

        answerIds.remove(aid);

        answerIdsCache.get(qid).c(answerIds);

        AnswerBean answerBean = answerCache.get(aid).h();
        if (answerBean == null) {
            return;
        }

        // The answer bean stays cached with its content cleared, so observers of this id get a
        // republished value, not a missing one.
        answerBean.setContent(null);
        answerCache.get(aid).c(answerBean);
    }


    public f_2<Boolean> loadReplies(long qid, long aid){
        // Resetting the start to 1 makes fetchReplies replace the id list instead of appending to
        // it.
        replyStartCache.put(aid, 1L);

        return fetchReplies(qid, aid, 1L);
    }

    public f_2<Boolean> deleteReply(String token, long qid, long replyId) {
        return dedupRequest(ReplyDeleteByIdRequest.of(token, qid, replyId).fetch()).b(response -> {
            // Success means the result status is exactly "OK". Only then is the cached reply
            // marked deleted.
            boolean success = response.getResult().getStatus().equals("OK");
            if (success) {
                markReplyDeleted(replyId);
            }
            return success;
        });
    }

    public f_2<Boolean> hidePublicId(String token, long qid) {
        return dedupRequest(QuestionHidePublicidRequest.of(token, qid).fetch()).b(response -> {
            // Only status code 0 counts as success, and only then is the cached nickname cleared.
            boolean success = response.getFeed().getResult().getStatus().getCode() == 0;
            if (success) {
                QuestionBean questionBean = questionCache.get(qid).h();
                if (questionBean != null) {
                    questionBean.setNickName("");
                    questionCache.get(qid).c(questionBean);
                }
            }
            return success;
        });
    }
    private void cacheAnswerUser(AnswerBean answer) {
        modelProvider.getShareModel().putUser(answer.getNickName(), new UserBean(answer.getNickName(), answer.getUserImageUrl(), answer.getUserStatus(), answer.getChieName()));
    }

    public f_2<Boolean> loadBestAnswer(String token, long qid, long aid, boolean force){
        // An unforced call with the answer already cached sends no request and returns false.
        if (!force && answerCache.get(aid).h() != null) {
            return f_2.a(false);
        }

        f_2<ProfileBean> profile;
        if (token == null) {
            profile = f_2.a(ProfileBean.EMPTY);
        } else {
            profile = modelProvider.getShareModel().getProfile(token);
        }


        return f_2.a((i_2<Boolean>) emitter -> profile.a(p -> {

            DetailGetRequest.DetailGetRequestBuilder builder = DetailGetRequest.builderForQid(qid);
            builder.setAid(aid);
            builder.setPage(1L);
            builder.setSort("DESC");
            builder.setDetailed(true);
            builder.setMode(1);
            builder.setNickname(p.getNickname());
            builder.setToken(token);

            dedupRequest(builder.build()).a(response -> {

                DetailGetResponse.Response.Result2.Question.Answer[] answer = response.getResponse().getResult().getQuestion().getAnswer();
                // An empty or missing answer array ends the load with false, and no answer or user
                // is cached.
                if(answer == null || answer.length == 0){
                    emitter.a(false);
                    return;
                }

                QuestionBean questionBean = QuestionBean.parseDetail(response.getResponse().getResult().getQuestion());

                cacheQuestionUser(questionBean);

                // The first branch caches a new answer. The second replaces the cached bean but
                // keeps its reply count, which loadReplyBatch sets.
                if(answerCache.get(aid).h() == null){
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer[0], questionBean.getUserAid() == answer[0].getAid());
                    answerCache.get(aid).c(answerBean);

                    cacheAnswerUser(answerBean);

                } else {
                    AnswerBean answerBean = AnswerBean.fromApiAnswer(qid, answer[0], questionBean.getUserAid() == answer[0].getAid());
                    answerBean.setReplyCount(answerCache.get(aid).h().getReplyCount());
                    answerCache.get(aid).c(answerBean);

                    cacheAnswerUser(answerBean);
                }

                emitter.a(true);

            }, emitter::a);

        }, emitter::a));
    }

    public f_2<Boolean> loadReplyBatch(long qid, Long[] answerIds) {
        return dedupRequest(ReplyGetByQidRequest.of(qid, answerIds).fetch()).b(response -> {
            // Update reply counts
            ReplyGetByQidResponse.Feed.Result2.Answers[] answerResponses = response.getFeed().getResult().getAnswers();
            // Only answers already in answerCache get their reply count updated. Counts for ids
            // not cached are dropped.
            for (ReplyGetByQidResponse.Feed.Result2.Answers responseAnswer : answerResponses) {
                AnswerBean answerBean = answerCache.get(responseAnswer.getAid()).h();
                if (answerBean != null) {
                    answerBean.setReplyCount(responseAnswer.getReplyCount());
                    answerCache.get(responseAnswer.getAid()).c(answerBean);
                }
            }

            ReplyBean[] replies = ReplyBean.fromDetails(response.getFeed().getResult().getAnswers());
            for (ReplyBean reply : replies) {
                // Only seed the reply id list of an answer while it is still empty
                if(replyIdsCache.get(reply.getAid()).h().size() == 0){
                    List<Long> replyIds = replyIdsCache.get(reply.getAid()).h();
                    replyIds.add(reply.getReplyId());
                    replyIdsCache.get(reply.getAid()).c(replyIds);
                }

                replyCache.get(reply.getReplyId()).c(reply);
            }

            return true;
        });
    }

    public f_2<Boolean> loadMoreReplies(long qid, long aid){
        return fetchReplies(qid, aid, replyStartCache.get(aid));
    }

    private f_2<Boolean> fetchReplies(long qid, long aid,  long start){
        // -1 marks that all replies of the answer have been loaded
        if(replyStartCache.get(aid) == -1){
            return f_2.a(false);
        }

        ReplyGetByAidRequest.ReplyGetByAidRequestBuilder builder = ReplyGetByAidRequest.of(qid, aid);
        builder.setStart(start);

        return dedupRequest(builder.build()).b(p -> {
            List<Long> replyIds = new ArrayList<>();
            for (ReplyBean reply : ReplyBean.fromSummaries(p.getFeed().getReplies())) {
                replyCache.get(reply.getReplyId()).c(reply);
                replyIds.add(reply.getReplyId());
            }

            // The first page replaces the whole id list. Later pages append only ids not yet
            // present, keeping the order they arrived in.
            if(start == 1){
                replyIdsCache.get(aid).c(replyIds);
            } else {
                List<Long> existingReplies = replyIdsCache.get(aid).h();
                for (long replyId : replyIds) {
                    if (!existingReplies.contains(replyId)) {
                        existingReplies.add(replyId);
                    }
                }

                replyIdsCache.get(aid).c(existingReplies);
            }

            int total = p.getFeed().getAttributes().getStart();
            int limit = p.getFeed().getAttributes().getCount();
            int totalReplies = p.getFeed().getAttributes().getTotal();

            // Example: start 1, count 20, total 45 gives next start 21. Start 21 gives 41, since
            // 41 <= 45. Start 41 with count 5 gives 46 > 45, so -1 is stored and further calls
            // return false.
            if (total + limit <= totalReplies) {
                replyStartCache.put(aid, (long) total + limit);
                return true;
            } else {
                replyStartCache.put(aid, -1L);
                return false;
            }
        });
    }

    public f_2<Boolean> commitBestAnswer(String token, long qid, long aid, String amount) {
        AnswerCommitBestAnswerRequest.AnswerCommitBestAnswerRequestBuilder builder = AnswerCommitBestAnswerRequest.create(token, qid, aid);
        builder.setReward(amount);


        return dedupRequest(builder.build()).b(p -> {
            boolean success = p.isSuccess();
            if (success) {
                // After a best answer is committed, the question is force-reloaded so the cache
                // shows the new state. The result and any error of that reload are ignored, and
                // success is returned without waiting for it.
                loadQuestion(token, qid, true).a(answer -> {

                }, error -> {

                });
            }
            return success;
        });
    }

    public f_2<Boolean> confirmDelete(String token, long qid){
        return f_2.a((i_2<Boolean>) emitter -> dedupRequest(QuestionDoDeleteConfirmRequest.create(token, qid, 1).fetch()).a(p -> emitter.a(true), e -> {
            if(e instanceof ChiebukuroApiException){
                int code = ((ChiebukuroApiException) e).getErrorCode();
                // Error 1016 is reported as false instead of as an error. Other failures pass
                // through unchanged.
                if(code == 1016){
                    emitter.a(false);
                    return;
                }
            }

            emitter.a(e);
        }));
    }

    public f_2<Boolean> deleteQuestion(String token, long qid, String comment, boolean remove) {
        QuestionDoDeleteRequest.QuestionDoDeleteRequestBuilder builder = QuestionDoDeleteRequest.create(token, qid);
        builder.setCancelComment(comment);
        builder.setSelfdelflg(remove? 1 : 0);

        return dedupRequest(builder.build()).b(p -> {
            // The cached question is replaced by a placeholder with status "cancel" whenever the
            // request completes, without checking the response.
            questionCache.get(qid).c(new QuestionBean(0, "", "", "", "", 0, 0L, "", false, 0, "", "cancel", 0L, 0L, 0, 0, 0, "", "-1"));
            return true;
        });
    }

    public f_2<Boolean> deleteAnswer(String token, long qid, long aid){
        return dedupRequest(AnswerDoDeleteAnswerRequest.create(token, qid, aid).fetch()).b(p -> {
            boolean success = p.isSuccess();
            if (success) {
                removeAnswer(qid, aid);
            }
            return success;
        });
    }

    public f_2<QuestionDoSupplementResponse> supplementQuestion(String token, long qid, String supplement) {
        QuestionDoSupplementRequest.QuestionDoSupplementRequestBuilder builder = QuestionDoSupplementRequest.create(token, qid);
        builder.supplement(supplement);

        return dedupRequest(builder.build()).b(p -> {
            // The cached supplement is replaced with the text sent, and the raw response is passed
            // on unchanged.
            updateSupplement(qid, supplement);
            return p;
        });
    }

    public f_2<Boolean> moveCategory(String token, long qid, CategoryBean category, boolean isSubCategory) {
        QuestionMoveCategoryRequest.QuestionMoveCategoryRequestBuilder builder = QuestionMoveCategoryRequest.of(token, qid);
        // For a sub-category, a null category still sends the request with the sub-category flag
        // and no id, and null is then stored as the sub-category. A main category must be
        // non-null, or the call fails with IllegalArgumentException and sends nothing.
        if (isSubCategory) {
            builder.setSubCateid(true);
            if (category != null) {
                builder.subCateid(category.getDid());
            }
        } else {
            if (category == null) {
                return f_2.a(new IllegalArgumentException());
            }
            builder.cateid(category.getDid());
        }
        return dedupRequest(builder.build()).b(p -> {
            boolean success = p.isSuccess();
            if (success) {
                QuestionBean questionBean = questionCache.get(qid).h();
                if (questionBean != null) {
                    if (isSubCategory) {
                        questionBean.setSubCategory(category);
                    } else {
                        questionBean.setCategory(category);
                    }
                    questionCache.get(qid).c(questionBean);
                }
            }

            return success;
        });
    }

    public void saveAnswer(AnswerBean answer) {
        answerCache.get(answer.getAid()).c(answer);

        if (!answerIdsCache.get(answer.getQid()).h().contains(answer.getAid())) {
            List<Long> answerIds = answerIdsCache.get(answer.getQid()).h();
            // A new answer goes to the front of the list. The answer count and my-answer flag
            // change only when the id was not already listed, so saving the same answer twice
            // counts once.
            answerIds.add(0, answer.getAid());
            answerIdsCache.get(answer.getQid()).c(answerIds);
            QuestionBean questionBean = questionCache.get(answer.getQid()).h();
            if (questionBean != null) {
                questionBean.setAnsCount(questionBean.getAnsCount() + 1);
                questionBean.setMyAnswer(true);
                questionCache.get(answer.getQid()).c(questionBean);
            }
        }

    }

    public void saveReply(ReplyBean reply){
        replyCache.get(reply.getReplyId()).c(reply);

        // A new reply id is appended only once every page has been loaded (-1). Otherwise the next
        // loadMoreReplies page brings it in. The answer's reply count is raised either way.
        if(replyStartCache.get(reply.getAid()) == -1
                ){
            List<Long> replyIds = replyIdsCache.get(reply.getAid()).h();
            if (!replyIds.contains(reply.getReplyId())) {
                replyIds.add(reply.getReplyId());
            }
            replyIdsCache.get(reply.getAid()).c(replyIds);
        }

        AnswerBean answerBean = answerCache.get(reply.getAid()).h();
        if (answerBean != null) {
            answerBean.setReplyCount(answerBean.getReplyCount() + 1);
            answerCache.get(reply.getAid()).c(answerBean);
        }
    }

    public QuestionBean updateFavorite(long qid, boolean isAdding) {
        QuestionBean questionBean = questionCache.get(qid).h();
        // Returns null, and changes nothing, when no question is cached for this id.
        if (questionBean == null) {
            return null;
        }

        questionBean.setFavorite(isAdding);
        questionCache.get(qid).c(questionBean);
        return questionBean;
    }

    private void updateSupplement(long qid, String supplement) {
        QuestionBean questionBean = questionCache.get(qid).h();
        if (questionBean == null) {
            return;
        }

        questionBean.setSupplementContent(supplement);
        questionCache.get(qid).c(questionBean);
    }

    private void cacheQuestionUser(QuestionBean question) {
        modelProvider.getShareModel().putUser(question.getNickName(), new UserBean(question.getNickName(), question.getUserImageURL(), question.getUserStatus(), question.getChieName()));
    }
}
