/*
 * Extends the question bean with top-feed ranking data: feed type, overall rank, rank within its
 * type, and a formatted best-answer excerpt. fromNetwork builds one from a feed record. It passes
 * title, post date, image URL, status and qid to the question constructor and zeroes or empties
 * the rest. It then sets the answer count, ranks and feed type, and adds a category and best
 * answer only when the record provides them.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.feed2.FeedGetResponse.Feed.Response.Result.FeedSection.FeedList;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class TopFeedQuestionBean extends QuestionBean {
    @Getter @Setter private String feedType;
    @Getter @Setter private int typeRank;
    @Getter @Setter private int rank;
    /**
     * Empty rather than null when the record has no best-answer content; only fromNetwork assigns
     * it, since it has no setter.
     */
    @Getter private String bestAnswer = "";

    public TopFeedQuestionBean(int viewCount,
                               String title,
                               String content,
                               String quePostDate,
                               String queEndDate,
                               int coin,
                               long userAid,
                               @Nullable String img,
                               boolean niceFlg,
                               int niceCount,
                               @Nullable String worseTest,
                               @Nullable String queStatus,
                               long qid,
                               long bestAnsAid,
                               int ansCount,
                               int ansAgeNum,
                               int ansSexNum,
                               @Nullable String ansDtlNum,
                               @Nullable String ansAreaNum) {
        // Passes every argument to QuestionBean unchanged and in the same order.
        super(viewCount, title, content, quePostDate, queEndDate, coin, userAid, img, niceFlg, niceCount,
                worseTest, queStatus, qid, bestAnsAid, ansCount, ansAgeNum, ansSexNum, ansDtlNum, ansAreaNum);
    }

    public static TopFeedQuestionBean fromNetwork(FeedList feed) {
        // qid arrives as a string and is parsed with Long.valueOf, so a non-numeric qid throws
        // NumberFormatException; newlines are removed from the title before formatting.
        TopFeedQuestionBean questionBean = new TopFeedQuestionBean(
                0,
                TextFormatter.format(feed.getTitle().replace("\n", "")),
                "",
                feed.getQuestionPostDate(),
                "",
                0,
                0,
                feed.getImageUrl(),
                false,
                0,
                "",
                feed.getQueStatus(),
                Long.valueOf(feed.getQid()),
                0,
                0,
                0,
                0,
                "",
                "-1"
        );
        questionBean.setAnsCount(feed.getAnsCount());
        questionBean.setRank(feed.getRank());
        questionBean.setFeedType(feed.getFeedType());
        questionBean.setTypeRank(feed.typeRank);

        // Both name and id must be non-empty; otherwise setCategory is not called, and categoryId
        // must also parse as a long.
        if (!TextUtils.isEmpty(feed.categoryName) && !TextUtils.isEmpty(feed.categoryId)) {
            CategoryBean bean = new CategoryBean(feed.categoryName, Long.valueOf(feed.categoryId), 0, 0, 0, null, null);
            questionBean.setCategory(bean);
        }
        // A null bestAnswer object or empty content keeps the default empty string.
        if (feed.bestAnswer != null && !TextUtils.isEmpty(feed.bestAnswer.content)) {
            questionBean.bestAnswer = TextFormatter.format(feed.bestAnswer.content);
        }
        return questionBean;
    }

}
