/*
 * Turns a bridge search Result into an immutable array of question beans plus paging data (next
 * first position and total available), both read from the result's meta. fromQuestionListResponse
 * uses the question list first, falls back to the answer list, and otherwise returns empty arrays.
 * fromSearchResponse reads only the question list and builds image URLs and categories from its
 * path string. Each row becomes a QuestionBean whose unused slots get zeros, empty strings and
 * "-1", with category and answer count set afterwards.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import jp.co.weltalin.android.ychiebukuro.common.constants.ServerUrls;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.bridge2.BridgeSearchResponse.Result;
import lombok.Value;

@Value
public class SearchResultBean {

    QuestionBean[] questions;
    /**
     * Parallel to questions in both non-empty branches of fromQuestionListResponse;
     * fromSearchResponse leaves it empty.
     */
    String[] updateDates;
    int nextFirstPosition;
    int totalResultsAvailable;

    public static SearchResultBean fromQuestionListResponse(Result result) {
        // Questions win when both arrays are present; getMeta() is read in every branch, so the
        // meta must be non-null.
        if (result.getQuestions() != null) {
            Result.QuestionList[] questions = result.getQuestions();
            String[] updateDates = new String[questions.length];
            for (int i = 0; i < questions.length; i++) {
                updateDates[i] = questions[i].getUpdated();
            }
            return new SearchResultBean(
                    QuestionBean.parseListItems(questions),
                    updateDates,
                    result.getMeta().getNextFirstPosition(),
                    result.getMeta().getTotalResultsAvailable());
        } else if (result.getAnswers() != null) {
            // Answer rows supply only title, post date, coins, status and qid to the constructor;
            // the answer-count slot gets 0 and is filled by setAnsCount below.
            QuestionBean[] questions = new QuestionBean[result.getAnswers().length];
            String[] updateDates = new String[result.getAnswers().length];
            for (int i = 0; i < result.getAnswers().length; i++) {
                Result.AnswerList answer = result.getAnswers()[i];
                questions[i] = new QuestionBean(
                        0,
                        TextFormatter.format(answer.getTitle()),
                        "",
                        answer.getAnswerPostDate(),
                        "",
                        answer.getCoins(),
                        0,
                        "",
                        false,
                        0,
                        "",
                        answer.getAnswerStatus(),
                        answer.getQid(),
                        0,
                        0,
                        0,
                        0,
                        "",
                        "-1"
                );
                // The category gets the answer's raw path string as its last argument, whereas
                // fromSearchResponse passes a split array and null there.
                questions[i].setCategory(new CategoryBean(answer.getCategory(), answer.getCategoryId(), 0, 0, 0, null, answer.getCategoryIdPath()));
                questions[i].setAnsCount(answer.getAnswerCount());
                // An empty string per row keeps updateDates the same length as questions.
                updateDates[i] = "";
            }
            return new SearchResultBean(
                    questions,
                    updateDates,
                    result.getMeta().getNextFirstPosition(),
                    result.getMeta().getTotalResultsAvailable());
        } else {
            return new SearchResultBean(
                    new QuestionBean[0],
                    new String[0],
                    result.getMeta().getNextFirstPosition(),
                    result.getMeta().getTotalResultsAvailable());
        }
    }

    public static SearchResultBean fromSearchResponse(Result result) {
        Result.QuestionList[] list = result.getQuestions();
        QuestionBean[] questionBeans = new QuestionBean[list.length];
        for (int i = 0; i < list.length; i++) {
            String img = "";
            // Only an image flag of exactly 1 yields a URL, e.g. qid 42 gives chieUrl + "/que-42";
            // any other value leaves img empty.
            if (list[i].getImage() == 1) {
                img = ServerUrls.chieUrl + "/que-" + list[i].getQid();
            }

            // Newlines are stripped from the title before formatting, content is formatted as is,
            // and the answer count is passed as 0 and set below.
            questionBeans[i] = new QuestionBean(
                    list[i].getViewCount(),
                    TextFormatter.format(list[i].getTitle().replace("\n", "")),
                    TextFormatter.format(list[i].getContent()),
                    list[i].getCreated(),
                    list[i].getClosed(),
                    list[i].getPoint(),
                    0,
                    img,
                    false,
                    0,
                    "",
                    list[i].getQuestionStatus(),
                    list[i].getQid(),
                    0,
                    0,
                    0,
                    0,
                    "",
                    "-1");

            String categoryName = "";
            // The path is '|'-separated and its last segment names the category, e.g. "A|B|C"
            // gives "C"; a path of only separators such as "||" splits to a zero-length array,
            // which the length check turns into an empty name.
            String categoryPath[] = list[i].getCategoryPath().split("\\|");
            if (categoryPath.length > 0) {
                categoryName = categoryPath[categoryPath.length - 1];
            }
            CategoryBean bean = new CategoryBean(categoryName, list[i].getCategoryId(), 0, 0, 0, categoryPath, null);
            questionBeans[i].setCategory(bean);
            questionBeans[i].setAnsCount(list[i].getAnswerCount());
        }
        return new SearchResultBean(
                questionBeans,
                new String[0],
                result.getMeta().getNextFirstPosition(),
                result.getMeta().getTotalResultsAvailable()
        );
    }

}
