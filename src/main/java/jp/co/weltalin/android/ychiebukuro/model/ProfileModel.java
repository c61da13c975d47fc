/*
 * Keeps the name of an image waiting to be attached to the next reply, and posts replies with it.
 * The name lives in a BehaviorSubject. getImage returns the latest value, and observeHasImage
 * emits whether it is non-empty, replaying the current state to each new subscriber. postReply
 * first loads the poster's profile through the ModelProvider, then sends the reply, clears the
 * image and saves the new reply in the question repository.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.ReplyBean;
import jp.co.weltalin.android.ychiebukuro.network.s.reply.ReplyNewReplyRequest;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyNewReplyResponse;

public class ProfileModel extends RequestModel {
    /**
     * Created with no value, so getImage returns null until setImage runs, and observeHasImage
     * emits nothing before then.
     */
    private final BehaviorSubject<String> imageSubject;
    private final ModelProvider repository;

    public ProfileModel(ModelProvider repository) {
        this.repository = repository;
        imageSubject = BehaviorSubject.create();
    }

    public String getImage() {
        return imageSubject.getValue();
    }

    public Observable<Boolean> observeHasImage() {
        return imageSubject.hide().map(name -> !TextUtils.isEmpty(name));
    }

    public void setImage(String name) {
        imageSubject.onNext(name);
    }

    public Single<ReplyNewReplyResponse> postReply(final long qid,
            final long aid,
            final String bestAnswerPayload,
            final String accessToken) {
        ReplyNewReplyRequest.ReplyNewReplyRequestBuilder builder = ReplyNewReplyRequest.create(accessToken, qid, aid, bestAnswerPayload);
        builder.setDevice(6);
        // The name is read here, when postReply is called, not when the request is sent.
        builder.setBase64binary(imageSubject.getValue());
        // The reply request is built and sent only after getProfile succeeds. If the profile
        // lookup fails, nothing is posted and its error reaches the subscriber.
        return repository.getProfileRepository().getProfile(accessToken).flatMap(bean -> dedupRequest(builder.build())
                .map(response -> {
                    // Runs only after a successful response, so a failed post keeps the image for
                    // another try. Observers of observeHasImage then receive false.
                    setImage("");
                    QuestionBean question = repository.getQuestionRepository().getQuestion(qid);
                    // True only when the question is found in the local repository and its
                    // nickname is empty. A question missing from the repository gives false.
                    boolean resolved = question != null && question.getNickName().isEmpty();
                    ReplyBean newItem = ReplyBean.fromProfile(response.getFeed().getResult(), resolved, bean);
                    repository.getQuestionRepository().saveReply(newItem);
                    return response;
                }));
    }

}
