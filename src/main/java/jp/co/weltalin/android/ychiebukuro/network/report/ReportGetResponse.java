/*
 * Models the JSON reply to the report GET request as three nested value types that Gson fills by
 * reflection. The outer response holds one ReportGetFeed under "feed". The feed holds fourteen
 * values: thirteen strings plus one ReportGetClause under "Clause", whose "Reason" stays an
 * untyped JsonObject. No setters exist, so fields are written only by deserialization and read
 * through getters. Each type's equals and hashCode recurse into the nested type, so two responses
 * are equal only when every feed value and the whole Reason tree match. Keys absent from the JSON
 * leave fields null, which equals, hashCode and toString all accept.
 */
package jp.co.weltalin.android.ychiebukuro.network.report;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Report取得GETのレスポンス
 */
public final class ReportGetResponse {

    /**
     * Set from the JSON object under "feed"; it stays null if the key is missing or its value is
     * null, and getFeed then returns null.
     */
    @SerializedName("feed")
    private ReportGetFeed feed;

    public ReportGetFeed getFeed() {
        return feed;
    }

    /**
     * Two responses are equal when both feeds are null, or when the feeds compare equal field by
     * field through ReportGetFeed.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportGetResponse)) {
            return false;
        }
        final ReportGetResponse other = (ReportGetResponse) o;
        final Object this$feed = getFeed();
        final Object other$feed = other.getFeed();
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) {
            return false;
        }
        return true;
    }

    /**
     * Follows the form 1 * 59 + fieldHash, so a null feed gives 43 + 59 = 102 and any other feed
     * gives its own hash plus 59, keeping equal responses on equal hashes.
     */
    @Override
    public int hashCode() {
        final Object $feed = getFeed();
        return ($feed == null ? 43 : $feed.hashCode()) + 59;
    }

    /**
     * Builds its text from the feed's toString, so the feed's full field list appears nested
     * inside.
     */
    @Override
    public String toString() {
        return "ReportGetResponse(feed=" + getFeed() + ")";
    }

    public static final class ReportGetFeed {

        @SerializedName("Aid")
        private String aid;

        /**
         * The only non-string value of the feed, a JSON object mapped to ReportGetClause.
         */
        @SerializedName("Clause")
        private ReportGetClause clause;

        @SerializedName("Content")
        private String content;

        @SerializedName("Did")
        private String did;

        @SerializedName("DidPath")
        private String didPath;

        @SerializedName("Image")
        private String image;

        @SerializedName("NickName")
        private String nickName;

        @SerializedName("Qid")
        private String qid;

        /**
         * The three date values stay as the raw strings from the JSON; no parsing or format check
         * happens here.
         */
        @SerializedName("QueFinishDate")
        private String queFinishDate;

        @SerializedName("QuePostDate")
        private String quePostDate;

        @SerializedName("QueStatus")
        private String queStatus;

        @SerializedName("QueVoteDate")
        private String queVoteDate;

        /**
         * JSON key "Reply_id" maps to replyId; the key text must match exactly, including case and
         * the underscore.
         */
        @SerializedName("Reply_id")
        private String replyId;

        /**
         * Key "RetURL" in the JSON, held as a plain string and not parsed into a URL object.
         */
        @SerializedName("RetURL")
        private String retUrl;

        public String getAid() {
            return aid;
        }

        public ReportGetClause getClause() {
            return clause;
        }

        public String getContent() {
            return content;
        }

        public String getDid() {
            return did;
        }

        public String getDidPath() {
            return didPath;
        }

        /**
         * Compares all fourteen values in declaration order and returns false at the first
         * mismatch. Each pair counts as equal when both are null or when equals on the first says
         * so, so a null on one side and a value on the other is unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ReportGetFeed)) {
                return false;
            }
            final ReportGetFeed other = (ReportGetFeed) o;
            final Object this$aid = getAid();
            final Object other$aid = other.getAid();
            if (this$aid == null ? other$aid != null : !this$aid.equals(other$aid)) {
                return false;
            }
            // Delegates to ReportGetClause.equals, which in turn compares the Reason JsonObject
            // trees.
            final Object this$clause = getClause();
            final Object other$clause = other.getClause();
            if (this$clause == null ? other$clause != null : !this$clause.equals(other$clause)) {
                return false;
            }
            final Object this$content = getContent();
            final Object other$content = other.getContent();
            if (this$content == null ? other$content != null : !this$content.equals(other$content)) {
                return false;
            }
            final Object this$did = getDid();
            final Object other$did = other.getDid();
            if (this$did == null ? other$did != null : !this$did.equals(other$did)) {
                return false;
            }
            final Object this$didPath = getDidPath();
            final Object other$didPath = other.getDidPath();
            if (this$didPath == null ? other$didPath != null : !this$didPath.equals(other$didPath)) {
                return false;
            }
            final Object this$image = getImage();
            final Object other$image = other.getImage();
            if (this$image == null ? other$image != null : !this$image.equals(other$image)) {
                return false;
            }
            final Object this$nickName = getNickName();
            final Object other$nickName = other.getNickName();
            if (this$nickName == null ? other$nickName != null : !this$nickName.equals(other$nickName)) {
                return false;
            }
            final Object this$qid = getQid();
            final Object other$qid = other.getQid();
            if (this$qid == null ? other$qid != null : !this$qid.equals(other$qid)) {
                return false;
            }
            final Object this$queFinishDate = getQueFinishDate();
            final Object other$queFinishDate = other.getQueFinishDate();
            if (this$queFinishDate == null ? other$queFinishDate != null : !this$queFinishDate.equals(other$queFinishDate)) {
                return false;
            }
            final Object this$quePostDate = getQuePostDate();
            final Object other$quePostDate = other.getQuePostDate();
            if (this$quePostDate == null ? other$quePostDate != null : !this$quePostDate.equals(other$quePostDate)) {
                return false;
            }
            final Object this$queStatus = getQueStatus();
            final Object other$queStatus = other.getQueStatus();
            if (this$queStatus == null ? other$queStatus != null : !this$queStatus.equals(other$queStatus)) {
                return false;
            }
            final Object this$queVoteDate = getQueVoteDate();
            final Object other$queVoteDate = other.getQueVoteDate();
            if (this$queVoteDate == null ? other$queVoteDate != null : !this$queVoteDate.equals(other$queVoteDate)) {
                return false;
            }
            final Object this$replyId = getReplyId();
            final Object other$replyId = other.getReplyId();
            if (this$replyId == null ? other$replyId != null : !this$replyId.equals(other$replyId)) {
                return false;
            }
            final Object this$retURL = getRetUrl();
            final Object other$retURL = other.getRetUrl();
            if (this$retURL == null ? other$retURL != null : !this$retURL.equals(other$retURL)) {
                return false;
            }
            return true;
        }

        public String getImage() {
            return image;
        }

        public String getNickName() {
            return nickName;
        }

        public String getQid() {
            return qid;
        }

        /**
         * Folds the fourteen values in the same order as equals: result starts at 1, and each step
         * does result * 59 + hash, with 43 standing for null. For example, a null aid gives 1 * 59
         * + 43 = 102 after the first step. The int math wraps on overflow, which still yields the
         * same hash for equal feeds.
         */
        @Override
        public int hashCode() {
            final Object $aid = getAid();
            int PRIME = 59;
            int result = 1;
            result = result * PRIME + ($aid == null ? 43 : $aid.hashCode());
            final Object $clause = getClause();
            result = result * PRIME + ($clause == null ? 43 : $clause.hashCode());
            final Object $content = getContent();
            result = result * PRIME + ($content == null ? 43 : $content.hashCode());
            final Object $did = getDid();
            result = result * PRIME + ($did == null ? 43 : $did.hashCode());
            final Object $didPath = getDidPath();
            result = result * PRIME + ($didPath == null ? 43 : $didPath.hashCode());
            final Object $image = getImage();
            result = result * PRIME + ($image == null ? 43 : $image.hashCode());
            final Object $nickName = getNickName();
            result = result * PRIME + ($nickName == null ? 43 : $nickName.hashCode());
            final Object $qid = getQid();
            result = result * PRIME + ($qid == null ? 43 : $qid.hashCode());
            final Object $queFinishDate = getQueFinishDate();
            result = result * PRIME + ($queFinishDate == null ? 43 : $queFinishDate.hashCode());
            final Object $quePostDate = getQuePostDate();
            result = result * PRIME + ($quePostDate == null ? 43 : $quePostDate.hashCode());
            final Object $queStatus = getQueStatus();
            result = result * PRIME + ($queStatus == null ? 43 : $queStatus.hashCode());
            final Object $queVoteDate = getQueVoteDate();
            result = result * PRIME + ($queVoteDate == null ? 43 : $queVoteDate.hashCode());
            final Object $replyId = getReplyId();
            result = result * PRIME + ($replyId == null ? 43 : $replyId.hashCode());
            final Object $retURL = getRetUrl();
            result = result * PRIME + ($retURL == null ? 43 : $retURL.hashCode());
            return result;
        }

        public String getQueFinishDate() {
            return queFinishDate;
        }

        public String getQuePostDate() {
            return quePostDate;
        }

        public String getQueStatus() {
            return queStatus;
        }

        public String getQueVoteDate() {
            return queVoteDate;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getRetUrl() {
            return retUrl;
        }

        /**
         * The text labels this type "ReportGetResponse.Feed" and prints replyId and retUrl under
         * the names reply_id and retURL, so log searches need those labels.
         */
        @Override
        public String toString() {
            return "ReportGetResponse.Feed(aid=" + getAid() + ", clause=" + getClause() + ", content=" + getContent() + ", did=" + getDid() + ", didPath=" + getDidPath() + ", image=" + getImage() + ", nickName=" + getNickName() + ", qid=" + getQid() + ", queFinishDate=" + getQueFinishDate() + ", quePostDate=" + getQuePostDate() + ", queStatus=" + getQueStatus() + ", queVoteDate=" + getQueVoteDate() + ", reply_id=" + getReplyId() + ", retURL=" + getRetUrl() + ")";
        }
    }

    /**
     * Wrapper for the "Clause" object; its single "Reason" value is kept as a Gson JsonObject, so
     * its inner keys are not bound to Java fields and are read from the tree by name.
     */
    public static final class ReportGetClause {

        @SerializedName("Reason")
        private JsonObject reason;

        public JsonObject getReason() {
            return reason;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ReportGetClause)) {
                return false;
            }
            final ReportGetClause other = (ReportGetClause) o;
            final Object this$reason = getReason();
            final Object other$reason = other.getReason();
            if (this$reason == null ? other$reason != null : !this$reason.equals(other$reason)) {
                return false;
            }
            return true;
        }

        /**
         * Same pattern as the outer response: a null reason hashes to 43 + 59 = 102, and any other
         * reason to the JsonObject's hash plus 59.
         */
        @Override
        public int hashCode() {
            final Object $reason = getReason();
            return ($reason == null ? 43 : $reason.hashCode()) + 59;
        }

        @Override
        public String toString() {
            // Prints the reason through JsonObject.toString, which renders the tree as JSON text.
            return "ReportGetResponse.Clause(reason=" + getReason() + ")";
        }
    }
}
