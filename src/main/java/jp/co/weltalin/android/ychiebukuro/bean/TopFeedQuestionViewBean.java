/*
 * Describes one top-feed section listing question beans under a title, with one listener for taps
 * on a question row and another for the see-more control; equals and hashCode include the
 * inherited section fields.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import android.view.View;

import java.util.List;

import jp.co.weltalin.android.ychiebukuro.ui.view.TopFeedQuestionView;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TopFeedQuestionViewBean extends TopFeedSectionViewBean {
    List<TopFeedQuestionBean> questionBeans;
    String title;
    TopFeedQuestionView.OnQuestionRowClickListener onClickQuestionListener;
    View.OnClickListener onClickSeeMoreListener;

    public void setQuestionBeans(List<TopFeedQuestionBean> questionBeans) {
        this.questionBeans = questionBeans;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnClickQuestionListener(TopFeedQuestionView.OnQuestionRowClickListener onClickQuestionListener) {
        this.onClickQuestionListener = onClickQuestionListener;
    }

    public void setOnClickSeeMoreListener(View.OnClickListener onClickSeeMoreListener) {
        this.onClickSeeMoreListener = onClickSeeMoreListener;
    }
}
