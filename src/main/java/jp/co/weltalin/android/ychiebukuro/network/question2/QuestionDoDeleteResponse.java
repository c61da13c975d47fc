/*
 * Gson maps a JSON reply whose top-level "feed" key holds an object with capitalized keys into
 * Feed. Lombok adds getters, equals, hashCode and toString, so both classes are read-only from
 * outside and compared field by field.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class QuestionDoDeleteResponse {
    /**
     * Stays null when the JSON has no "feed" key, so callers must check it before reading any
     * field.
     */
    @SerializedName("feed")
    private Feed feed;

    @ToString
    @Getter
    @EqualsAndHashCode
    public static final class Feed {
        @SerializedName("Category")
        private String category;
        @SerializedName("Yid")
        private String yid;
        @SerializedName("Coin")
        private String coin;
        @SerializedName("SupplementContent")
        private String supplementContent;
        @SerializedName("Title")
        private String title;
        @SerializedName("Did")
        private String did;
        @SerializedName("Qid")
        private String qid;
        @SerializedName("IsPublic")
        private String isPublic;
        @SerializedName("RefURL")
        private String refURL;
        @SerializedName("CancelCoin")
        private String cancelCoin;
        @SerializedName("Content")
        private String content;
        @SerializedName("CompanyFlag")
        private String companyFlag;
        @SerializedName("Code")
        private String code;
        /**
         * Counts, coins and flags all arrive as text, so callers parse ViewCount or AnsCount
         * before any arithmetic; an absent key leaves the field null.
         */
        @SerializedName("ViewCount")
        private String viewCount;
        @SerializedName("Created")
        private String created;
        @SerializedName("AnsCount")
        private String ansCount;
        @SerializedName("DidPath")
        private String didPath;
        @SerializedName("CategoryPath")
        private String categoryPath;
        @SerializedName("SupplementDate")
        private String supplementDate;
        @SerializedName("NickName")
        private String nickName;
        @SerializedName("IsMobile")
        private String isMobile;
    }
}
