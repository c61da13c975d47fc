/*
 * Holds the parsed reply to a question supplement request as Gson reads it: the root object's
 * "feed" key holds an object whose "entry" key holds the question record. Gson sets the private
 * fields by reflection through their @SerializedName keys, and Lombok adds getters, equals,
 * hashCode and toString, so callers can only read the values. A key absent from the JSON leaves
 * its field null.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class QuestionDoSupplementResponse {
    /**
     * Null when the reply has no "feed" key, so callers must check it before reaching the entry.
     */
    @SerializedName("feed")
    private Feed feed;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {
        @SerializedName("entry")
        private Entry entry;

        /**
         * Every field except the Code wrapper is a String, so Gson keeps each JSON value as text
         * and turns a number such as 120 into "120"; callers must parse any numeric value
         * themselves.
         */
        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Entry {
            @SerializedName("Category")
            private String category;
            @SerializedName("ViewCount")
            private String viewCount;
            @SerializedName("Title")
            private String title;
            @SerializedName("DidPath")
            private String didPath;
            @SerializedName("Qnum")
            private String qnum;
            @SerializedName("Content")
            private String content;
            @SerializedName("QuePostDate")
            private String quePostDate;
            @SerializedName("Life")
            private String life;
            @SerializedName("SupplementContent")
            private String supplementContent;
            @SerializedName("ErrLen")
            private String errLen;
            @SerializedName("ImageWidth")
            private String imageWidth;
            @SerializedName("Coin")
            private String coin;
            @SerializedName("Nickname")
            private String nickname;
            @SerializedName("ErrMsg")
            private String errMsg;
            @SerializedName("Did")
            private String did;
            @SerializedName("ImageURL")
            private String imageURL;
            @SerializedName("QuestionURL")
            private String questionURL;
            @SerializedName("RefURL")
            private String refURL;
            @SerializedName("ImageHeight")
            private String imageHeight;
            @SerializedName("BlWordSupplementContent")
            private String blWordSupplementContent;
            @SerializedName("MyPageURL")
            private String myPageURL;
            @SerializedName("QueStatus")
            private String queStatus;
            @SerializedName("Agree")
            private String agree;
            @SerializedName("IsMobile")
            private String isMobile;
            /**
             * Unlike the other fields, this one is read as a nested JSON object rather than text,
             * so a plain string under this key makes Gson fail the whole parse.
             */
            @SerializedName("Code")
            private Code code;
            @SerializedName("QAGrade")
            private String qAGrade;
            @SerializedName("Uid")
            private String uid;
            @SerializedName("CompanyFlag")
            private String companyFlag;
            @SerializedName("Qid")
            private String qid;
            @SerializedName("IsPublic")
            private String isPublic;
            @SerializedName("Yid")
            private String yid;
            @SerializedName("Maketitle")
            private String maketitle;
            @SerializedName("QueEndDate")
            private String queEndDate;
            @SerializedName("Grade")
            private String grade;
            @SerializedName("AnsCount")
            private String ansCount;
            @SerializedName("CategoryPath")
            private String categoryPath;

            /**
             * Wraps a single string read from the key "xxx" inside the Code object, and that
             * string stays null when the key is absent.
             */
            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Code {
                @SerializedName("xxx")
                private String xxx;
            }
        }
    }
}
