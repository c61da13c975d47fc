/*
 * Posts an answer to a question, optionally as a reply, carrying along an image held in a
 * BehaviorSubject. postAnswer first loads the poster's profile, then sends the request through the
 * duplicate guard, and on success clears the held image and stores the posted answer in the
 * question repository.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.network.answer.AnswerDoPostRequest;

public class AnswerPostModel extends RequestModel {
    private final BehaviorSubject<String> imageRelay;
    private final ModelProvider repository;

    public AnswerPostModel(ModelProvider provider) {
        this.repository = provider;
        imageRelay = BehaviorSubject.create();
    }

    public String getImage() {
        // Returns null until setImage or clearImage has been called once.
        return imageRelay.getValue();
    }

    public Observable<Boolean> observeHasImage() {
        // Emits true for a non-empty image string and false for null or empty, replaying the
        // latest value to new subscribers.
        return imageRelay.hide()
                .map(q -> !TextUtils.isEmpty(q));
    }

    public void clearImage() {
        setImage("");
    }

    public void setImage(String query) {
        imageRelay.onNext(query);
    }

    public Single<AnswerBean> postAnswer(String yAuthToken, String body, long qid) {
        return postAnswer(yAuthToken, body, qid, 0L);
    }

    public Single<AnswerBean> postAnswer(String yAuthToken, String body, long qid, long parentAid) {
        AnswerDoPostRequest.AnswerDoPostRequestBuilder builder = AnswerDoPostRequest.create(yAuthToken, qid);
        builder.content(body);
        // The image is read now, when postAnswer is called, not when the request is sent.
        builder.picdata(imageRelay.getValue());
        // Zero or negative parent ids leave the aid unset, which is how the three-argument
        // overload posts a plain answer.
        if (parentAid > 0) {
            builder.aid(parentAid);
        }

        return repository.getProfileRepository()
                .getProfile(yAuthToken)
                .flatMap(me -> dedupRequest(builder.build())
                    .map(res -> {
                        // Cleared only after the server accepts the post, so a failed post keeps
                        // the image for a retry.
                        setImage("");

                        AnswerBean posted = AnswerBean.createPosted(res.getFeed(), body, me);

                        repository.getQuestionRepository().saveAnswer(posted);

                        return posted;
                }));
    }

}
