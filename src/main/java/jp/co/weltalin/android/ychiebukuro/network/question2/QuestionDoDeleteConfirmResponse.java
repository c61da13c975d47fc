/*
 * Models the JSON reply for confirming a question's deletion as data that Gson fills by
 * reflection. The top object holds a "feed" object whose flat fields take the question's keys,
 * such as title, content, category paths, counts and dates. Lombok adds getters, field-based
 * equality and toString, and with no setters the object is only read after parsing. If "feed" is
 * absent, its getter returns null.
 */
package jp.co.weltalin.android.ychiebukuro.network.question2;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Gson sets the private feed field by reflection, so no setter or custom constructor is needed.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class QuestionDoDeleteConfirmResponse {
    // "feed"
    @SerializedName("feed")
    private Feed feed;

    /**
     * All twenty values are typed String, even count- and flag-like keys such as ViewCount,
     * AnsCount, Coin, CancelCoin and IsPublic. Callers must parse these values and handle null for
     * any key the reply leaves out.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Feed {

        // "Category"
        @SerializedName("Category")
        private String category;

        // "Yid"
        @SerializedName("Yid")
        private String yid;

        // "Coin"
        @SerializedName("Coin")
        private String coin;

        // "SupplementContent"
        @SerializedName("SupplementContent")
        private String supplementContent;

        // "Title"
        @SerializedName("Title")
        private String title;

        // "Did"
        @SerializedName("Did")
        private String did;

        // "Qid"
        @SerializedName("Qid")
        private String qid;

        // "IsPublic"
        @SerializedName("IsPublic")
        private String isPublic;

        // "RefURL"
        @SerializedName("RefURL")
        private String refURL;

        // "CancelCoin"
        @SerializedName("CancelCoin")
        private String cancelCoin;

        // "Content"
        @SerializedName("Content")
        private String content;

        // "CompanyFlag"
        @SerializedName("CompanyFlag")
        private String companyFlag;

        // "ViewCount"
        @SerializedName("ViewCount")
        private String viewCount;

        // "Created"
        @SerializedName("Created")
        private String created;

        // "AnsCount"
        @SerializedName("AnsCount")
        private String ansCount;

        // "DidPath"
        @SerializedName("DidPath")
        private String didPath;

        // "CategoryPath"
        @SerializedName("CategoryPath")
        private String categoryPath;

        // "SupplementDate"
        @SerializedName("SupplementDate")
        private String supplementDate;

        // "NickName"
        @SerializedName("NickName")
        private String nickName;

        // "IsMobile"
        @SerializedName("IsMobile")
        private String isMobile;
    }
}
