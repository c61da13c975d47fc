/*
 * Builds reply beans from three response shapes: replies listed by question, replies listed by
 * answer, and a newly posted reply. Every factory uses "" as the image URL when the item has no
 * image object. Each one normalizes the created date with normalizeDate and runs content through
 * TextFormatter. It fills the final fields through the constructor and then sets content and
 * status.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyGetByAidResponse;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyGetByQidResponse;
import jp.co.weltalin.android.ychiebukuro.network.reply.ReplyNewReplyResponse;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 返答情報を定義するクラス。
 */
@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public class ReplyBean {
    /** QuestionBeanのID **/
    private final long qid;
    /** AnswerBeanのID **/
    private final long aid;
    /** ReplyBeanのID **/
    private final long replyId;
    /** ユーザのニックネーム */
    private final String nickname;
    /** おとくさん会員名 */
    private final String chieName;
    /** 投稿日時 */
    private final String created;
    /** 返答オーナーのタイプ */
    private final int ownerType;
    /** サムネイル画像のURL */
    private final String imageURL;

    /** 返答の本文 */
    @Setter
    private String content;

    /**
     * Reply status, copied unchanged from the response item by every factory.
     */
    @Setter
    private int status;

    /**
     * Replaces every hyphen with a slash, so "a-b-c" becomes "a/b/c"; null stays null.
     */
    static String normalizeDate(String created) {
        return created == null ? null : created.replace('-', '/');
    }

    public static ReplyBean fromDetail(ReplyGetByQidResponse.Feed.Result.Answers.Reply item) {
        // A reply without an image object gets "" as its URL, never null from this branch.
        String imageUrl = item.getImage() == null ? "" : item.getImage().getUrl();
        ReplyBean replyBean = new ReplyBean(
                item.getQid(),
                item.getAid(),
                item.getReplyId(),
                item.getNickname(),
                TextFormatter.format(item.getChieName()),
                normalizeDate(item.getCreated()),
                item.getOwnerType(),
                imageUrl);

        replyBean.setContent(TextFormatter.format(item.getContent()));
        replyBean.setStatus(item.getStatus());

        return replyBean;
    }

    /**
     * Each Answers element is unwrapped to its nested reply; the output keeps input length and
     * order.
     */
    public static ReplyBean[] fromDetails(ReplyGetByQidResponse.Feed.Result.Answers[] items) {
        ReplyBean[] replyBeans = new ReplyBean[items.length];
        for (int i = 0; i < items.length; i++) {
            replyBeans[i] = fromDetail(items[i].getReply());
        }

        return replyBeans;
    }

    public static ReplyBean fromSummary(ReplyGetByAidResponse.Feed.Result.Reply item) {
        String imageUrl = item.getImage() == null ? "" : item.getImage().getUrl();
        ReplyBean replyBean = new ReplyBean(
                item.getQid(),
                item.getAid(),
                item.getReplyId(),
                item.getNickname(),
                TextFormatter.format(item.getChieName()),
                normalizeDate(item.getCreated()),
                item.getOwnerType(),
                imageUrl);

        replyBean.setContent(TextFormatter.format(item.getContent()));
        replyBean.setStatus(item.getStatus());

        return replyBean;
    }

    /**
     * A null array gives an empty array, so callers always receive a non-null result.
     */
    public static ReplyBean[] fromSummaries(ReplyGetByAidResponse.Feed.Result[] items) {
        if (items == null){
            return new ReplyBean[0];
        } else {
            ReplyBean[] replyBeans = new ReplyBean[items.length];
            for (int i = 0; i < items.length; i++) {
                replyBeans[i] = fromSummary(items[i].getReply());
            }

            return replyBeans;
        }
    }

    /**
     * Unlike the other factories, the member name comes from the supplied profile rather than the
     * reply and is not passed through TextFormatter.
     */
    public static ReplyBean fromProfile(
            ReplyNewReplyResponse.Feed.Reply item,
            boolean isMine,
            ProfileBean profileBean) {
        String imageUrl = item.getImage() == null ? "" : item.getImage().getUrl();
        // isMine かつ ownerType が 1 の場合はニックネームを空にする
        String name = isMine && item.getOwnerType() == 1 ? "" : item.getNickname();
        ReplyBean replyBean = new ReplyBean(
                item.getQid(),
                item.getAid(),
                item.getReplyId(),
                name,
                profileBean.getChieName(),
                normalizeDate(item.getCreated()),
                item.getOwnerType(),
                imageUrl);

        replyBean.setContent(TextFormatter.format(item.getContent()));
        replyBean.setStatus(item.getStatus());

        return replyBean;
    }
}
