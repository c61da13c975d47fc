/*
 * Holds one answer to a question for display. It is built either from an answer in the
 * question-detail response (fromApiAnswer) or from the reply to the user's own post
 * (createPosted), which takes the author's status and image from the user's profile. Identity
 * fields are final; content, edit date, reply and nice counts, the nice flag, chie name and job
 * can change after creation. equals and hashCode cover every field, the mutable ones included.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.text.TextUtils;

import java.util.Date;

import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.answerdopost.AnswerDoPostResponse.Feed;
import jp.co.weltalin.android.ychiebukuro.network.detail2.DetailGetResponse.Response.Result.Question.Answer;

public class AnswerBean {
    /**
     * @see jp.co.weltalin.android.ychiebukuro.network.detail2.DetailGetResponse.Response.Result.Question.Answer
     * @see jp.co.weltalin.android.ychiebukuro.network.answerdopost.AnswerDoPostResponse.Feed
     */

    private final long qid;

    private final long aid;

    private final String nickName;

    private final int userStatus;

    private final String userImageUrl;

    private final String ansStatus;

    private String content;

    private final String imageUrl;

    private final String lowQuality;

    private String ansEditDate;

    private final String ansPostDate;

    private int replyCount;

    /**
     * True when the answer belongs to the current user; createPosted always sets it to true.
     */
    private final boolean me;

    private int niceCount;

    /**
     * Whether the current user has marked this answer nice. fromApiAnswer maps the API value 1 to
     * true and any other value to false.
     */
    private boolean nice;

    private String chieName;

    private String job;

    /**
     * Takes only the fields that never change. Content, edit date, counts, the nice flag, chie
     * name and job start as null, zero or false until their setters run.
     */
    public AnswerBean(long qid, long aid, String nickName, int userStatus, String userImageUrl, String ansStatus, String imageUrl, String lowQuality, String ansPostDate, boolean me) {
        this.qid = qid;
        this.aid = aid;
        this.nickName = nickName;
        this.userStatus = userStatus;
        this.userImageUrl = userImageUrl;
        this.ansStatus = ansStatus;
        this.imageUrl = imageUrl;
        this.lowQuality = lowQuality;
        this.ansPostDate = ansPostDate;
        this.me = me;
    }

    /**
     * A subclass can override this to refuse equality with plain AnswerBeans. equals calls it on
     * the other object, which keeps the comparison symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AnswerBean;
    }

    public void setChieName(String chieName) {
        this.chieName = chieName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getChieName() {
        return this.chieName;
    }

    public String getContent() {
        return this.content;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLowQuality() {
        return this.lowQuality;
    }

    public String getJob() {
        return this.job;
    }

    public int getNiceCount() {
        return this.niceCount;
    }

    public String getNickName() {
        return this.nickName;
    }

    public long getQid() {
        return this.qid;
    }

    public int getReplyCount() {
        return this.replyCount;
    }

    public String getUserImageUrl() {
        return this.userImageUrl;
    }

    public int getUserStatus() {
        return this.userStatus;
    }

    public boolean isMe() {
        return this.me;
    }

    public boolean isNice() {
        return this.nice;
    }

    /**
     * Compares every field, the mutable ones too, so an answer whose content or nice count has
     * changed no longer equals an earlier copy. String fields match when both are null or when
     * they are equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AnswerBean)) return false;
        AnswerBean answerBean = (AnswerBean)o;
        if (!answerBean.canEqual(this)) return false;
        if (this.getQid() != answerBean.getQid()) return false;
        if (this.getAid() != answerBean.getAid()) return false;
        if (this.getNickName() == null ? answerBean.getNickName() != null : !this.getNickName().equals(answerBean.getNickName()))
            return false;
        if (this.getUserStatus() != answerBean.getUserStatus()) return false;
        if (this.getUserImageUrl() == null ? answerBean.getUserImageUrl() != null : !this.getUserImageUrl().equals(answerBean.getUserImageUrl()))
            return false;
        if (this.getAnsStatus() == null ? answerBean.getAnsStatus() != null : !this.getAnsStatus().equals(answerBean.getAnsStatus()))
            return false;
        if (this.getContent() == null ? answerBean.getContent() != null : !this.getContent().equals(answerBean.getContent()))
            return false;
        if (this.getImageUrl() == null ? answerBean.getImageUrl() != null : !this.getImageUrl().equals(answerBean.getImageUrl()))
            return false;
        if (this.getLowQuality() == null ? answerBean.getLowQuality() != null : !this.getLowQuality().equals(answerBean.getLowQuality()))
            return false;
        if (this.getAnsPostDate() == null ? answerBean.getAnsPostDate() != null : !this.getAnsPostDate().equals(answerBean.getAnsPostDate()))
            return false;
        if (this.getAnsEditDate() == null ? answerBean.getAnsEditDate() != null : !this.getAnsEditDate().equals(answerBean.getAnsEditDate()))
            return false;
        if (this.getReplyCount() != answerBean.getReplyCount()) return false;
        if (this.isMe() != answerBean.isMe()) return false;
        if (this.getNiceCount() != answerBean.getNiceCount()) return false;
        if (this.isNice() != answerBean.isNice()) return false;
        if (this.getChieName() == null ? answerBean.getChieName() != null : !this.getChieName().equals(answerBean.getChieName()))
            return false;
        if (this.getJob() == null ? answerBean.getJob() != null : !this.getJob().equals(answerBean.getJob()))
            return false;
        return true;
    }

    public String getAnsStatus() {
        return this.ansStatus;
    }

    public String getAnsPostDate() {
        return this.ansPostDate;
    }

    /**
     * Mixes each field in with multiplier 59, using 43 for a null reference and 79 or 97 for true
     * or false. A long is folded to int by XOR of its high and low halves: qid 0x100000005 gives 5
     * ^ 1 = 4. Mutable fields feed the hash, so change them only while the bean is not a key in a
     * hashed collection.
     */
    public int hashCode() {
        int result = 1;
        result = result * 59 + (int)(this.getQid() ^ this.getQid() >>> 32);
        result = result * 59 + (int)(this.getAid() ^ this.getAid() >>> 32);
        result = result * 59 + (this.getNickName() == null ? 43 : this.getNickName().hashCode());
        result = result * 59 + this.getUserStatus();
        result = result * 59 + (this.getUserImageUrl() == null ? 43 : this.getUserImageUrl().hashCode());
        result = result * 59 + (this.getAnsStatus() == null ? 43 : this.getAnsStatus().hashCode());
        result = result * 59 + (this.getContent() == null ? 43 : this.getContent().hashCode());
        result = result * 59 + (this.getImageUrl() == null ? 43 : this.getImageUrl().hashCode());
        result = result * 59 + (this.getLowQuality() == null ? 43 : this.getLowQuality().hashCode());
        result = result * 59 + (this.getAnsPostDate() == null ? 43 : this.getAnsPostDate().hashCode());
        result = result * 59 + (this.getAnsEditDate() == null ? 43 : this.getAnsEditDate().hashCode());
        result = result * 59 + this.getReplyCount();
        result = result * 59 + (this.isMe() ? 79 : 97);
        result = result * 59 + this.getNiceCount();
        result = result * 59 + (this.isNice() ? 79 : 97);
        result = result * 59 + (this.getChieName() == null ? 43 : this.getChieName().hashCode());
        result = result * 59 + (this.getJob() == null ? 43 : this.getJob().hashCode());
        return result;
    }

    public String getAnsEditDate() {
        return this.ansEditDate;
    }

    public String toString() {
        return "AnswerBean(qid=" + this.getQid() + ", aid=" + this.getAid() + ", nickName=" + this.getNickName() + ", userStatus=" + this.getUserStatus() + ", userImageURL=" + this.getUserImageUrl() + ", ansStatus=" + this.getAnsStatus() + ", content=" + this.getContent() + ", imageURL=" + this.getImageUrl() + ", isLowQuality=" + this.getLowQuality() + ", ansPostDate=" + this.getAnsPostDate() + ", ansEditDate=" + this.getAnsEditDate() + ", replyCount=" + this.getReplyCount() + ", me=" + this.isMe() + ", niceCount=" + this.getNiceCount() + ", nice=" + this.isNice() + ", chieName=" + this.getChieName() + ", job=" + this.getJob() + ")";
    }

    public void setAnsEditDate(String ansEditDate) {
        this.ansEditDate = ansEditDate;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setNice(boolean nice) {
        this.nice = nice;
    }

    public void setNiceCount(int niceCount) {
        this.niceCount = niceCount;
    }

    public long getAid() {
        return this.aid;
    }

    /**
     * Converts an answer from the detail response. The user image is the large variant. Content
     * and chie name pass through TextFormatter.format, while job and both dates are copied as
     * given. Reply count is not read here and stays 0.
     */
    public static AnswerBean fromApiAnswer(long qid, Answer answer, boolean me) {
        // Prefers the raw image URL and falls back to the regular one. TextUtils.isEmpty treats
        // both null and "" as missing.
        String imageUrl = TextUtils.isEmpty(answer.getRawImageURL()) ? answer.getImageURL() : answer.getRawImageURL();
        AnswerBean resultAnswer = new AnswerBean(qid, answer.getAid(), answer.getNickName(), answer.getUserStatus(), answer.getUserLargeImageURL(), answer.getAnsStatus(), imageUrl, answer.getIsLowQuality(), answer.getAnsPostDate(), me);
        resultAnswer.setContent(TextFormatter.format(answer.getContent()));
        resultAnswer.setAnsEditDate(answer.getAnsEditDate());
        resultAnswer.setNiceCount(answer.getNiceCount());
        resultAnswer.setNice(answer.getIsNice() == 1);
        resultAnswer.setChieName(TextFormatter.format(answer.getChieName()));
        resultAnswer.setJob(answer.getJob());
        return resultAnswer;
    }

    /**
     * Builds the bean for an answer the user has just posted. Ids, nickname, image and quality
     * flag come from the post response; status, profile image and chie name come from the user's
     * profile. Content is used exactly as given, without TextFormatter. Answer status is fixed to
     * "open", me is true, reply count is 0 and job stays null.
     */
    public static AnswerBean createPosted(Feed response, String content, ProfileBean myProfileBean) {
        // The post date is the current device time formatted with DateUtils.DATE_TIME_FORMAT.
        AnswerBean resultAnswer = new AnswerBean(response.getQid(), response.getAid(), response.getAnswer().getItem().getNickName(), myProfileBean.getStatus(), myProfileBean.getImageUrl(), "open", response.getImageUrl(), response.getIsLowQuality(), DateUtils.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis())), true);
        resultAnswer.setContent(content);
        // Reads the clock again, so the edit date can differ from the post date if the millisecond
        // changes between the two calls.
        resultAnswer.setAnsEditDate(DateUtils.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis())));
        resultAnswer.setReplyCount(0);
        resultAnswer.setChieName(myProfileBean.getChieName());
        return resultAnswer;
    }
}
