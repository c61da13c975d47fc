/*
 * Holds the user's notice list in memory and talks to the notice API. fetchNotifications downloads
 * notices, turns supported types into Notice objects and publishes them, while the mark methods
 * send read requests. Each request goes through RequestModel.dedupRequest, and every network
 * method returns false at once, without a request, when the access token is null or empty.
 * Observers see the list through a subject that always holds a current value; markAllRead,
 * clearNotifications, removeNotification and fetchNotifications replace or change that value.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.bean.Notice;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.notice.NoticeAllReadRequest;
import jp.co.weltalin.android.ychiebukuro.network.notice.NoticeListForIosV4Request;
import jp.co.weltalin.android.ychiebukuro.network.notice.NoticeReadRequest;
import jp.co.weltalin.android.ychiebukuro.network.notice2.NoticeListForIosV4Response;
import jp.co.weltalin.android.ychiebukuro.network.notice2.NoticeReadResponse;

public class NoticeModel extends RequestModel {

    /**
     * Created with an empty list, so a new subscriber gets an empty list right away rather than
     * waiting for the first fetch.
     */
    private final BehaviorSubject<List<Notice>> notifications;

    public Observable<List<Notice>> observeNotifications() {
        return notifications.hide();
    }

    public Observable<Boolean> observeHasNotifications() {
        // Emits true while the current list has at least one notice; for example it emits false
        // after clearNotifications.
        return notifications.hide().map(it -> it.size() > 0);
    }

    public NoticeModel() {
        super();
        notifications = BehaviorSubject.createDefault(new ArrayList<>());
    }

    public Single<Boolean> markGradeUpRead(String accessToken) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(false);

        NoticeReadRequest.NoticeReadRequestBuilder builder = NoticeReadRequest.builderWithAccessToken(accessToken);
        builder.notice_type("grade_up");

        return dedupRequest(builder.build()).map(NoticeReadResponse::isFeed);
    }

    public Single<Boolean> markAllRead(String accessToken) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(false);

        NoticeAllReadRequest request = NoticeAllReadRequest.builderWithAccessToken(accessToken).build();

        // The local list is emptied only when the server's feed entry reports success; on false
        // the earlier notices stay.
        return dedupRequest(request).map(it -> {
            boolean success = it.getFeed().isEntry();
            if(success)
                clearNotifications();
            return success;
        });
    }

    public void clearNotifications() {
        notifications.onNext(new ArrayList<>());
    }

    public Single<Boolean> fetchNotifications(String accessToken) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(false);

        NoticeListForIosV4Request noticeRequest =
                NoticeListForIosV4Request.builderWithAccessToken(accessToken).build();

        // The downloaded list replaces the old one entirely, so notices absent from the response
        // disappear.
        return dedupRequest(noticeRequest).map(it -> {
            NoticeListForIosV4Response.Feed.Entry.NoticeList[] list = it.getFeed().getEntry().getNoticeList();
            List<Notice> notices = new ArrayList<>();
            for (NoticeListForIosV4Response.Feed.Entry.NoticeList item : list) {
                String type = item.getType();
                long targetId = 0;
                long blogId = 0;
                switch (type) {
                    case "new_ans":
                    case "ba":
                    case "supplement":
                    case "que_limit":
                    case "que_good":
                    case "ans_good":
                    case "empathy":
                    case "rsba":
                        // These types need the target as a number; a target that does not parse
                        // drops the whole notice through continue.
                        try {
                            targetId = Long.parseLong(item.getTarget());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        break;
                    case "reply":
                        // For a pc URL ending in "/q12345" the segment "q12345" gives targetId
                        // 12345; if no segment parses, targetId stays 0 and the notice is still
                        // kept.
                        String[] paths = item.getUrl_pc().split("/");
                        // Get targetId from the first path segment starting with 'q'
                        for (String path : paths) {
                            if (path.indexOf('q') == 0) {
                                try {
                                    targetId = Long.parseLong(path.substring(1, path.length()));
                                    break;
                                } catch (NumberFormatException e) {
                                    // do nothing
                                }
                            }
                        }
                        // Get blogId from the target after its 4-character prefix
                        try {
                            // Unlike targetId, a blogId that fails to parse drops the notice
                            // entirely.
                            blogId = Long.parseLong(item.getTarget().substring(4));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        break;
                    // grade_up notices keep both ids at 0.
                    case "grade_up":
                        break;
                    default:
                        // Any type not listed above is left out of the list.
                        continue;
                }
                Notice notice = new Notice(
                        item.getType(),
                        item.getLast_event_time() * 1000L,
                        TextFormatter.format(item.getNote()),
                        targetId,
                        blogId);
                notices.add(notice);
            }

            notifications.onNext(notices);

            return true;
        });
    }

    public Single<Boolean> markEmpathyRead(String accessToken, Long qid) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(false);

        NoticeReadRequest.NoticeReadRequestBuilder builder = NoticeReadRequest.builderWithAccessToken(accessToken);
        builder.notice_type("empathy");
        builder.qid(qid);

        return dedupRequest(builder.build()).map(NoticeReadResponse::isFeed);
    }

    public boolean removeNotification(Notice notice) {
        // The list is changed in place and the same object is emitted again, so a subscriber still
        // holding an earlier emission sees the removal too. Removal relies on Notice equality, and
        // the list is emitted even when nothing was removed.
        List<Notice> notices = notifications.getValue();
        boolean removed = notices.remove(notice);
        notifications.onNext(notices);
        return removed;
    }

    public Single<Boolean> markRead(String accessToken, HashMap<String, String> params) {
        if (TextUtils.isEmpty(accessToken))
            return Single.just(false);

        NoticeReadRequest.NoticeReadRequestBuilder builder = NoticeReadRequest.builderWithAccessToken(accessToken);
        // extendParam supplies the caller's own parameters, unlike markGradeUpRead and
        // markEmpathyRead, which set notice_type themselves.
        builder.extendParam(params);
        return dedupRequest(builder.build()).map(NoticeReadResponse::isFeed);
    }

}
