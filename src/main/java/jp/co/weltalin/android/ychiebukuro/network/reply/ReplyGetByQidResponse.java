/*
 * Gson model of the reply/get_by_qid reply. The outer three classes also get Lombok no-args and
 * all-args constructors, so that part of the tree can be built by hand as well as parsed; Answers,
 * Reply and Image are filled only by Gson. Any level is null when its key is missing, so a reader
 * walks feed, Result, Answers and each element's Reply, checking for null at each step.
 */
package jp.co.weltalin.android.ychiebukuro.network.reply;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * reply/get_by_qid: for each answer asked for, its reply count and its latest reply.
 * {"feed":{"Result":{"Answers":[{"Aid":n,"ReplyCount":n,"Reply":{...}}]}}}, where Reply has the
 * keys of ReplyGetByAidResponse's Reply.
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public final class ReplyGetByQidResponse {

    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor
    @AllArgsConstructor
    public static final class Feed {

        /**
         * The field is result but the key is "Result". Gson matches keys by exact case by default,
         * so the annotation is required.
         */
        @SerializedName("Result")
        private Result result;

        @Getter
        @EqualsAndHashCode
        @ToString
        @NoArgsConstructor
        @AllArgsConstructor
        public static final class Result {

            /**
             * One element per answer in the reply; null, not empty, when "Answers" is missing.
             */
            @SerializedName("Answers")
            private Answers[] answers;

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Answers {

                /**
                 * long, the same type as Reply's Aid, so an entry and its latest reply compare by
                 * id directly.
                 */
                @SerializedName("Aid")
                private long aid;

                /**
                 * Reads 0 when absent, so a missing count looks the same as zero replies.
                 */
                @SerializedName("ReplyCount")
                private int replyCount;

                /**
                 * One object only, so a ReplyCount of, say, 5 still comes with a single Reply
                 * here; null when the key is absent.
                 */
                @SerializedName("Reply")
                private Reply reply;

                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class Reply {

                    /**
                     * Read as sent; 0 when the key is missing.
                     */
                    @SerializedName("Status")
                    private int status;

                    @SerializedName("Yid")
                    private String yid;

                    @SerializedName("Created")
                    private String created;

                    @SerializedName("Qid")
                    private long qid;

                    /**
                     * Kept as a string rather than a boolean, so Gson takes whatever text arrives
                     * and any check on it is a string comparison.
                     */
                    @SerializedName("HasMovie")
                    private String hasMovie;

                    /**
                     * An int read as sent; 0 when the key is missing.
                     */
                    @SerializedName("OwnerType")
                    private int ownerType;

                    @SerializedName("Content")
                    private String content;

                    @SerializedName("ReplyId")
                    private long replyId;

                    @SerializedName("Aid")
                    private long aid;

                    @SerializedName("Nickname")
                    private String nickname;

                    @SerializedName("ChieName")
                    private String chieName;

                    /**
                     * Null when the reply has no "Image" object; url inside may still be null.
                     */
                    @SerializedName("Image")
                    private Image image;

                    @Getter
                    @EqualsAndHashCode
                    @ToString
                    public static final class Image {

                        @SerializedName("Url")
                        private String url;
                    }
                }
            }
        }
    }
}
