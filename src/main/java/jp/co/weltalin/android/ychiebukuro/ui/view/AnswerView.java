/*
 * Shows one answer on the question detail screen through a nested ReplyView, with a link to more
 * replies, a reply input row and, for low-quality answers, a collapsible replies area. bindAnswer
 * fills the view. When logging is on, it has measureReplies record the area's full height on the
 * next layout and then hide the area; toggleReplies later animates between 0 and that height.
 * sendAnswerLog and logAction report to the tracker given to setSmartSensor, which must be set
 * first. The view fields are assigned by a subclass after inflation.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.QuestionStatus;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensMap;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

/**
 * 質問回答詳細で使用されている回答部分のView.
 */
public class AnswerView extends FrameLayout {
    ViewGroup container;

    ReplyView replyView;

    LinearLayout replies;

    View moreContainer;

    TextView seeMoreText;

    LinearLayout replyInputContainer;

    EditText replyInput;

    TextView expandToggle;

    LinearLayout repliesContainer;

    LinearLayout expandContainer;

    protected AnswerBean answer;
    /**
     * Full height of repliesContainer taken by measureReplies. It stays 0 until that layout pass
     * runs, and until then toggleReplies animates between 0 and 0.
     */
    protected int measuredHeight;

    /**
     * Set by the first sendAnswerLog so this instance logs at most once; nothing here resets it,
     * even when another answer is bound.
     */
    protected boolean logged = false;

    protected AnalyticsTracker smartSensor;

    private YSSensList sensList;
    private Context context;

    public AnswerView(Context context) {
        this(context, null);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public void bindAnswer(AnswerBean answer, boolean showSeeMore, boolean showReplyInput, boolean logging) {

        this.answer = answer;

        // Null content hides the view and skips every other binding.
        if (answer.getContent() == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        if (logging) {
            measureReplies();
        }
        replyView.setAnswer(answer);


        // The text gets replyCount minus one, so 4 replies pass 3. With 0 or 1 replies, or with
        // showSeeMore false, the link and its container are hidden.
        if (showSeeMore && answer.getReplyCount() > 1) {
            moreContainer.setVisibility(VISIBLE);
            seeMoreText.setVisibility(VISIBLE);
            seeMoreText.setText(context.getString(R.string.answer_see_more_replies, answer.getReplyCount() - 1));
        } else {
            moreContainer.setVisibility(GONE);
            seeMoreText.setVisibility(GONE);
        }

        replyInputContainer.setVisibility(showReplyInput ? View.VISIBLE : View.GONE);
    }

    void openRules() {
        UrlUtils.openUrl(getContext(), "https://qa.example/topic/guide/rule/");
    }

    /**
     * Only an answer with low-quality flag "1", a status other than "ba" and not the user's own
     * gets the expand area. The container is made visible first so the next layout measures its
     * full height. The one-shot listener then stores that height and hides the container, leaving
     * it collapsed until toggleReplies.
     */
    protected void measureReplies() {
        if ("1".equals(answer.getLowQuality()) && !"ba".equals(answer.getAnsStatus()) && !answer.isMe()) {
            expandContainer.setVisibility(VISIBLE);
            repliesContainer.setVisibility(VISIBLE);
            repliesContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    /** Get height of non-truncated replies. */
                    measuredHeight = repliesContainer.getMeasuredHeight();
                    // Removed on first call so later layouts, including those the resize animation
                    // triggers, neither overwrite measuredHeight nor hide the container again.
                    repliesContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    /** Truncate replies. */
                    repliesContainer.setVisibility(GONE);
                }
            });
        }
    }

    public LinearLayout getReplies() {
        return replies;
    }

    public void setOnClickImageListener(OnClickListener listener) {
        replyView.setOnClickImageListener(listener);
    }

    public void setOnClickLowQualityListener(OnClickListener listener) {
        replyView.setOnClickLowQualityListener(listener);
    }

    public void setOnClickNiceListener(OnClickListener listener) {
        replyView.setOnClickNiceListener(listener);
    }

    public void setOnDeleteListener(OnClickListener listener) {
        replyView.setOnDeleteListener(listener);
    }

    public void setOnEditListener(OnClickListener listener) {
        replyView.setOnEditListener(listener);
    }

    public void setOnInputReplyListener(OnClickListener listener) {
        replyInputContainer.setOnClickListener(listener);
        replyInput.setOnClickListener(listener);
    }

    public void setOnProfileListener(OnClickListener listener) {
        replyView.setOnProfileListener(listener);
    }

    public void setOnReportListener(OnClickListener listener) {
        replyView.setOnReportListener(listener);
    }

    public void setOnSeeMoreListener(OnClickListener listener) {
        seeMoreText.setOnClickListener(listener);
    }

    public void setOnSelectBestAnswerListener(OnClickListener listener) {
        replyView.setOnSelectBestAnswerListener(listener);
    }

    public void setSmartSensor(AnalyticsTracker smartSensor) {
        this.smartSensor = smartSensor;
    }

    /**
     * Sends one page view holding a module named "bestans" for status "ba" and "anslst" otherwise.
     * The module carries params lqflg and anum, plus isowner as 1 or 0 for open or active
     * questions, and links ans, vrepo and nice, each numbered by count. The status must be
     * non-null, as equals is called on it.
     */
    public void sendAnswerLog(AnswerBean answer, int count) {
        if (logged) {
            return;
        }

        YSSensMap pgMap = new YSSensMap();
        pgMap.put("lqflg", answer.getLowQuality());
        pgMap.put("anum", answer.getAid());
        if (QuestionStatus.isOpenOrActive(answer.getAnsStatus())) {
            pgMap.put("isowner", answer.isMe() ? 1 : 0);
        }

        YSSensLinkModule pattern = new YSSensLinkModule(
        answer.getAnsStatus().equals("ba") ? "bestans" : "anslst", pgMap);

        // Only the ans link carries the page params.
        pattern.addLink("ans", String.valueOf(count), pgMap);
        pattern.addLink("vrepo", String.valueOf(count));
        pattern.addLink("nice", String.valueOf(count));

        sensList = new YSSensList();
        sensList.add(pattern.getMap());
        smartSensor.trackPageView(false, sensList);
        logged = true;

    }

    protected ResizeAnimation createResizeAnimation(View targetView, float startHeight, ResizeAnimationAction action) {
        return new ResizeAnimation(targetView, startHeight, action);
    }

    /**
     * Collapses when the container is VISIBLE and expands otherwise. After measureReplies leaves
     * it GONE the first tap expands, and a collapse leaves it INVISIBLE, so taps alternate. Both
     * directions use the stored full height.
     */
    void toggleReplies() {
        float startHeight = measuredHeight;
        ResizeAnimationAction action = repliesContainer.getVisibility() == View.VISIBLE ? ResizeAnimationAction.COLLAPSE :
                ResizeAnimationAction.EXPAND;
        ResizeAnimation resizer = createResizeAnimation(repliesContainer, startHeight, action);
        resizer.setDuration(225);
        resizer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility, label, arrow and the lqans event are all set when the animation
                // starts. Collapsing uses INVISIBLE rather than GONE so the container keeps its
                // shrinking height in the layout instead of vanishing at once.
                if (((ResizeAnimation) animation).action == ResizeAnimationAction.EXPAND) {
                    repliesContainer.setVisibility(View.VISIBLE);
                    expandToggle.setText(R.string.answer_replies_hide);
                    expandToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    logAction("lqans", "open");
                } else {
                    repliesContainer.setVisibility(View.INVISIBLE);
                    expandToggle.setText(R.string.answer_replies_show);
                    expandToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    logAction("lqans", "close");
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        repliesContainer.setAnimation(resizer);
        repliesContainer.startAnimation(resizer);
        container.invalidate();
    }

    /**
     * Resizes the target by writing its layout height each frame, which is why willChangeBounds
     * returns true.
     */
    class ResizeAnimation extends Animation {
        final View target;
        final float startHeight;
        final ResizeAnimationAction action;

        ResizeAnimation(View target, float startHeight, ResizeAnimationAction action) {
            this.target = target;
            this.startHeight = startHeight;
            this.action = action;
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // With startHeight 300 and interpolated time 0.5, both directions give 150; at 1.0
            // expand gives 300 and collapse gives 0. The cast truncates, so 0.335 of 300 (100.5)
            // becomes 100.
            int newHeight;
            if (action == ResizeAnimationAction.EXPAND) {
                newHeight = (int)(0 + startHeight * interpolatedTime);
            } else {
                newHeight = (int)(startHeight - startHeight * interpolatedTime);
            }
            // The last frame's height stays in the layout params after the animation, so the
            // container keeps that fixed height rather than its original one.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    enum ResizeAnimationAction {
        EXPAND, COLLAPSE
    }

    /**
     * Reads the bound answer's qid and aid, so bindAnswer must have run and smartSensor must be
     * set.
     */
    protected void logAction(String pgname, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("qid", String.valueOf(answer.getQid()));
        map.put("anum", String.valueOf(answer.getAid()));
        smartSensor.trackEvent(pgname, map);

    }

}
