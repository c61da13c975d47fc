/*
 * Binds one Notice to a row: its type string picks an icon and title, its note fills an optional
 * subtitle, and its time becomes a date label. The four view fields are assigned from outside
 * before setNotice may run. The Context given at construction is kept for the date formatting.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.Notice;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;

/**
 * お知らせ一覧の1行を表示するView
 */
public class NoticeRowView extends FrameLayout {

    /**
     * Kept from the constructor and passed to DateUtils.formatRelativeTime on every bind.
     */
    private final Context context;

    ImageView icon;
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    /**
     * Both shorter constructors chain to the three-argument one, so context is assigned on every
     * construction path.
     */
    public NoticeRowView(final Context context) {
        this(context, null);
    }

    public NoticeRowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeRowView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setNotice(final Notice notice) {
        // Matches the type with exact, case-sensitive strings; a type not listed leaves icon and
        // title untouched, so they keep whatever an earlier setNotice on this row set.
        switch (notice.getType()) {
            case "que_limit": {
                icon.setImageResource(R.drawable.ic_notice_que_limit);
                titleView.setText(R.string.notice_title_que_limit);
                break;
            }
            case "new_ans": {
                icon.setImageResource(R.drawable.ic_notice_new_ans);
                titleView.setText(R.string.notice_title_new_ans);
                break;
            }
            case "ba": {
                icon.setImageResource(R.drawable.ic_notice_ba);
                titleView.setText(R.string.notice_title_ba);
                break;
            }
            case "empathy": {
                icon.setImageResource(R.drawable.ic_notice_empathy);
                titleView.setText(R.string.notice_title_empathy);
                break;
            }
            case "ans_good": {
                icon.setImageResource(R.drawable.ic_notice_ans_good);
                titleView.setText(R.string.notice_title_ans_good);
                break;
            }
            case "rsba": {
                icon.setImageResource(R.drawable.ic_notice_rsba);
                titleView.setText(R.string.notice_title_rsba);
                break;
            }
            case "supplement": {
                icon.setImageResource(R.drawable.ic_notice_supplement);
                titleView.setText(R.string.notice_title_supplement);
                break;
            }
            case "reply": {
                icon.setImageResource(R.drawable.ic_notice_reply);
                titleView.setText(R.string.notice_title_reply);
                break;
            }
            case "que_good": {
                icon.setImageResource(R.drawable.ic_notice_que_good);
                titleView.setText(R.string.notice_title_que_good);
                break;
            }
            case "grade_up": {
                icon.setImageResource(R.drawable.ic_notice_grade_up);
                titleView.setText(R.string.notice_title_grade_up);
                break;
            }
        }

        // An empty note hides the subtitle with GONE so it takes no space; the else branch makes
        // it visible again, which matters when a row is bound to a different notice.
        if(notice.getNote().isEmpty()) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(notice.getNote());
        }

        // Formatted through DateUtils with the stored context on every call, not cached.
        dateView.setText(DateUtils.formatRelativeTime(context, notice.getTime()));
    }
}
