/*
 * Gson maps the JSON body of a question-detail request onto this tree of immutable-looking value
 * classes, and Lombok generates a getter, equals/hashCode and toString for each one. Data flows
 * only inward: the root holds Response, which holds Status and Result, and Result holds paging
 * Attributes plus one Question with its answers, the caller's own answer, a request Code and
 * sub-categories. No class has setters or logic, so Gson fills the private fields by reflection.
 * Any key missing from the JSON leaves its field at the Java default: null for objects and arrays,
 * 0 for numbers, false for booleans.
 */
package jp.co.weltalin.android.ychiebukuro.network.detail2;

import com.google.gson.annotations.SerializedName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Root wrapper whose only JSON key is "Response", so reaching the question takes
 * getResponse().getResult().getQuestion(), and each step can return null when the server omits
 * that level.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class DetailGetResponse {
    @SerializedName("Response")
    private Response response;

    /**
     * Status and Result are read independently, so a body can carry an error status alongside a
     * partial or missing result, and this class does not relate the two.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class Response {
        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Result {
            /**
             * Every paging value is kept as a String, so callers must parse them to do arithmetic;
             * a JSON number in one of these keys is still accepted because Gson's string reading
             * returns numeric tokens as their text.
             */
            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Attributes {
                @SerializedName("maxPosition")
                private String maxPosition;
                @SerializedName("totalResultsReturned")
                private String totalResultsReturned;
                @SerializedName("prevFirstPosition")
                private String prevFirstPosition;
                @SerializedName("totalResultsAvailable")
                private String totalResultsAvailable;
                @SerializedName("nextFirstPosition")
                private String nextFirstPosition;
                @SerializedName("maxItems")
                private String maxItems;
                @SerializedName("firstResultPosition")
                private String firstResultPosition;
                @SerializedName("NextPage")
                private String nextPage;
                @SerializedName("MaxPage")
                private String maxPage;
            }

            @Getter
            @EqualsAndHashCode
            @ToString
            public static final class Question {
                /**
                 * Fields keep the underscored JSON spelling, so Lombok's getters come out as
                 * getGame_id(), getRequest_ans_type() and similar, and renaming a field changes
                 * its getter but not the JSON binding.
                 */
                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class Code {
                    @SerializedName("game_id")
                    private String game_id;
                    @SerializedName("appid")
                    private String appid;
                    @SerializedName("repost")
                    private String repost;
                    /**
                     * For these int fields an absent key reads as 0, so 0 cannot be told apart
                     * from an explicit zero in the response.
                     */
                    @SerializedName("request_ans_type")
                    private int request_ans_type;
                    @SerializedName("request_ans_age")
                    private int request_ans_age;
                    @SerializedName("request_ans_sex")
                    private int request_ans_sex;
                    @SerializedName("request_ans_nn")
                    private String request_ans_nn;
                }

                /**
                 * Holds the caller's own answer with only four keys; its "Aid" is a String, while
                 * the same key in Answer is a long, so each class converts that key separately.
                 */
                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class MyAnswer {
                    @SerializedName("Content")
                    private String content;
                    @SerializedName("Aid")
                    private String aid;
                    @SerializedName("WriterNickName")
                    private String writerNickName;
                    @SerializedName("WriterId")
                    private String writerId;
                }

                /**
                 * One shape serves both the "Answer" array and the single "BestAnswer" object on
                 * Question, so a field added here appears in both places.
                 */
                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class Answer {
                    @SerializedName("Yid")
                    private String yid;
                    @SerializedName("UserSmallImageURL")
                    private String userSmallImageURL;
                    @SerializedName("MyPageURL")
                    private String myPageURL;
                    @SerializedName("Content")
                    private String content;
                    @SerializedName("del_reason_code")
                    private String del_reason_code;
                    @SerializedName("UserLargeImageURL")
                    private String userLargeImageURL;
                    @SerializedName("AnsEditDate")
                    private String ansEditDate;
                    @SerializedName("HasMovie")
                    private String hasMovie;
                    @SerializedName("ImageWidth")
                    private String imageWidth;
                    @SerializedName("AnsStatus")
                    private String ansStatus;
                    @SerializedName("RawImageURL")
                    private String rawImageURL;
                    @SerializedName("ImageURL")
                    private String imageURL;
                    @SerializedName("IsLowQuality")
                    private String isLowQuality;
                    @SerializedName("UserStatus")
                    private int userStatus;
                    @SerializedName("UserImageURL")
                    private String userImageURL;
                    @SerializedName("RefURL")
                    private String refURL;
                    @SerializedName("ImageHeight")
                    private String imageHeight;
                    /**
                     * Bound as a long, so a numeric Aid such as 12345 reads directly; a value Gson
                     * cannot read as a long fails the whole parse with a JsonSyntaxException
                     * instead of leaving this field unset.
                     */
                    @SerializedName("Aid")
                    private long aid;
                    @SerializedName("NickName")
                    private String nickName;
                    @SerializedName("Agree")
                    private String agree;
                    @SerializedName("IsMobile")
                    private String isMobile;
                    @SerializedName("QAGrade")
                    private String qAGrade;
                    @SerializedName("CompanyFlag")
                    private String companyFlag;
                    @SerializedName("ImgFlag")
                    private String imgFlag;
                    @SerializedName("AnsPostDate")
                    private String ansPostDate;
                    @SerializedName("Grade")
                    private String grade;
                    @SerializedName("CampaignCoin")
                    private String campaignCoin;
                    @SerializedName("NiceCount")
                    private int niceCount;
                    /**
                     * Lombok only drops the "is" prefix for boolean fields, so this int gets
                     * getIsNice(), while the boolean isFavorite on Question gets isFavorite().
                     */
                    @SerializedName("IsNice")
                    private int isNice;
                    @SerializedName("ChieName")
                    private String chieName;
                    @SerializedName("Job")
                    private String job;
                }

                @Getter
                @EqualsAndHashCode
                @ToString
                public static final class SubCategories {
                    @SerializedName("Path")
                    private String path;
                    @SerializedName("IdPath")
                    private String idPath;
                    @SerializedName("Name")
                    private String name;
                    /**
                     * Numeric id of the sub-category held as a long, unlike the Path and IdPath
                     * strings beside it, which stay as the server's text.
                     */
                    @SerializedName("Id")
                    private long id;
                }

                @SerializedName("Category")
                private String category;
                @SerializedName("ViewCount")
                private int viewCount;
                @SerializedName("Title")
                private String title;
                @SerializedName("DidPath")
                private String didPath;
                @SerializedName("HelpCount")
                private String helpCount;
                @SerializedName("Content")
                private String content;
                /**
                 * Null when the key is absent and a zero-length array when the JSON holds [], so
                 * callers must check for both before iterating; Lombok compares array fields
                 * element by element in equals.
                 */
                @SerializedName("Answer")
                private Answer[] answer;
                @SerializedName("BestAnswer")
                private Answer bestAnswer;
                @SerializedName("del_reason_code")
                private String del_reason_code;
                @SerializedName("MobileQuestionURL")
                private String mobileQuestionURL;
                @SerializedName("ImgFlag")
                private String imgFlag;
                @SerializedName("QuePostDate")
                private String quePostDate;
                @SerializedName("NickName")
                private String nickName;
                @SerializedName("UserLargeImageURL")
                private String userLargeImageURL;
                @SerializedName("BadRateCnt")
                private String badRateCnt;
                @SerializedName("VoteCount")
                private String voteCount;
                @SerializedName("Displist")
                private String displist;
                /**
                 * A primitive boolean, so a missing key and an explicit false both read as false;
                 * Lombok names its getter isFavorite() rather than getIsFavorite().
                 */
                @SerializedName("IsFavorite")
                private boolean isFavorite;
                @SerializedName("GoodRateCnt")
                private String goodRateCnt;
                @SerializedName("PCQuestionURL")
                private String pCQuestionURL;
                @SerializedName("HasMovie")
                private String hasMovie;
                @SerializedName("QueVoteDate")
                private String queVoteDate;
                @SerializedName("MyAnswer")
                private MyAnswer myAnswer;
                @SerializedName("ImageWidth")
                private String imageWidth;
                /**
                 * Parsed as an int, so a reward of 50 arrives as the number 50, while the related
                 * "Reward" key further down stays a String.
                 */
                @SerializedName("Coin")
                private int coin;
                @SerializedName("UserAid")
                private String userAid;
                @SerializedName("RawImageURL")
                private String rawImageURL;
                @SerializedName("MyPageURL")
                private String myPageURL;
                /**
                 * Array of SubCategories objects, null if the key is absent; each element carries
                 * both a readable path and an id path of the category chain.
                 */
                @SerializedName("SubCategories")
                private SubCategories[] subCategories;
                @SerializedName("UserSmallImageURL")
                private String userSmallImageURL;
                @SerializedName("PostNickName")
                private String postNickName;
                /**
                 * "Did" and "Qid" are longs, so identifiers above the int range, such as
                 * 10000000000, still fit without overflow.
                 */
                @SerializedName("Did")
                private long did;
                @SerializedName("ImageURL")
                private String imageURL;
                @SerializedName("UserQueStatus")
                private int userQueStatus;
                @SerializedName("UserAnsStatus")
                private int userAnsStatus;
                @SerializedName("UserStatus")
                private int userStatus;
                @SerializedName("UserImageURL")
                private String userImageURL;
                /**
                 * Nested Code object; null when the response carries no "Code" key, so its int
                 * request fields are only reachable after a null check.
                 */
                @SerializedName("Code")
                private Code code;
                @SerializedName("RefURL")
                private String refURL;
                @SerializedName("ImageHeight")
                private String imageHeight;
                @SerializedName("Qnum")
                private String qnum;
                @SerializedName("QueStatus")
                private String queStatus;
                @SerializedName("Agree")
                private String agree;
                @SerializedName("IsMobile")
                private String isMobile;
                @SerializedName("QueFinishDate")
                private String queFinishDate;
                @SerializedName("ReviewCount")
                private String reviewCount;
                @SerializedName("SpaceidDetail")
                private String spaceidDetail;
                @SerializedName("QAGrade")
                private String qAGrade;
                @SerializedName("CompanyFlag")
                private String companyFlag;
                @SerializedName("Qid")
                private long qid;
                @SerializedName("Yid")
                private String yid;
                @SerializedName("Maketitle")
                private String maketitle;
                @SerializedName("QueEndDate")
                private String queEndDate;
                @SerializedName("Grade")
                private String grade;
                @SerializedName("AnsCount")
                private int ansCount;
                @SerializedName("CategoryPath")
                private String categoryPath;
                @SerializedName("PostYid")
                private String postYid;
                @SerializedName("SupplementContent")
                private String supplementContent;
                @SerializedName("Reward")
                private String reward;
                @SerializedName("NiceCount")
                private int niceCount;
                @SerializedName("IsNice")
                private int isNice;
                @SerializedName("IsLowQuality")
                private String isLowQuality;
                @SerializedName("IsAdultQuality")
                private String isAdultQuality;
                @SerializedName("ChieName")
                private String chieName;
                @SerializedName("Job")
                private String job;
            }

            /**
             * The JSON key literally begins with "@", which cannot appear in a Java name, so this
             * annotation is the only link between the key and the field.
             */
            @SerializedName("@attributes")
            private Attributes attributes;
            @SerializedName("Question")
            private Question question;
        }

        /**
         * Holds the status as two strings; nothing in this class inspects them, so deciding
         * whether Result is usable is left to the code that reads the response.
         */
        @Getter
        @EqualsAndHashCode
        @ToString
        public static final class Status {
            @SerializedName("Error")
            private String error;
            @SerializedName("StatusCode")
            private String statusCode;
        }

        /**
         * Null when the body has no "Status" key.
         */
        @SerializedName("Status")
        private Status status;
        /**
         * Null when the body has no "Result" key, which leaves no Attributes or Question to read.
         */
        @SerializedName("Result")
        private Result result;
    }
}
