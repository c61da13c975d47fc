/*
 * One row of a search list that can show a category, a past search, a section separator or a
 * suggestion, chosen by calling the matching setter. Each setter that shows the row switches
 * between suggestRow and separatorRow and sets title, subtitle and action icon visibility itself,
 * so the last setter called decides what the row shows. The view fields are filled by
 * SearchHistoryRowView_ after inflation and must be bound before any setter runs.
 */
package jp.co.weltalin.android.ychiebukuro.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryViewBean;

public class SearchHistoryRowView extends FrameLayout {

    ImageView iconView;

    TextView titleText;

    TextView subtitleText;

    ImageView actionIcon;

    RelativeLayout suggestRow;

    RelativeLayout separatorRow;

    TextView separatorText;

    public SearchHistoryRowView(Context context) {
        this(context, null);
    }

    /**
     * category must be non-null; its text becomes the title, and the subtitle and action icon are
     * hidden.
     */
    public void setCategory(CategoryBean category) {
        setVisibility(VISIBLE);
        suggestRow.setVisibility(VISIBLE);
        separatorRow.setVisibility(GONE);
        iconView.setImageResource(R.drawable.ic_category);
        titleText.setText(category.getCategory());
        titleText.setVisibility(VISIBLE);
        subtitleText.setVisibility(GONE);
        actionIcon.setVisibility(GONE);
    }

    /**
     * Every setter sets the row's own visibility. A null history bean hides the whole row.
     */
    public void setSearchHistory(final SearchHistoryViewBean variousBeans) {
        // variousBeans itself must be non-null; only the history bean inside it may be null. The
        // icon is set before the null check, so it changes even when the row ends up hidden.
        final SearchHistoryBean searchHistoryBean = variousBeans.getSearchHistoryBean();
        iconView.setImageResource(R.drawable.ic_search_history);

        if (searchHistoryBean != null) {
            setVisibility(VISIBLE);
            suggestRow.setVisibility(VISIBLE);
            separatorRow.setVisibility(GONE);
            // The subtitle needs both a nonzero category id and a non-empty name: id 0 with a
            // name, or id 5 with an empty name, both hide it.
            if (searchHistoryBean.getCategoryId() != 0L && !TextUtils.isEmpty(searchHistoryBean.getCategoryName())) {
                subtitleText.setVisibility(VISIBLE);
                subtitleText.setText(getContext().getString(R.string.search_history_in_category, searchHistoryBean.getCategoryName()));
            } else {
                subtitleText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(searchHistoryBean.getQuery())) {
                titleText.setVisibility(VISIBLE);
                titleText.setText(searchHistoryBean.getQuery());
            } else {
                titleText.setVisibility(GONE);
            }
            // Age-limited entries get no action icon. Otherwise the icon shows whether the entry
            // is registered to home, and the click looks up the bookmark listener at tap time, so
            // a null listener makes the tap do nothing.
            if (variousBeans.isAgeLimit()) {
                actionIcon.setVisibility(GONE);
            } else {
                actionIcon.setVisibility(VISIBLE);
                int ic = variousBeans.isHomeRegistered() ? R.drawable.ic_home_added : R.drawable.ic_home_add;
                actionIcon.setImageResource(ic);
                actionIcon.setOnClickListener(v -> {
                    if (variousBeans.getBookmarkClickListener() != null) {
                        variousBeans.getBookmarkClickListener().onBookmarkClick(variousBeans);
                    }
                });
            }

        } else {
            setVisibility(GONE);
        }

    }

    /**
     * title goes into separatorRow while suggestRow and the row's text views are hidden.
     */
    public void setSeparate(String title) {
        setVisibility(VISIBLE);
        suggestRow.setVisibility(GONE);
        separatorRow.setVisibility(VISIBLE);
        separatorText.setText(title);
        titleText.setVisibility(GONE);
        subtitleText.setVisibility(GONE);
        actionIcon.setVisibility(GONE);
    }

    public void setSuggest(String suggest) {
        setVisibility(VISIBLE);
        suggestRow.setVisibility(VISIBLE);
        separatorRow.setVisibility(GONE);
        iconView.setImageResource(R.drawable.ic_search_suggest);
        titleText.setText(suggest);
        titleText.setVisibility(VISIBLE);
        subtitleText.setVisibility(GONE);
        actionIcon.setVisibility(GONE);
    }

    public SearchHistoryRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain down to this one with a default style attribute of 0.
     */
    public SearchHistoryRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
