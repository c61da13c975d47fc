/*
 * Builds the related-question card list for a question detail screen from a search result. The
 * list holds the result's first questions in their order and ends with QuestionBean.EMPTY, so it
 * always has at least one entry.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;

class RelatedQuestionCards extends ArrayList<QuestionBean> {
    final QuestionDetailActivity activity;
    final SearchResultBean detailBean;

    RelatedQuestionCards(QuestionDetailActivity questiondetailactivity, SearchResultBean searchresultbean) {
        super();
        activity = questiondetailactivity;
        detailBean = searchresultbean;
        // The copy end is capped at 5. So 8 questions give 5 entries plus QuestionBean.EMPTY, and
        // none gives only EMPTY.
        int i = detailBean.getQuestions().length;
        // Arrays.copyOfRange makes a new array for the range, so later edits to this list leave
        // the bean's array alone; a null questions array already throws at the length read above.
        addAll(Arrays.asList(Arrays.copyOfRange(detailBean.getQuestions(), 0, i <= 5 ? i : 5)));
        add(QuestionBean.EMPTY);
    }
}
