/*
 * Feed question row contract: bind a question with a type, accept a click listener, expose its
 * View.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.view.View;

import jp.co.weltalin.android.ychiebukuro.bean.TopFeedQuestionBean;

public interface FeedRowView {
    void bind(TopFeedQuestionBean question, String type);
    void setOnClickListener(View.OnClickListener listener);

    View getView();
}
