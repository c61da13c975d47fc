/*
 * Holds the parsed body of a search response: a top-level status and a result that carries paging
 * counters plus arrays of question and answer records. Gson fills each private field by reflection
 * from the JSON key named in its @SerializedName. A key missing from the payload leaves a
 * reference field null and a numeric field 0. No type has setters, and every getter hands back the
 * field as stored, with no copy or check. Each type defines value equality, a hash that matches
 * it, and a toString for logging.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge2;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Outer envelope of the response. Either member is null when its key is missing or holds JSON
 * null, so callers must check getResult before reading meta or the arrays.
 */
public final class BridgeSearchResponse {

    /**
     * Typed as Empty, so whatever keys the status object holds are dropped during parsing; only
     * whether it was present (non-null or null) survives.
     */
    @SerializedName("status")
    private Empty status;
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return this.result;
    }

    public Empty getStatus() {
        return this.status;
    }

    /**
     * Compares status first and then result, each null-safely: two nulls match, and a null never
     * matches a non-null. Empty overrides neither equals nor hashCode, so a non-null status equals
     * only the very same instance. Two responses parsed separately are therefore equal only when
     * both statuses are null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BridgeSearchResponse)) {
            return false;
        }
        BridgeSearchResponse other = (BridgeSearchResponse) o;
        Empty this$status = getStatus();
        Empty other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
            return false;
        }
        Result this$result = getResult();
        Result other$result = other.getResult();
        return this$result == null ? other$result == null : this$result.equals(other$result);
    }

    @Override
    public int hashCode() {
        Empty $status = getStatus();
        // Each step of the hash is h = h * 59 + part, starting from 59, with 43 used as the part
        // for a null member. With both members null this gives (59 + 43) * 59 + 43 = 6061.
        int result2 = (59 + ($status == null ? 43 : $status.hashCode())) * 59;
        Result $result = getResult();
        return result2 + ($result == null ? 43 : $result.hashCode());
    }

    @Override
    public String toString() {
        // Status has no toString of its own, so it prints as the default class name and identity
        // hash rather than any content.
        return "BridgeSearchResponse(status=" + getStatus() + ", result=" + getResult() + ")";
    }

    // Status object; no fields of it are mapped.
    public static final class Empty {

    }

    /**
     * Result holds the page counters and the two record arrays. An empty JSON array becomes a
     * zero-length array, while a missing key or JSON null leaves the array null, so callers must
     * handle both cases.
     */
    public static final class Result {

        @SerializedName("meta")
        private Meta meta;
        @SerializedName("questions")
        private QuestionList[] questions;
        @SerializedName("answers")
        private AnswerList[] answers;

        public Meta getMeta() {
            return this.meta;
        }

        /**
         * Returns the stored array itself. Writing into it changes this Result, and with it the
         * values of equals and hashCode.
         */
        public QuestionList[] getQuestions() {
            return this.questions;
        }

        public AnswerList[] getAnswers() {
            return this.answers;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Result)) {
                return false;
            }
            Result other = (Result) o;
            Meta this$meta = getMeta();
            Meta other$meta = other.getMeta();
            if (this$meta == null ? other$meta != null : !this$meta.equals(other$meta)) {
                return false;
            }
            // Arrays.deepEquals walks both arrays and compares them element by element with each
            // record's equals. Two null arrays count as equal. A null array never equals a
            // zero-length one, so a missing key and an empty list compare differently.
            return Arrays.deepEquals(getQuestions(), other.getQuestions())
                    && Arrays.deepEquals(getAnswers(), other.getAnswers());
        }

        @Override
        public int hashCode() {
            Meta $meta = getMeta();
            // Follows the same multiply-by-59 chain, but Arrays.deepHashCode returns 0 for a null
            // array instead of 43. With meta and both arrays null, the result is ((59 + 43) * 59 +
            // 0) * 59 + 0 = 355062.
            return ((((59 + ($meta == null ? 43 : $meta.hashCode())) * 59) + Arrays.deepHashCode(
                    getQuestions())) * 59) + Arrays.deepHashCode(getAnswers());
        }

        @Override
        public String toString() {
            // The labels here differ from the JSON names: questions print as questionList and
            // answers as answerList; search logs by these labels.
            return "BridgeSearchResponse.Result(meta=" + getMeta() + ", questionList="
                    + Arrays.deepToString(getQuestions()) + ", answerList="
                    + Arrays.deepToString(getAnswers()) + ")";
        }

        /**
         * Paging counters for the search. All five fields are int, so a key missing from the JSON
         * reads as 0 and cannot be told apart from a real 0.
         */
        public static final class Meta {

            @SerializedName("totalResultsAvailable")
            private int totalResultsAvailable;
            @SerializedName("totalResultsReturned")
            private int totalResultsReturned;
            @SerializedName("firstResultPosition")
            private int firstResultPosition;
            @SerializedName("nextFirstPosition")
            private int nextFirstPosition;
            @SerializedName("prevFirstPosition")
            private int prevFirstPosition;

            public int getTotalResultsAvailable() {
                return this.totalResultsAvailable;
            }

            public int getTotalResultsReturned() {
                return this.totalResultsReturned;
            }

            public int getFirstResultPosition() {
                return this.firstResultPosition;
            }

            public int getNextFirstPosition() {
                return this.nextFirstPosition;
            }

            public int getPrevFirstPosition() {
                return this.prevFirstPosition;
            }

            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof Meta)) {
                    return false;
                }
                Meta other = (Meta) o;
                // Compares all five counters with ==. Any counter added to the class must join
                // this check and hashCode together, or equal objects could hash differently.
                return getTotalResultsAvailable() == other.getTotalResultsAvailable()
                        && getTotalResultsReturned() == other.getTotalResultsReturned()
                        && getFirstResultPosition() == other.getFirstResultPosition()
                        && getNextFirstPosition() == other.getNextFirstPosition()
                        && getPrevFirstPosition() == other.getPrevFirstPosition();
            }

            @Override
            public int hashCode() {
                // The five counters are folded in declaration order, each as h = h * 59 + value.
                // All zeros gives 59^5 = 714924299, and totalResultsAvailable = 1 adds 59^4,
                // giving 727041660. Larger values can overflow int and wrap, which still yields a
                // usable hash.
                return ((((((((59 + getTotalResultsAvailable()) * 59) + getTotalResultsReturned())
                        * 59) + getFirstResultPosition()) * 59) + getNextFirstPosition()) * 59)
                        + getPrevFirstPosition();
            }

            @Override
            public String toString() {
                return "BridgeSearchResponse.Result.Meta(totalResultsAvailable="
                        + getTotalResultsAvailable() + ", totalResultsReturned="
                        + getTotalResultsReturned() + ", firstResultPosition="
                        + getFirstResultPosition() + ", nextFirstPosition="
                        + getNextFirstPosition() + ", prevFirstPosition="
                        + getPrevFirstPosition() + ")";
            }
        }

        /**
         * One question record from the questions array. Counts and image are int and the two ids
         * are long, so they default to 0 when their key is missing. The date-like fields,
         * voteCount, score, closed and moveVoted are kept as String exactly as parsed, so any
         * numeric or date handling falls to the caller.
         */
        public static final class QuestionList {

            @SerializedName("category")
            private String category;
            @SerializedName("image")
            private int image;
            @SerializedName("point")
            private int point;
            @SerializedName("categoryPath")
            private String categoryPath;
            @SerializedName("answerCount")
            private int answerCount;
            @SerializedName("voteCount")
            private String voteCount;
            /**
             * Long rather than int, so a missing key gives 0L. In hashCode this value is folded to
             * 32 bits.
             */
            @SerializedName("categoryId")
            private long categoryId;
            @SerializedName("categoryIdPath")
            private String categoryIdPath;
            @SerializedName("updated")
            private String updated;
            @SerializedName("viewCount")
            private int viewCount;
            @SerializedName("title")
            private String title;
            @SerializedName("summaryContent")
            private String summaryContent;
            @SerializedName("url")
            private String url;
            @SerializedName("questionStatus")
            private String questionStatus;
            @SerializedName("questionUid")
            private String questionUid;
            /**
             * Long id. Like categoryId, it is folded to 32 bits in hashCode.
             */
            @SerializedName("qid")
            private long qid;
            @SerializedName("closed")
            private String closed;
            @SerializedName("created")
            private String created;
            @SerializedName("score")
            private String score;
            @SerializedName("content")
            private String content;
            @SerializedName("bestAnswer")
            private String bestAnswer;
            @SerializedName("moveVoted")
            private String moveVoted;

            public String getCategory() {
                return this.category;
            }

            public int getImage() {
                return this.image;
            }

            public int getPoint() {
                return this.point;
            }

            public String getCategoryPath() {
                return this.categoryPath;
            }

            public int getAnswerCount() {
                return this.answerCount;
            }

            public String getVoteCount() {
                return this.voteCount;
            }

            public long getCategoryId() {
                return this.categoryId;
            }

            public String getCategoryIdPath() {
                return this.categoryIdPath;
            }

            public String getUpdated() {
                return this.updated;
            }

            public int getViewCount() {
                return this.viewCount;
            }

            public String getTitle() {
                return this.title;
            }

            public String getSummaryContent() {
                return this.summaryContent;
            }

            public String getUrl() {
                return this.url;
            }

            public String getQuestionStatus() {
                return this.questionStatus;
            }

            public String getQuestionUid() {
                return this.questionUid;
            }

            public long getQid() {
                return this.qid;
            }

            public String getClosed() {
                return this.closed;
            }

            public String getCreated() {
                return this.created;
            }

            public String getScore() {
                return this.score;
            }

            public String getContent() {
                return this.content;
            }

            public String getBestAnswer() {
                return this.bestAnswer;
            }

            public String getMoveVoted() {
                return this.moveVoted;
            }

            /**
             * Checks every mapped field in declaration order and returns false at the first
             * mismatch. Strings are compared null-safely, where two nulls match; numbers are
             * compared with ==. The comparison order does not change the result, but any field
             * added to the class must be added here and to hashCode in step.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof QuestionList)) {
                    return false;
                }
                QuestionList other = (QuestionList) o;
                String this$category = getCategory();
                String other$category = other.getCategory();
                if (this$category == null ? other$category != null : !this$category.equals(
                        other$category)) {
                    return false;
                }
                // Both ints are compared in a single test because either mismatch ends the check
                // the same way.
                if (getImage() != other.getImage() || getPoint() != other.getPoint()) {
                    return false;
                }
                String this$categoryPath = getCategoryPath();
                String other$categoryPath = other.getCategoryPath();
                if (this$categoryPath == null ? other$categoryPath != null
                        : !this$categoryPath.equals(other$categoryPath)) {
                    return false;
                }
                if (getAnswerCount() != other.getAnswerCount()) {
                    return false;
                }
                String this$voteCount = getVoteCount();
                String other$voteCount = other.getVoteCount();
                if (this$voteCount == null ? other$voteCount != null : !this$voteCount.equals(
                        other$voteCount)) {
                    return false;
                }
                if (getCategoryId() != other.getCategoryId()) {
                    return false;
                }
                String this$categoryIdPath = getCategoryIdPath();
                String other$categoryIdPath = other.getCategoryIdPath();
                if (this$categoryIdPath == null ? other$categoryIdPath != null
                        : !this$categoryIdPath.equals(other$categoryIdPath)) {
                    return false;
                }
                String this$updated = getUpdated();
                String other$updated = other.getUpdated();
                if (this$updated == null ? other$updated != null : !this$updated.equals(
                        other$updated)) {
                    return false;
                }
                if (getViewCount() != other.getViewCount()) {
                    return false;
                }
                String this$title = getTitle();
                String other$title = other.getTitle();
                if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
                    return false;
                }
                String this$summaryContent = getSummaryContent();
                String other$summaryContent = other.getSummaryContent();
                if (this$summaryContent == null ? other$summaryContent != null
                        : !this$summaryContent.equals(other$summaryContent)) {
                    return false;
                }
                String this$url = getUrl();
                String other$url = other.getUrl();
                if (this$url == null ? other$url != null : !this$url.equals(other$url)) {
                    return false;
                }
                String this$questionStatus = getQuestionStatus();
                String other$questionStatus = other.getQuestionStatus();
                if (this$questionStatus == null ? other$questionStatus != null
                        : !this$questionStatus.equals(other$questionStatus)) {
                    return false;
                }
                String this$questionUid = getQuestionUid();
                String other$questionUid = other.getQuestionUid();
                if (this$questionUid == null ? other$questionUid != null
                        : !this$questionUid.equals(other$questionUid)) {
                    return false;
                }
                if (getQid() != other.getQid()) {
                    return false;
                }
                String this$closed = getClosed();
                String other$closed = other.getClosed();
                if (this$closed == null ? other$closed != null : !this$closed.equals(other$closed)) {
                    return false;
                }
                String this$created = getCreated();
                String other$created = other.getCreated();
                if (this$created == null ? other$created != null : !this$created.equals(
                        other$created)) {
                    return false;
                }
                String this$score = getScore();
                String other$score = other.getScore();
                if (this$score == null ? other$score != null : !this$score.equals(other$score)) {
                    return false;
                }
                String this$content = getContent();
                String other$content = other.getContent();
                if (this$content == null ? other$content != null : !this$content.equals(
                        other$content)) {
                    return false;
                }
                String this$bestAnswer = getBestAnswer();
                String other$bestAnswer = other.getBestAnswer();
                if (this$bestAnswer == null ? other$bestAnswer != null : !this$bestAnswer.equals(
                        other$bestAnswer)) {
                    return false;
                }
                String this$moveVoted = getMoveVoted();
                String other$moveVoted = other.getMoveVoted();
                return this$moveVoted == null ? other$moveVoted == null : this$moveVoted.equals(
                        other$moveVoted);
            }

            @Override
            public int hashCode() {
                String $category = getCategory();
                // Builds the hash as one running chain, h = h * 59 + part, over all fields in
                // declaration order, with 43 for a null String. The partial results are split
                // across locals, and the * 59 sometimes closes one local and sometimes opens the
                // next. The sequence of operations is still a plain chain, so a new field must be
                // inserted at the matching spot.
                int result2 = (((((59 + ($category == null ? 43 : $category.hashCode())) * 59)
                        + getImage()) * 59) + getPoint()) * 59;
                String $categoryPath = getCategoryPath();
                int result3 = (((result2 + ($categoryPath == null ? 43
                        : $categoryPath.hashCode())) * 59) + getAnswerCount()) * 59;
                String $voteCount = getVoteCount();
                int result4 = result3 + ($voteCount == null ? 43 : $voteCount.hashCode());
                long $categoryId = getCategoryId();
                // A long is folded as (int) (v ^ (v >>> 32)). For example, 4294967296 (that is, 1L
                // << 32) folds to 1, the same as 1 itself, so such ids hash alike while equals
                // still tells them apart.
                int result5 = ((result4 * 59) + ((int) ($categoryId ^ ($categoryId >>> 32))))
                        * 59;
                String $categoryIdPath = getCategoryIdPath();
                int result6 = result5 + ($categoryIdPath == null ? 43 : $categoryIdPath.hashCode());
                String $updated = getUpdated();
                int result7 = ((((result6 * 59) + ($updated == null ? 43 : $updated.hashCode()))
                        * 59) + getViewCount()) * 59;
                String $title = getTitle();
                int result8 = result7 + ($title == null ? 43 : $title.hashCode());
                String $summaryContent = getSummaryContent();
                int result9 = (result8 * 59) + ($summaryContent == null ? 43
                        : $summaryContent.hashCode());
                String $url = getUrl();
                int result10 = (result9 * 59) + ($url == null ? 43 : $url.hashCode());
                String $questionStatus = getQuestionStatus();
                int result11 = (result10 * 59) + ($questionStatus == null ? 43
                        : $questionStatus.hashCode());
                String $questionUid = getQuestionUid();
                int result12 = (result11 * 59)
                        + ($questionUid == null ? 43 : $questionUid.hashCode());
                // qid is read ahead of closed only so both can be folded into the same expression;
                // its place in the chain stays after questionUid.
                long $qid = getQid();
                String $closed = getClosed();
                int result13 = (((result12 * 59) + ((int) ($qid ^ ($qid >>> 32)))) * 59) + (
                        $closed == null ? 43 : $closed.hashCode());
                String $created = getCreated();
                int result14 = (result13 * 59) + ($created == null ? 43 : $created.hashCode());
                String $score = getScore();
                int result15 = (result14 * 59) + ($score == null ? 43 : $score.hashCode());
                String $content = getContent();
                int result16 = (result15 * 59) + ($content == null ? 43 : $content.hashCode());
                String $bestAnswer = getBestAnswer();
                int result17 = (result16 * 59) + ($bestAnswer == null ? 43
                        : $bestAnswer.hashCode());
                String $moveVoted = getMoveVoted();
                return (result17 * 59) + ($moveVoted == null ? 43 : $moveVoted.hashCode());
            }

            @Override
            public String toString() {
                // Several labels differ from the field names: point prints as coin, answerCount as
                // ansCount, categoryId as did, categoryIdPath as didPath, updated as
                // queUpdateDate, url as questionURL, questionStatus as queStatus, closed as
                // queFinishDate, created as quePostDate and moveVoted as queVoteDate.
                return "BridgeSearchResponse.Result.QuestionList(category=" + getCategory()
                        + ", image=" + getImage() + ", coin=" + getPoint() + ", categoryPath="
                        + getCategoryPath() + ", ansCount=" + getAnswerCount() + ", voteCount="
                        + getVoteCount() + ", did=" + getCategoryId() + ", didPath="
                        + getCategoryIdPath() + ", queUpdateDate=" + getUpdated()
                        + ", viewCount=" + getViewCount() + ", title=" + getTitle()
                        + ", summaryContent=" + getSummaryContent() + ", questionURL=" + getUrl()
                        + ", queStatus=" + getQuestionStatus() + ", questionUid="
                        + getQuestionUid() + ", qid=" + getQid() + ", queFinishDate="
                        + getClosed() + ", quePostDate=" + getCreated() + ", score="
                        + getScore() + ", content=" + getContent() + ", bestAnswer="
                        + getBestAnswer() + ", queVoteDate=" + getMoveVoted() + ")";
            }
        }

        /**
         * One answer record from the answers array. Its JSON keys differ from those of
         * QuestionList where the two look alike: this type reads coins and questionUrl, whereas
         * QuestionList reads point and url. Code that maps both kinds of record must use the right
         * getter for each.
         */
        public static final class AnswerList {

            @SerializedName("category")
            private String category;
            @SerializedName("title")
            private String title;
            @SerializedName("questionUrl")
            private String questionUrl;
            @SerializedName("questionStatus")
            private String questionStatus;
            @SerializedName("image")
            private int image;
            @SerializedName("qid")
            private long qid;
            @SerializedName("questionFinishDate")
            private String questionFinishDate;
            @SerializedName("coins")
            private int coins;
            @SerializedName("categoryPath")
            private String categoryPath;
            @SerializedName("answerCount")
            private int answerCount;
            @SerializedName("answerDeleteDate")
            private String answerDeleteDate;
            @SerializedName("answerStatus")
            private String answerStatus;
            @SerializedName("answerPostDate")
            private String answerPostDate;
            /**
             * Long id, folded to 32 bits in hashCode in the same way as qid and categoryId.
             */
            @SerializedName("aid")
            private long aid;
            @SerializedName("categoryId")
            private long categoryId;
            @SerializedName("questionVoteDate")
            private String questionVoteDate;
            @SerializedName("categoryIdPath")
            private String categoryIdPath;

            public String getCategory() {
                return this.category;
            }

            public String getTitle() {
                return this.title;
            }

            public String getQuestionUrl() {
                return this.questionUrl;
            }

            public String getQuestionStatus() {
                return this.questionStatus;
            }

            public int getImage() {
                return this.image;
            }

            public long getQid() {
                return this.qid;
            }

            public String getQuestionFinishDate() {
                return this.questionFinishDate;
            }

            public int getCoins() {
                return this.coins;
            }

            public String getCategoryPath() {
                return this.categoryPath;
            }

            public int getAnswerCount() {
                return this.answerCount;
            }

            public String getAnswerDeleteDate() {
                return this.answerDeleteDate;
            }

            public String getAnswerStatus() {
                return this.answerStatus;
            }

            public String getAnswerPostDate() {
                return this.answerPostDate;
            }

            public long getAid() {
                return this.aid;
            }

            public long getCategoryId() {
                return this.categoryId;
            }

            public String getQuestionVoteDate() {
                return this.questionVoteDate;
            }

            public String getCategoryIdPath() {
                return this.categoryIdPath;
            }

            /**
             * Compares all fields in declaration order, returning false at the first mismatch.
             * Strings are compared null-safely and numbers with ==. Keep this method and hashCode
             * covering the same fields.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof AnswerList)) {
                    return false;
                }
                AnswerList other = (AnswerList) o;
                String this$category = getCategory();
                String other$category = other.getCategory();
                if (this$category == null ? other$category != null : !this$category.equals(
                        other$category)) {
                    return false;
                }
                String this$title = getTitle();
                String other$title = other.getTitle();
                if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
                    return false;
                }
                String this$questionUrl = getQuestionUrl();
                String other$questionUrl = other.getQuestionUrl();
                if (this$questionUrl == null ? other$questionUrl != null
                        : !this$questionUrl.equals(other$questionUrl)) {
                    return false;
                }
                String this$questionStatus = getQuestionStatus();
                String other$questionStatus = other.getQuestionStatus();
                if (this$questionStatus == null ? other$questionStatus != null
                        : !this$questionStatus.equals(other$questionStatus)) {
                    return false;
                }
                // image and qid share one test, and so do aid and categoryId further down; either
                // mismatch returns false.
                if (getImage() != other.getImage() || getQid() != other.getQid()) {
                    return false;
                }
                String this$questionFinishDate = getQuestionFinishDate();
                String other$questionFinishDate = other.getQuestionFinishDate();
                if (this$questionFinishDate == null ? other$questionFinishDate != null
                        : !this$questionFinishDate.equals(other$questionFinishDate)) {
                    return false;
                }
                if (getCoins() != other.getCoins()) {
                    return false;
                }
                String this$categoryPath = getCategoryPath();
                String other$categoryPath = other.getCategoryPath();
                if (this$categoryPath == null ? other$categoryPath != null
                        : !this$categoryPath.equals(other$categoryPath)) {
                    return false;
                }
                if (getAnswerCount() != other.getAnswerCount()) {
                    return false;
                }
                String this$answerDeleteDate = getAnswerDeleteDate();
                String other$answerDeleteDate = other.getAnswerDeleteDate();
                if (this$answerDeleteDate == null ? other$answerDeleteDate != null
                        : !this$answerDeleteDate.equals(other$answerDeleteDate)) {
                    return false;
                }
                String this$answerStatus = getAnswerStatus();
                String other$answerStatus = other.getAnswerStatus();
                if (this$answerStatus == null ? other$answerStatus != null
                        : !this$answerStatus.equals(other$answerStatus)) {
                    return false;
                }
                String this$answerPostDate = getAnswerPostDate();
                String other$answerPostDate = other.getAnswerPostDate();
                if (this$answerPostDate == null ? other$answerPostDate != null
                        : !this$answerPostDate.equals(other$answerPostDate)) {
                    return false;
                }
                if (getAid() != other.getAid() || getCategoryId() != other.getCategoryId()) {
                    return false;
                }
                String this$questionVoteDate = getQuestionVoteDate();
                String other$questionVoteDate = other.getQuestionVoteDate();
                if (this$questionVoteDate == null ? other$questionVoteDate != null
                        : !this$questionVoteDate.equals(other$questionVoteDate)) {
                    return false;
                }
                String this$categoryIdPath = getCategoryIdPath();
                String other$categoryIdPath = other.getCategoryIdPath();
                return this$categoryIdPath == null ? other$categoryIdPath == null
                        : this$categoryIdPath.equals(other$categoryIdPath);
            }

            @Override
            public int hashCode() {
                String $category = getCategory();
                // Uses the same h = h * 59 + part chain in declaration order, with 43 for a null
                // String and longs folded as (int) (v ^ (v >>> 32)). For example, aid 4294967297
                // (that is, 1L << 32 plus 1) folds to 0. As in QuestionList, the * 59 falls at
                // varying points across the locals, but the sequence is unchanged.
                int result2 = (59 + ($category == null ? 43 : $category.hashCode())) * 59;
                String $title = getTitle();
                int result3 = result2 + ($title == null ? 43 : $title.hashCode());
                String $questionUrl = getQuestionUrl();
                int result4 = ((result3 * 59)
                        + ($questionUrl == null ? 43 : $questionUrl.hashCode())) * 59;
                String $questionStatus = getQuestionStatus();
                int result5 = ((result4 + ($questionStatus == null ? 43
                        : $questionStatus.hashCode())) * 59) + getImage();
                long $qid = getQid();
                String $questionFinishDate = getQuestionFinishDate();
                int result6 = (((result5 * 59) + ((int) ($qid ^ ($qid >>> 32)))) * 59) + (
                        $questionFinishDate == null ? 43 : $questionFinishDate.hashCode());
                String $categoryPath = getCategoryPath();
                int result7 = (((result6 * 59) + getCoins()) * 59) + (
                        $categoryPath == null ? 43 : $categoryPath.hashCode());
                int result8 = (result7 * 59) + getAnswerCount();
                String $answerDeleteDate = getAnswerDeleteDate();
                int result9 = (result8 * 59) + ($answerDeleteDate == null ? 43
                        : $answerDeleteDate.hashCode());
                String $answerStatus = getAnswerStatus();
                int result10 = (result9 * 59) + ($answerStatus == null ? 43
                        : $answerStatus.hashCode());
                String $answerPostDate = getAnswerPostDate();
                int result11 = (result10 * 59) + ($answerPostDate == null ? 43
                        : $answerPostDate.hashCode());
                long $aid = getAid();
                int result12 = (result11 * 59) + ((int) ($aid ^ ($aid >>> 32)));
                long $categoryId = getCategoryId();
                String $questionVoteDate = getQuestionVoteDate();
                int result13 = ((((result12 * 59) + ((int) ($categoryId ^ ($categoryId >>> 32))))
                        * 59) + (
                        $questionVoteDate == null ? 43 : $questionVoteDate.hashCode())) * 59;
                String $categoryIdPath = getCategoryIdPath();
                return result13 + ($categoryIdPath == null ? 43 : $categoryIdPath.hashCode());
            }

            @Override
            public String toString() {
                // Labels differ from the field names: questionUrl prints as questionURL,
                // questionStatus as queStatus, questionFinishDate as queFinishDate, coins as coin,
                // answerCount as ansCount, answerDeleteDate as ansDeleteDate, answerStatus as
                // ansStatus, answerPostDate as ansPostDate, categoryId as did and categoryIdPath
                // as didPath. questionVoteDate prints as queVoteDate, the same label QuestionList
                // uses for moveVoted.
                return "BridgeSearchResponse.Result.AnswerList(category=" + getCategory()
                        + ", title=" + getTitle() + ", questionURL=" + getQuestionUrl()
                        + ", queStatus=" + getQuestionStatus() + ", image=" + getImage()
                        + ", qid=" + getQid() + ", queFinishDate=" + getQuestionFinishDate()
                        + ", coin=" + getCoins() + ", categoryPath=" + getCategoryPath()
                        + ", ansCount=" + getAnswerCount() + ", ansDeleteDate="
                        + getAnswerDeleteDate() + ", ansStatus=" + getAnswerStatus()
                        + ", ansPostDate=" + getAnswerPostDate() + ", aid=" + getAid()
                        + ", did=" + getCategoryId() + ", queVoteDate=" + getQuestionVoteDate()
                        + ", didPath=" + getCategoryIdPath() + ")";
            }
        }
    }
}
