package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;

import g.a.b_2;
import g.a.f_2;

import io.reactivex.subjects.a_2;

import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.network.answer.AnswerDoPostRequest;

public class AnswerPostModel extends RequestModel {
    private final a_2<String> queryRelay;
    private final ModelProvider repository;

    public AnswerPostModel(ModelProvider provider) {
        this.repository = provider;
        queryRelay = a_2.i();
    }

    public String getQuery() {
        return queryRelay.h();
    }

    /**
     * Emits whether the query is non-empty each time the query changes.
     */
    public b_2<Boolean> observeNonEmptyQuery() {
        return queryRelay.d()
                .b(q -> !TextUtils.isEmpty(q));
    }

    public void clearQuery() {
        setQuery("");
    }

    public void setQuery(String query) {
        queryRelay.c(query);
    }

    /**
     * A parent id of 0 means a top-level answer, because only positive ids are sent as the parent.
     */
    public f_2<AnswerBean> postAnswer(String yAuthToken, String body, long qid) {
        return postReply(yAuthToken, body, qid, 0L);
    }

    public f_2<AnswerBean> postReply(String yAuthToken, String body, long qid, long parentAid) {
        AnswerDoPostRequest.Builder builder = AnswerDoPostRequest.create(yAuthToken, qid);
        builder.setBody(body);
        builder.setQuery(queryRelay.h());
        if (parentAid > 0) {
            builder.setParentAid(parentAid);
        }

        // The profile is loaded first so that the posted answer can carry its author.
        return repository.getShareModel()
                .loadProfile(yAuthToken)
                .a(me -> dedupRequest(builder.build())
                    .b(res -> {
                        // The query is cleared only after the post succeeds; a failed post keeps
                        // it.
                        setQuery("");

                        AnswerBean posted = AnswerBean.createPosted(res.getFeed(), body, me);

                        repository.getSearchHistoryModel().add(posted);

                        return posted;
                }));
    }

}
