/*
 * Launch and view-binding glue for the question detail screen. DetailIntentBuilder packs extras
 * under fixed string keys, and the activity copies them back into inherited fields, first in
 * onCreate and again whenever setIntent is called. onCreate makes this instance's notifier current
 * while initBinding registers the activity, restores the earlier notifier after the superclass
 * runs, and then sets the layout. Each setContentView overload fires that notifier, so
 * onViewChanged looks up every view field by id, attaches click handlers, and finally calls
 * initViews. A key written by a builder setter must match the key read back here, or that value is
 * silently skipped.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.GradeUpView;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.NextGradeInfoView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ObservableScrollView;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RelatedQuestionView;

/**
 * Launched through intentBuilder, which targets this class, so extras arrive under the keys that
 * openReportQuestion reads.
 */
public final class QuestionDetailActivity_ extends QuestionDetailActivity implements HasViews, OnViewChangedListener {
    /**
     * Owned by this instance; onCreate makes it current only while initBinding registers the
     * activity, so later setContentView calls reach onViewChanged through it.
     */
    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    public QuestionDetailActivity_() {
    }

    // Copies the launch intent's extras into the activity's fields.
    private void openReportQuestion() {
        // getIntent() is read fresh on each call, so after setIntent the new intent applies. A
        // null bundle leaves every field unchanged, and a key absent from the bundle keeps the
        // field's earlier value instead of resetting it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("qid")) {
                // setQid stores a long, which matches getLong here; Bundle does not widen types,
                // so an int stored under qid would read back as 0.
                questionId = extras.getLong("qid");
            }
            // Some keys differ from the fields they fill: showCongratulations sets showSupplement,
            // searchKeyword sets categoryId, and relationQaViewCount sets pageLoadCount. The
            // builder setters are named after the keys, not the fields.
            if (extras.containsKey("showCongratulations")) {
                showSupplement = extras.getBoolean("showCongratulations");
            }
            if (extras.containsKey("refresh")) {
                refreshing = extras.getBoolean("refresh");
            }
            if (extras.containsKey("template")) {
                draftText = extras.getString("template");
            }
            if (extras.containsKey("logPrev")) {
                prevScreen = extras.getString("logPrev");
            }
            if (extras.containsKey("isFromQuestionPost")) {
                showCategorySnackbar = extras.getBoolean("isFromQuestionPost");
            }
            if (extras.containsKey("selectCategory")) {
                // The stored Serializable is cast, so a value under this key that is not a
                // CategoryBean throws ClassCastException here.
                category = (CategoryBean) extras.getSerializable("selectCategory");
            }
            if (extras.containsKey("searchKeyword")) {
                categoryId = extras.getString("searchKeyword");
            }
            if (extras.containsKey("relationQaViewCount")) {
                // For example, setRelationQaViewCount(3) makes pageLoadCount 3; a non-int value
                // under this key reads as 0.
                pageLoadCount = extras.getInt("relationQaViewCount");
            }
            if (extras.containsKey("yspParam")) {
                yspParam = extras.getString("yspParam");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        return findViewById(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The swap has to come before initBinding, because registerOnViewChangedListener adds to
        // whichever notifier is current, and here that is bindingHelper.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.bindingHelper);
        // Runs before super.onCreate, so the extras fields and inputMethodManager are already set
        // when the superclass's onCreate runs.
        initBinding(bundle);
        super.onCreate(bundle);
        // Putting the earlier notifier back keeps registrations made elsewhere from being routed
        // to this activity.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Setting the layout after registration fires notifyViewChanged, which binds all view
        // fields through onViewChanged.
        setContentView(R.layout.activity_question_detail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question_detail, menu);
        // The favorite item is kept in a field for use outside this method; it stays unset until
        // the options menu has been created.
        favoriteItem = menu.findItem(R.id.menu_favorite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The four ids below are handled here and consumed by returning true; any other id goes to
        // the superclass.
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onMenuItemClicked(menuItem);
            return true;
        } else if (itemId == R.id.menu_question_detail_search) {
            openSearch();
            return true;
        } else if (itemId == R.id.menu_favorite) {
            onFavoriteClick();
            return true;
        } else if (itemId == R.id.menu_share) {
            shareQuestion();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        // Every content change re-runs onViewChanged, so view fields and click listeners are
        // rebound against the new hierarchy; the other two setContentView overloads below do the
        // same.
        this.bindingHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        // The superclass stores the new intent first, so the re-read that follows sees its extras;
        // a field is overwritten only when the new intent carries that field's key.
        super.setIntent(intent);
        openReportQuestion();
    }

    private void initBinding(Bundle bundle) {
        // This registers on the notifier that onCreate made current, which is bindingHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The string literal is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        // Extras are read here during creation; setIntent triggers the same read later.
        openReportQuestion();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.bindingHelper.notifyViewChanged(this);
    }

    public static DetailIntentBuilder intentBuilder(Context context) {
        // Returns a builder targeting this class; chain the setters, then start it.
        return new DetailIntentBuilder(context);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.bindingHelper.notifyViewChanged(this);
    }

    public static DetailIntentBuilder intentBuilder(Fragment fragment) {
        // Reads fragment.getActivity() once, at construction, to use as the context. The fragment
        // itself is kept so that startForResult launches through it and the result goes back to
        // that fragment.
        return new DetailIntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is reassigned on every call and gets null when its id is absent, so the
        // fields always match the latest content view.
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout);
        navigationDrawer = (NavigationDrawerView) hasViews.internalFindViewById(R.id.navigationDrawer);
        coordinatorLayout = (CoordinatorLayout) hasViews.internalFindViewById(R.id.activity_main_content);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        swipeRefresh = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swrf_question_detail);
        footerLayout = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_question_detail_footer);
        scrollView = (ObservableScrollView) hasViews.internalFindViewById(R.id.scrollView);
        supplementLayout = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_supplement);
        remainingDaysText = (TextView) hasViews.internalFindViewById(R.id.remaining_days_text);
        infoText = (TextView) hasViews.internalFindViewById(R.id.user_content_deletion_info);
        nextGradeInfoView = (NextGradeInfoView) hasViews.internalFindViewById(R.id.next_grade_info);
        gradeUpView = (GradeUpView) hasViews.internalFindViewById(R.id.grade_up_info);
        questionView = (QuestionView) hasViews.internalFindViewById(R.id.question_view);
        answerCountText = (TextView) hasViews.internalFindViewById(R.id.answer_count_text);
        bestAnswerLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.lyt_best_answer_header);
        bestAnswerView = (AnswerView) hasViews.internalFindViewById(R.id.ansv_best_answer);
        noteLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.lyt_question_detail_note);
        noteText = (TextView) hasViews.internalFindViewById(R.id.txt_question_detail_note);
        answerAreaLayout = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_answer_area);
        bestAnswerText = (TextView) hasViews.internalFindViewById(R.id.txt_best_answer);
        rewardText = (TextView) hasViews.internalFindViewById(R.id.txt_best_answer_reward);
        answersContainer = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_answers_container);
        deleteBar = hasViews.internalFindViewById(R.id.bar_delete);
        supplementBar = hasViews.internalFindViewById(R.id.bar_supplement);
        loadMoreText = (TextView) hasViews.internalFindViewById(R.id.txt_question_detail_load_more);
        recommendLayout = (LinearLayout) hasViews.internalFindViewById(R.id.recommend_layout);
        loadingBar = (ProgressBar) hasViews.internalFindViewById(R.id.pgrs_bar_answer);
        subCategoryLayout = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_question_detail_subcategory);
        this.niceIcon = (ImageView) hasViews.internalFindViewById(R.id.nice_icon);
        this.answerEditText = (EditText) hasViews.internalFindViewById(R.id.answer_edit_text);
        this.postIcon = (ImageView) hasViews.internalFindViewById(R.id.post_icon);
        abuseAlertLayout = (LinearLayout) hasViews.internalFindViewById(R.id.abuse_alert_layout);
        abuseAlertButton = (TextView) hasViews.internalFindViewById(R.id.abuse_alert_show);
        abuseAlertBar = hasViews.internalFindViewById(R.id.abuse_alert_bar);
        this.floatingButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.float_btn_add_supplement);
        bottomAdContainer = (FrameLayout) hasViews.internalFindViewById(R.id.lyt_bottom_ad_container);
        loadingProgress = (ProgressBar) hasViews.internalFindViewById(R.id.prgs_question_detail);
        this.errorLayout = (LinearLayout) hasViews.internalFindViewById(R.id.lyt_question_detail_error);
        contentLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.lyt_question_detail_content);
        this.supplementButton = (Button) hasViews.internalFindViewById(R.id.supplement_button);
        relatedView = (RelatedQuestionView) hasViews.internalFindViewById(R.id.relational_questions_view);
        topAdContainer = (FrameLayout) hasViews.internalFindViewById(R.id.lyt_ad_header);
        // A handler is attached only when its view exists, so a layout without one of these ids
        // just skips that handler instead of failing.
        if (this.errorLayout != null) {
            this.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadWithProgress();
                }
            });
        }
        if (this.niceIcon != null) {
            this.niceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnswerImageClick();
                }
            });
        }
        if (this.answerEditText != null) {
            this.answerEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnswerInputClick();
                }
            });
        }
        if (this.postIcon != null) {
            this.postIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendAnswer();
                }
            });
        }
        if (this.floatingButton != null) {
            this.floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSupplementClick();
                }
            });
        }
        if (this.supplementButton != null) {
            this.supplementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFeedback();
                }
            });
        }
        // Called last, after every view field above is assigned, so initViews can rely on them; it
        // runs again on each setContentView.
        initViews();
    }

    /**
     * Each setter writes one extra under a key that openReportQuestion reads and returns this for
     * chaining.
     */
    public static class DetailIntentBuilder extends ActivityIntentBuilder<DetailIntentBuilder> {
        private android.app.Fragment frameworkFragment;
        private Fragment supportFragment;

        public DetailIntentBuilder(Context context) {
            super(context, QuestionDetailActivity_.class);
        }

        public DetailIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), QuestionDetailActivity_.class);
            this.supportFragment = fragment;
        }

        public DetailIntentBuilder setIsFromQuestionPost(boolean value) {
            super.extra("isFromQuestionPost", value);
            return this;
        }

        public DetailIntentBuilder setLogPrev(String value) {
            super.extra("logPrev", value);
            return this;
        }

        public DetailIntentBuilder setQid(long qid) {
            // The value is stored as a long, which is what getLong in openReportQuestion expects.
            super.extra("qid", qid);
            return this;
        }

        public DetailIntentBuilder setRefresh(boolean value) {
            super.extra("refresh", value);
            return this;
        }

        public DetailIntentBuilder setRelationQaViewCount(int i) {
            super.extra("relationQaViewCount", i);
            return this;
        }

        public DetailIntentBuilder setSearchKeyword(String value) {
            super.extra("searchKeyword", value);
            return this;
        }

        public DetailIntentBuilder setSelectCategory(CategoryBean categoryBean) {
            super.extra("selectCategory", categoryBean);
            return this;
        }

        public DetailIntentBuilder setShowCongratulations(boolean value) {
            super.extra("showCongratulations", value);
            return this;
        }

        public DetailIntentBuilder setYspParam(String value) {
            super.extra("yspParam", value);
            return this;
        }

        public DetailIntentBuilder setTemplate(String value) {
            super.extra("template", value);
            return this;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch route is chosen in this order: the support fragment, then the framework
            // fragment, then an Activity context through ActivityCompat, and otherwise a plain
            // start. Only the last route drops the request code, because a context that is not an
            // Activity cannot receive a result.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.frameworkFragment != null) {
                this.frameworkFragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }
            // Returns a PostActivityStarter bound to the builder's context for follow-up calls
            // after the launch.
            return new PostActivityStarter(this.context);
        }
    }
}
