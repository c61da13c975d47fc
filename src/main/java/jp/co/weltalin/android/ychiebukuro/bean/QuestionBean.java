/*
 * Turns server question data into one question bean, from either a detailed question response or a
 * lighter search-result item. Each factory passes the final fields, in their declaration order, to
 * the Lombok constructor and then fills the mutable fields with setters. parseListItems maps a
 * whole search array through parseListItem. EMPTY is a placeholder holding zeros, empty strings
 * and false; its setter-backed fields keep Java defaults.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.text.TextUtils;
import jp.co.weltalin.android.ychiebukuro.common.constants.ServerUrls;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeSearchResponse;
import jp.co.weltalin.android.ychiebukuro.network.detail2.DetailGetResponse;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 質問情報を定義するクラス.
 */
@EqualsAndHashCode
@ToString
@Getter
@RequiredArgsConstructor
public class QuestionBean {
    /**
     * 質問情報の空インスタンス。
     */
    public static final QuestionBean EMPTY = new QuestionBean(0, "", "", "", "", 0, 0, "", false,
                                                              0, "", "", 0, 0, 0, 0, 0, "", "");

    /** カテゴリー */
    @Setter
    private CategoryBean category;
    /** サブカテゴリー */
    @Setter
    private CategoryBean subCategory;
    /** 閲覧数 */
    private final int viewCount;
    /** 質問タイトル */
    private final String title;
    /** 質問本文 */
    private final String content;
    /** 投稿日時 */
    private final String quePostDate;
    /** 回答受付終了日時 */
    private final String queEndDate;
    /** 投稿ユーザのニックネーム */
    @Setter
    private String nickName;
    /** 利用コイン数 */
    private final int coin;
    /** ユーザのAID */
    private final long userAid;
    /** サムネイル画像のURL */
    private final String imageURL;
    /** 自分の質問か */
    private final boolean myQuestion;
    /** 回答したか */
    @Setter
    private boolean myAnswer;
    /** ユーザのステータス */
    private final int userStatus;
    /** ユーザの画像URL */
    private final String userImageURL;
    /** 質問の状態 */
    private final String queStatus;
    /** QuestionBeanのID **/
    private final long qid;
    /** BestAnswerID */
    private final long bestAnswerId;
    /** 回答者種別 */
    private final int requestAnswerType;
    /** 年代 */
    private final int requestAnswerAge;
    /** 性別 */
    private final int requestAnswerSex;
    /** ニックネーム */
    private final String requestAnswerNickname;
    /** 回答の数 */
    @Setter
    private int ansCount;
    /** 補足文 */
    @Setter
    private String supplementContent;
    /** リワード */
    @Setter
    private String reward;
    /** 低品質か */
    @Setter
    private String isLowQuality;
    /** アダルトとするか */
    private final String isAdultQuality;
    /** お気に入り済みか */
    @Setter
    private boolean favorite;
    /** いいね数 */
    @Setter
    private int niceCount;
    /** いいね済みか */
    @Setter
    private boolean nice;
    /** おとくさん会員名 */
    @Setter
    private String chieName;
    /** 肩書き */
    @Setter
    private String job;

    /**
     * 質問情報を取得する。
     *
     * @param question 受け取ったQuestion情報
     * @return 質問情報
     */
    public static QuestionBean parseDetail(DetailGetResponse.Response.Result.Question question) {
        // Only the first sub-category is kept, and an empty array leaves subCategory null.
        DetailGetResponse.Response.Result.Question.SubCategories[] subCategories = question.getSubCategories();
        CategoryBean subCategoryBean;
        if (subCategories.length == 0) {
            subCategoryBean = null;
        } else {
            // The remaining CategoryBean arguments are left at 0 and null here and for the main
            // category below.
            subCategoryBean = new CategoryBean(subCategories[0].getName(), subCategories[0].getId(), 0, 0, 0, null, null);
        }

        // A user AID that is not a decimal long, including empty or null, falls back to 0 instead
        // of failing the parse; "12345" gives 12345 and "abc" gives 0.
        long userAid;
        try {
            userAid = Long.parseLong(question.getUserAid());
        } catch (NumberFormatException e) {
            userAid = 0;
        }

        CategoryBean categoryBean = new CategoryBean(question.getCategory(), question.getDid(), 0, 0, 0, null, null);

        // Status codes 1 and 2 both mean true, and any other value such as 0 gives false; the
        // answer status below follows the same rule.
        boolean isMyQuestion = question.getUserQueStatus() == 1 || question.getUserQueStatus() == 2;
        boolean isMyAnswer = question.getUserAnsStatus() == 1 || question.getUserAnsStatus() == 2;
        // A missing best answer yields id 0, the same value list items and EMPTY carry.
        long bestAnswerId = question.getBestAnswer() != null ? question.getBestAnswer().getAid() : 0;

        // The raw image URL wins when present; a null or empty raw URL falls back to getImageURL.
        String imageUrl = TextUtils.isEmpty(question.getRawImageURL()) ? question.getImageURL() : question.getRawImageURL();

        // Arguments must follow the declaration order of the final fields, because the generated
        // constructor takes them that way; swapping two same-typed values such as title and
        // content would still compile. The content value is the title, a newline and the body, so
        // title "Q" with body "B" stores "Q\nB", whereas parseListItem stores the body alone.
        QuestionBean questionBean = new QuestionBean(
                question.getViewCount(),
                TextFormatter.format(question.getTitle()),
                TextFormatter.format(question.getTitle() + "\n" + question.getContent()),
                question.getQuePostDate(),
                question.getQueEndDate(),
                question.getCoin(),
                userAid,
                imageUrl,
                isMyQuestion,
                question.getUserStatus(),
                question.getUserLargeImageURL(),
                question.getQueStatus(),
                question.getQid(),
                bestAnswerId,
                question.getCode().getRequest_ans_type(),
                question.getCode().getRequest_ans_age(),
                question.getCode().getRequest_ans_sex(),
                question.getCode().getRequest_ans_nn(),
                TextFormatter.format(question.getIsAdultQuality())
        );
        // Setter-backed fields can only be filled after construction; nickName and job are copied
        // without TextFormatter, unlike chieName and the other text fields.
        questionBean.setCategory(categoryBean);
        questionBean.setSubCategory(subCategoryBean);
        questionBean.setNickName(question.getNickName());
        questionBean.setMyAnswer(isMyAnswer);
        questionBean.setAnsCount(question.getAnsCount());
        questionBean.setSupplementContent(TextFormatter.format(question.getSupplementContent()));
        questionBean.setReward(TextFormatter.format(question.getReward()));
        questionBean.setIsLowQuality(TextFormatter.format(question.getIsLowQuality()));
        questionBean.setFavorite(question.isFavorite());
        questionBean.setNiceCount(question.getNiceCount());
        // Only an isNice value of exactly 1 marks the question as liked.
        questionBean.setNice(question.getIsNice() == 1);
        questionBean.setChieName(TextFormatter.format(question.getChieName()));
        questionBean.setJob(question.getJob());

        return questionBean;
    }

    /**
     * 質問情報を取得する。
     *
     * @param questionList 受け取ったQuestionList情報
     * @return 質問情報
     */
    public static QuestionBean parseListItem(BridgeSearchResponse.Result.QuestionList questionList) {
        // List items carry a single category, built the same way as in parseDetail.
        CategoryBean categoryBean = new CategoryBean(questionList.getCategory(), questionList.getCategoryId(), 0, 0, 0, null, null);
        // An image flag of 1 builds the URL from ServerUrls.chieUrl, "/que-" and the qid, so qid
        // 42 gives chieUrl + "/que-42"; any other flag gives "".
        String imageUrl = questionList.getImage() == 1 ? ServerUrls.chieUrl + "/que-" + questionList.getQid() : "";

        // Search items lack the user, best-answer and request fields, so they get 0, false or "",
        // and isAdultQuality gets the literal "-1" instead of formatted text.
        QuestionBean questionBean = new QuestionBean(
                questionList.getViewCount(),
                TextFormatter.format(questionList.getTitle()),
                TextFormatter.format(questionList.getContent()),
                questionList.getCreated(),
                questionList.getClosed(),
                questionList.getPoint(),
                0,
                imageUrl,
                false,
                0,
                "",
                questionList.getQuestionStatus(),
                questionList.getQid(),
                0,
                0,
                0,
                0,
                "",
                "-1"
        );
        questionBean.setCategory(categoryBean);
        // These fields are set to null or false explicitly, so a list item has no sub-category,
        // supplement, reward or low-quality value; nickName is never set and stays null.
        questionBean.setSubCategory((CategoryBean) null);
        questionBean.setMyAnswer(false);
        questionBean.setAnsCount(questionList.getAnswerCount());
        questionBean.setSupplementContent(null);
        questionBean.setReward(null);
        questionBean.setIsLowQuality(null);
        questionBean.setFavorite(false);

        return questionBean;
    }

    /**
     * 質問情報を取得する。
     *
     * @param questionLists 受け取ったQuestionList情報リスト
     * @return 質問情報リスト
     */
    public static QuestionBean[] parseListItems(BridgeSearchResponse.Result.QuestionList[] questionLists) {
        // The result has the same length and order as the input, and an empty input gives an empty
        // array.
        QuestionBean[] questionBeans = new QuestionBean[questionLists.length];
        for (int i = 0; i < questionLists.length; i++) {
            questionBeans[i] = parseListItem(questionLists[i]);
        }

        return questionBeans;
    }
}
