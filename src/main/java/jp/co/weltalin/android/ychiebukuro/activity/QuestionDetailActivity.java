package jp.co.weltalin.android.ychiebukuro.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.abusesdk.AbusePredictor;
import jp.co.weltalin.android.abusesdk.PostType;
import jp.co.weltalin.android.abusesdk.PredictionResult;
import jp.co.weltalin.android.ads.AdBannerListener;
import jp.co.weltalin.android.ads.BannerAdView;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.AnswerBean;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.DraftAnswer;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.bean.UserBean;
import jp.co.weltalin.android.ychiebukuro.common.constants.AbuseThresholds;
import jp.co.weltalin.android.ychiebukuro.common.constants.OpenStatusCheck;
import jp.co.weltalin.android.ychiebukuro.common.constants.QuestionStatus;
import jp.co.weltalin.android.ychiebukuro.common.util.AbuseUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.DateUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.common.util.ImageUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.MediaFileUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.fragment.AbuseAlertDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.BindingConfirmDialogFragment;
import jp.co.weltalin.android.ychiebukuro.fragment.ConfirmDialogFragment;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.service.NotificationRemindAnswerDraftService;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView_;
import jp.co.weltalin.android.ychiebukuro.ui.view.GradeUpView;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.NextGradeInfoView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ObservableScrollView;
import jp.co.weltalin.android.ychiebukuro.ui.view.QuestionView;
import jp.co.weltalin.android.ychiebukuro.ui.view.RelatedQuestionView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView_;
import jp.co.weltalin.android.yssens.YSSensLinkModule;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Question detail: the question, its best answer and the other answers (paged), related
 * questions, the answer box, favourite, share, report, supplement and delete, and the banner ad.
 * QuestionDetailActivity_ binds the views and the launch extras, then calls initViews. Everything
 * shown comes from the question repository's observables, so a reload, a nice or a favourite
 * change redraws the screen without extra calls.
 */
public class QuestionDetailActivity extends NavigationDrawerActivity {

    private static final String PAGE_ID = "YOUR_SPACE_ID";
    private static final String SHARE_URL = "https://m.qa.service.example/detail/q%d";

    /**
     * Login requests made from this screen. The base class gets 10003 for each, and the action is
     * run again once the login went through.
     */
    private static final int REQUEST_LOGIN_FAVORITE = 10031;
    private static final int REQUEST_LOGIN_ANSWER = 10032;
    private static final int REQUEST_LOGIN_REPORT = 10033;
    private static final int REQUEST_LOGIN_NICE = 10034;
    private static final int REQUEST_ANSWER_IMAGE = 10035;
    private static final int REQUEST_PERMISSION_IMAGE = 103;

    /**
     * Answer length accepted by the answer box, the same bounds as the answer edit screen.
     */
    private static final int ANSWER_MIN_LENGTH = 1;
    private static final int ANSWER_MAX_LENGTH = 4000;

    /**
     * Related questions shown under the answers; the list ends with a "see more" card.
     */
    private static final long RELATED_COUNT = 6L;

    // Launch extras, filled by QuestionDetailActivity_ before onCreate.
    long questionId = 0;
    /** "showCongratulations": opened from a best-answer push, so the grade panels are shown. */
    boolean showSupplement = false;
    /** "refresh": the question is loaded from the server even when it is cached. */
    boolean refreshing = false;
    /** "template": text put into the answer box when it is empty. */
    String draftText;
    /** "logPrev": the screen this one was opened from, sent with the page log. */
    String prevScreen;
    /** "isFromQuestionPost": the question was just posted, so the category can still be changed. */
    boolean showCategorySnackbar = false;
    /** "selectCategory": the category chosen when posting. */
    CategoryBean category;
    /** "searchKeyword": the search that led here; related questions are searched with it. */
    String categoryId;
    /** "relationQaViewCount": how many related questions were followed to get here. */
    int pageLoadCount = 0;
    /** "yspParam": the parameter a web link carried into the app, sent with the page log. */
    String yspParam;

    InputMethodManager inputMethodManager;
    MenuItem favoriteItem;

    DrawerLayout drawerLayout;
    NavigationDrawerView navigationDrawer;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout footerLayout;
    ObservableScrollView scrollView;
    LinearLayout supplementLayout;
    TextView remainingDaysText;
    TextView infoText;
    NextGradeInfoView nextGradeInfoView;
    GradeUpView gradeUpView;
    QuestionView questionView;
    TextView answerCountText;
    RelativeLayout bestAnswerLayout;
    AnswerView bestAnswerView;
    RelativeLayout noteLayout;
    TextView noteText;
    LinearLayout answerAreaLayout;
    TextView bestAnswerText;
    TextView rewardText;
    LinearLayout answersContainer;
    View deleteBar;
    View supplementBar;
    TextView loadMoreText;
    LinearLayout recommendLayout;
    ProgressBar loadingBar;
    LinearLayout subCategoryLayout;
    ImageView niceIcon;
    EditText answerEditText;
    ImageView postIcon;
    LinearLayout abuseAlertLayout;
    TextView abuseAlertButton;
    View abuseAlertBar;
    FloatingActionButton floatingButton;
    FrameLayout bottomAdContainer;
    ProgressBar loadingProgress;
    LinearLayout errorLayout;
    RelativeLayout contentLayout;
    Button supplementButton;
    RelatedQuestionView relatedView;
    FrameLayout topAdContainer;

    /**
     * The question as last published by the repository; null until it has loaded.
     */
    QuestionBean question = null;
    /**
     * Height of the bottom banner once it has loaded; BaseActivity anchors its retry snackbar
     * above the banner while this is positive.
     */
    int bottomAdHeight = 0;

    /** Answer views by answer id, so each answer is created once and redrawn in place. */
    private final HashMap<Long, AnswerView> answerViews = new HashMap<>();
    private boolean hasMoreAnswers = false;
    private boolean loadingAnswers = false;
    private boolean relatedRequested = false;
    private boolean viewTracked = false;
    private boolean gradeShown = false;
    private boolean categorySnackbarShown = false;
    private boolean goneShown = false;
    private AbusePredictor abusePredictor;
    private Uri photoUri;
    private Long reportAnswerId;
    private Long niceAnswerId;
    private BannerAdView bannerAd;

    /**
     * Called by QuestionDetailActivity_ once every view and click listener is bound.
     */
    void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
        }
        setupDrawer(drawerLayout, navigationDrawer, DRAWER_NONE);

        swipeRefresh.setColorSchemeResources(R.color.yanchor_blue);
        swipeRefresh.setOnRefreshListener(() -> loadQuestion(true));

        setupQuestionView();
        setupAnswerInput();

        loadMoreText.setVisibility(View.GONE);
        loadMoreText.setOnClickListener(v -> loadMoreAnswers());
        loadingBar.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.GONE);
        relatedView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        gradeUpView.setVisibility(View.GONE);
        nextGradeInfoView.setVisibility(View.GONE);
        topAdContainer.setVisibility(View.GONE);
        // The content appears once the question has loaded; the spinner and the retry layout
        // sit beside it.
        swipeRefresh.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);

        // Related questions load once the reader reaches the end of the answers.
        scrollView.setOnScrollChangedListener(new ObservableScrollView.BottomReachedListener(100) {
            @Override
            public void onBottomReached() {
                loadRelatedQuestions();
            }
        });

        disposables.add(getQuestionRepository().observeQuestion(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindQuestion, DebugLog::logThrowable));
        disposables.add(getQuestionRepository().observeAnswerIds(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindAnswerIds, DebugLog::logThrowable));

        loadQuestion(refreshing);
        loadBottomAd();
        trackView();
    }

    private void setupQuestionView() {
        questionView.setOnClickDeleteQuestionListener(v -> confirmDeleteQuestion());
        questionView.setOnClickReportQuestionListener(v -> reportQuestion());
        questionView.setOnClickDeleteSubCategoryListener(v -> deleteSubCategory());
        questionView.setOnClickNiceListener(v -> niceQuestion());
        questionView.setOnClickAddSupplementListener(v -> onSupplementClick());
        questionView.setCollapse(false);
    }

    private void setupAnswerInput() {
        // A saved draft wins over the template passed in by a link.
        DraftAnswer draft = getDraftAnswerRepository().findDraft(questionId);
        if (draft != null && !TextUtils.isEmpty(draft.getContent())) {
            answerEditText.setText(draft.getContent());
        } else if (!TextUtils.isEmpty(draftText)) {
            answerEditText.setText(draftText);
        }
        updatePostIcon(answerEditText.length());

        abuseAlertLayout.setVisibility(View.GONE);
        abuseAlertBar.setVisibility(View.GONE);
        abuseAlertButton.setOnClickListener(v -> {
            AbuseAlertDialogFragment.newBuilder().build().show(getSupportFragmentManager(), "AbuseAlertDialogFragment");
            trackPageWithMap(PAGE_ID, "detail", "que", "lqalrtvw", new QuestionAbuseAlertClickLogParams(this));
        });

        // The attached image is kept by the answer model; the icon shows whether one is set.
        disposables.add(getAnswerPostModel().observeHasImage()
                .subscribe(attached -> niceIcon.setImageResource(attached ? R.drawable.ic_attach_photo_on : R.drawable.ic_attach_photo),
                        DebugLog::logThrowable));

        final PublishSubject<String> textSubject = PublishSubject.create();
        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePostIcon(s.length());
                // The check needs the question's categories, so text typed before it has loaded
                // is not sent.
                if (abusePredictor != null && question != null && s.length() > 0) {
                    textSubject.onNext(s.toString());
                }
            }
        });
        disposables.add(textSubject.debounce(200, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> disposables.add(AbuseUtils.predict(abusePredictor, PostType.ANSWER, text, isExcludedCategory(question))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result instanceof PredictionResult.Abuse) {
                                abuseAlertLayout.setVisibility(View.VISIBLE);
                                abuseAlertBar.setVisibility(View.VISIBLE);
                                trackPageWithMap(PAGE_ID, "detail", "que", "lqalrtvw", new QuestionAbuseAlertViewLogParams(this, result));
                            } else {
                                abuseAlertLayout.setVisibility(View.GONE);
                                abuseAlertBar.setVisibility(View.GONE);
                            }
                        }, DebugLog::logThrowable)), DebugLog::logThrowable));
    }

    private void updatePostIcon(int length) {
        boolean valid = length >= ANSWER_MIN_LENGTH && length <= ANSWER_MAX_LENGTH;
        postIcon.setEnabled(valid);
        postIcon.setImageResource(valid ? R.drawable.ic_send : R.drawable.ic_send_disabled);
    }

    /**
     * A null category or subcategory counts as CategoryBean.EMPTY.
     */
    private boolean isExcludedCategory(QuestionBean questionBean) {
        return ExcludedCategoryFilter.containsAnyCategory(
                questionBean.getCategory() == null ? CategoryBean.EMPTY : questionBean.getCategory(),
                questionBean.getSubCategory() == null ? CategoryBean.EMPTY : questionBean.getSubCategory());
    }

    /**
     * Loads the question with its first answers. The result tells whether more answers can be
     * paged; the question and answers themselves arrive through the repository's observables.
     */
    private void loadQuestion(boolean force) {
        withOptionalToken(token -> requestQuestion(token, force));
    }

    /**
     * Reading needs no login: a guest's requests go without a token, and a signed-in user's with
     * one (a token that cannot be had also falls back to none).
     */
    private void withOptionalToken(io.reactivex.functions.Consumer<String> request) {
        if (!YJLoginManager.isLoggedIn(this)) {
            try {
                request.accept(null);
            } catch (Exception e) {
                DebugLog.logThrowable(e);
            }
            return;
        }
        subscribeAsync(request::accept, e -> request.accept(null));
    }

    private void requestQuestion(String token, boolean force) {
        disposables.add(RxSingleUtils.withFinallyAction(getQuestionRepository().loadQuestion(token, questionId, force), () -> {
            swipeRefresh.setRefreshing(false);
            loadingProgress.setVisibility(View.GONE);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(more -> {
                    errorLayout.setVisibility(View.GONE);
                    setHasMoreAnswers(more);
                }, error -> {
                    // The question stays as it was shown; a first load that failed offers the
                    // retry layout.
                    if (question == null) {
                        swipeRefresh.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    handleErrorWithRetry(error, () -> loadQuestion(force), false);
                }));
    }

    private void loadMoreAnswers() {
        if (loadingAnswers || !hasMoreAnswers) {
            return;
        }
        loadingAnswers = true;
        loadingBar.setVisibility(View.VISIBLE);
        loadMoreText.setVisibility(View.GONE);
        withOptionalToken(this::requestMoreAnswers);
    }

    private void requestMoreAnswers(String token) {
        disposables.add(RxSingleUtils.withFinallyAction(getQuestionRepository().loadAnswers(token, questionId), () -> {
            loadingAnswers = false;
            loadingBar.setVisibility(View.GONE);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setHasMoreAnswers, error -> {
                    setHasMoreAnswers(true);
                    handleErrorWithRetry(error, this::loadMoreAnswers, false);
                }));
    }

    private void setHasMoreAnswers(boolean more) {
        hasMoreAnswers = more;
        loadMoreText.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the question. A question that is gone (API errors 1001, 3101, 3102 publish a
     * "deleted" placeholder; a deleted question becomes "cancel") closes the screen.
     */
    private void bindQuestion(QuestionBean bean) {
        if ("deleted".equals(bean.getQueStatus()) || "cancel".equals(bean.getQueStatus())) {
            showQuestionGone("deleted".equals(bean.getQueStatus()));
            return;
        }
        if (question == null && isExcludedCategory(bean) && !"age_limit".equals(prevScreen)) {
            subscribeString(token -> disposables.add(getProfileRepository().getAgeCategory(token).subscribe(age -> {
                if (age != 2) {
                    AgeLimitActivity_.intentBuilder(this).setQid(questionId).start();
                    finish();
                }
            }, DebugLog::logThrowable)));
        }
        question = bean;
        swipeRefresh.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        questionView.setVisibility(View.VISIBLE);
        answerAreaLayout.setVisibility(View.VISIBLE);
        questionView.setQuestion(bean);
        questionView.setProgressBarVisibility(View.GONE);

        boolean open = OpenStatusCheck.isOpenOrActive(bean.getQueStatus());
        boolean mine = bean.isMyQuestion();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,
                    open ? R.color.toolbar_open : ("vote".equals(bean.getQueStatus()) ? R.color.toolbar_vote : R.color.toolbar_closed)));
        }

        answerCountText.setText(getString(R.string.question_detail_answer_count, bean.getAnsCount()));

        int days = open ? DateUtils.daysUntil(bean.getQueEndDate()) : 0;
        remainingDaysText.setVisibility(days > 0 ? View.VISIBLE : View.GONE);
        if (days > 0) {
            remainingDaysText.setText(getString(R.string.question_detail_remaining_days, days));
        }

        // The note tells why no answer can be added: the question is closed or in a vote.
        if (!open) {
            noteLayout.setVisibility(View.VISIBLE);
            noteText.setText("vote".equals(bean.getQueStatus())
                    ? R.string.question_detail_note_vote : R.string.question_detail_note_closed);
        } else {
            noteLayout.setVisibility(View.GONE);
        }

        // The answer box: only others can answer, and only while the question is open.
        footerLayout.setVisibility(open && !mine ? View.VISIBLE : View.GONE);
        // The asker adds supplements and may delete the question.
        supplementLayout.setVisibility(open && mine ? View.VISIBLE : View.GONE);
        supplementBar.setVisibility(open && mine ? View.VISIBLE : View.GONE);
        floatingButton.setVisibility(open && mine ? View.VISIBLE : View.GONE);
        deleteBar.setVisibility(mine ? View.VISIBLE : View.GONE);
        subCategoryLayout.setVisibility(bean.getSubCategory() != null
                && !CategoryBean.EMPTY.equals(bean.getSubCategory()) ? View.VISIBLE : View.GONE);

        bindBestAnswer(bean);
        updateFavoriteItem();
        showCategorySnackbarOnce();
        showGradeOnce();
        // A question whose answers fit on one screen never scrolls, so the related questions are
        // also asked for once the question is there.
        scrollView.post(() -> {
            if (!scrollView.canScrollVertically(1)) {
                loadRelatedQuestions();
            }
        });
    }

    private void showQuestionGone(boolean deleted) {
        question = null;
        // Only the notice that the question was removed stays, with the feedback button.
        swipeRefresh.setVisibility(View.VISIBLE);
        questionView.setVisibility(View.GONE);
        answerAreaLayout.setVisibility(View.GONE);
        answerCountText.setVisibility(View.GONE);
        bestAnswerLayout.setVisibility(View.GONE);
        bestAnswerView.setVisibility(View.GONE);
        supplementLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);
        floatingButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        int message = R.string.question_detail_gone;
        infoText.setText(message);
        infoText.setVisibility(View.VISIBLE);
        if (goneShown || isFinishing()) {
            return;
        }
        goneShown = true;
        if (!deleted) {
            // Deleted from this app: nothing more to show.
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /**
     * The best answer has its own panel above the other answers. The repository keeps it apart
     * from the answer list, so it is followed by its id from the question.
     */
    private void bindBestAnswer(QuestionBean bean) {
        long bestAnswerId = bean.getBestAnswerId();
        boolean has = bestAnswerId > 0;
        bestAnswerLayout.setVisibility(has ? View.VISIBLE : View.GONE);
        bestAnswerText.setVisibility(has ? View.VISIBLE : View.GONE);
        bestAnswerView.setVisibility(has ? View.VISIBLE : View.GONE);
        rewardText.setText(bean.getReward());
        rewardText.setVisibility(TextUtils.isEmpty(bean.getReward()) ? View.GONE : View.VISIBLE);
        if (!has || answerViews.get(bestAnswerId) == bestAnswerView) {
            return;
        }
        // An answer that was listed before it became the best one moves to the panel.
        AnswerView listed = answerViews.remove(bestAnswerId);
        if (listed != null) {
            answersContainer.removeView(listed);
        }
        answerViews.put(bestAnswerId, bestAnswerView);
        disposables.add(getQuestionRepository().observeAnswer(bestAnswerId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> bindAnswer(bestAnswerView, answer, 0), DebugLog::logThrowable));
        showFirstReply(bestAnswerView, bestAnswerId);
    }

    /**
     * Shows each listed answer once, in list order, under the best answer.
     */
    private void bindAnswerIds(List<Long> answerIds) {
        long bestAnswerId = question == null ? 0 : question.getBestAnswerId();
        int index = 0;
        for (Long answerId : answerIds) {
            index++;
            if (answerId == bestAnswerId || answerViews.containsKey(answerId)) {
                continue;
            }
            final AnswerView view = AnswerView_.create(this);
            answerViews.put(answerId, view);
            answersContainer.addView(view);
            final int position = index;
            disposables.add(getQuestionRepository().observeAnswer(answerId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(answer -> bindAnswer(view, answer, position), DebugLog::logThrowable));
            showFirstReply(view, answerId);
        }
        // Answers taken off the list (a deleted answer) leave the screen.
        List<Long> removed = new ArrayList<>();
        for (Long shown : answerViews.keySet()) {
            if (shown != bestAnswerId && !answerIds.contains(shown)) {
                removed.add(shown);
            }
        }
        for (Long answerId : removed) {
            answersContainer.removeView(answerViews.remove(answerId));
        }
    }

    /**
     * The first reply of an answer shows under it, once (AnswerView's "see more" link counts the
     * others); the repository keeps it from the replies loaded with the answers.
     */
    private void showFirstReply(AnswerView view, long answerId) {
        disposables.add(getQuestionRepository().observeReplyIds(answerId)
                .filter(replyIds -> !replyIds.isEmpty())
                .firstElement()
                .flatMapObservable(replyIds -> getQuestionRepository().observeReply(replyIds.get(0)))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    ReplyView replyView = ReplyView_.create(this);
                    view.getReplies().addView(replyView);
                    if (TextUtils.isEmpty(reply.getNickname())) {
                        replyView.setReply(reply, new UserBean("", "", 0, ""), false, false);
                        return;
                    }
                    disposables.add(getProfileRepository().getProfileCacheEntry("", reply.getNickname())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(user -> replyView.setReply(reply, user, false, false), DebugLog::logThrowable));
                }, DebugLog::logThrowable));
    }

    private void bindAnswer(AnswerView view, AnswerBean answer, int position) {
        view.bindAnswer(answer, true, false, true);
        view.setSmartSensor(getTracker());
        if (getTracker() != null) {
            view.sendAnswerLog(answer, position + 1);
        }

        view.setOnClickNiceListener(v -> niceAnswer(answer.getAid()));
        view.setOnReportListener(v -> reportAnswer(answer.getAid()));
        view.setOnSeeMoreListener(v -> openAnswer(answer.getAid(), false));
        view.setOnInputReplyListener(v -> openAnswer(answer.getAid(), true));
        view.setOnEditListener(answer.isMe() && QuestionStatus.isOpenOrActive(answer.getAnsStatus())
                ? v -> EditAnswerActivity_.newIntentBuilder(this).questionId(questionId).answerId(answer.getAid()).start()
                : null);
        view.setOnDeleteListener(answer.isMe() ? v -> confirmDeleteAnswer(answer.getAid()) : null);

        // The asker picks the best answer while the question is open or in a vote, except in the
        // categories that have no best answer.
        boolean canSelectBest = question != null && question.isMyQuestion()
                && (OpenStatusCheck.isOpenOrActive(question.getQueStatus()) || "vote".equals(question.getQueStatus()))
                && !ExcludedIds.isExcluded(question.getCategory() == null ? 0 : question.getCategory().getDid());
        view.setOnSelectBestAnswerListener(canSelectBest ? v ->
                BestAnswerActivity_.createIntent(this).setQuestionId(questionId).setAnswerId(answer.getAid())
                        .setPreviousFrom("question_detail").start() : null);

        if (!TextUtils.isEmpty(answer.getNickName())) {
            view.setOnProfileListener(v -> MyChiebukuroActivity_.intent(this).nickname(answer.getNickName()).start());
        }
        if (!TextUtils.isEmpty(answer.getImageUrl())) {
            view.setOnClickImageListener(v -> showImage(answer.getImageUrl()));
        }
    }

    private void openAnswer(long answerId, boolean focusReply) {
        AnswerDetailActivity_.intentBuilder(this)
                .setQuestionId(questionId)
                .setAnswerId(answerId)
                .setRequestFocus(focusReply)
                .start();
    }

    private void showImage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse(url), "image/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * Related questions: the search that led here, else the question's category. Loaded once.
     */
    private void loadRelatedQuestions() {
        if (relatedRequested || question == null) {
            return;
        }
        relatedRequested = true;
        final QuestionBean current = question;
        final String keyword = TextUtils.isEmpty(categoryId) ? null : categoryId;
        final CategoryBean relatedCategory = keyword == null ? current.getCategory() : null;
        if (keyword == null && (relatedCategory == null || relatedCategory.getDid() == 0)) {
            return;
        }
        final String title = keyword != null ? keyword : relatedCategory.getCategory();
        disposables.add(getQuestionListModel().fetchFilteredQuestionsWithLimit("updated", "desc", 1L, "solved",
                relatedCategory == null ? null : relatedCategory.getDid(), keyword, RELATED_COUNT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showRelatedQuestions(result, title, keyword, relatedCategory),
                        DebugLog::logThrowable));
    }

    private void showRelatedQuestions(SearchResultBean result, String title, String keyword, CategoryBean relatedCategory) {
        // This question itself is left out of its related list.
        List<QuestionBean> others = new ArrayList<>();
        for (QuestionBean bean : result.getQuestions()) {
            if (bean.getQid() != questionId) {
                others.add(bean);
            }
        }
        if (others.isEmpty()) {
            return;
        }
        final List<QuestionBean> items = new RelatedQuestionCards(this, new SearchResultBean(
                others.toArray(new QuestionBean[0]), result.getUpdateDates(),
                result.getNextFirstPosition(), result.getTotalResultsAvailable()));
        relatedView.setOnClickItemListener((v, position) -> {
            if (position < 0 || position >= items.size()) {
                return;
            }
            QuestionBean item = items.get(position);
            if (QuestionBean.EMPTY.equals(item)) {
                // The last card opens the whole result list.
                SearchResultActivity_.IntentBuilder_ builder = SearchResultActivity_.intent(this);
                if (keyword != null) {
                    builder.query(keyword);
                } else {
                    builder.category(relatedCategory);
                }
                builder.from("question_detail_related").start();
                return;
            }
            QuestionDetailActivity_.intentBuilder(this)
                    .setQid(item.getQid())
                    .setLogPrev("question_detail_related")
                    .setSearchKeyword(keyword)
                    .setRelationQaViewCount(pageLoadCount + 1)
                    .start();
        });
        relatedView.setData(title, items);
        relatedView.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.VISIBLE);

        AnalyticsTracker tracker = getTracker();
        if (tracker != null) {
            YSSensLinkModule related = new YSSensLinkModule("relqa");
            for (int i = 0; i < items.size(); i++) {
                related.addLink("lnk", String.valueOf(i + 1));
            }
            tracker.trackView(new SingleSensList(this, related), new HashMap<String, String>());
        }
    }

    /**
     * Page view with the links of the top bar; sent once per screen.
     */
    private void trackView() {
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", String.valueOf(questionId));
        if (!TextUtils.isEmpty(prevScreen)) {
            params.put("prev", prevScreen);
        }
        if (pageLoadCount > 0) {
            params.put("relcnt", String.valueOf(pageLoadCount));
        }
        if (!TextUtils.isEmpty(yspParam)) {
            params.put("ysp", yspParam);
        }
        YSSensLinkModule topNav = new YSSensLinkModule("topnav");
        topNav.addLink("mu", "0");
        topNav.addLink("srchbt", "0");
        topNav.addLink("fav", "0");
        topNav.addLink("share", "0");
        trackScreen(PAGE_ID, "detail", "que", params, new SingleSensList(this, topNav));
    }

    /**
     * The category chosen while posting may still be changed right after the post.
     */
    private void showCategorySnackbarOnce() {
        if (!showCategorySnackbar || categorySnackbarShown || question == null || !question.isMyQuestion()) {
            return;
        }
        categorySnackbarShown = true;
        CategoryBean posted = category != null ? category : question.getCategory();
        String name = posted == null ? "" : posted.getCategory();
        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                getString(R.string.question_detail_posted_category, name), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.question_detail_change_category,
                v -> SelectCategoryActivity_.intent(this).qid(questionId).start());
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action));
        snackbar.show();
    }

    /**
     * Opened from a best-answer push: the signed-in user's grade and the way to the next grade.
     */
    private void showGradeOnce() {
        if (!showSupplement || gradeShown || !YJLoginManager.isLoggedIn(this)) {
            return;
        }
        gradeShown = true;
        subscribeString(token -> disposables.add(getProfileRepository().getProfileOrCached(token, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    gradeUpView.setProfile(profile);
                    gradeUpView.setVisibility(View.VISIBLE);
                    disposables.add(getProfileRepository().getProfileStats(token)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(stats -> {
                                nextGradeInfoView.setNextGradeInfoBean(stats);
                                nextGradeInfoView.setVisibility(View.VISIBLE);
                            }, DebugLog::logThrowable));
                }, DebugLog::logThrowable)));
    }

    private void updateFavoriteItem() {
        if (favoriteItem == null || question == null) {
            return;
        }
        boolean favorite = question.isFavorite();
        favoriteItem.setTitle(favorite ? R.string.question_detail_favorite_remove : R.string.question_detail_favorite_add);
        Drawable icon = favoriteItem.getIcon();
        if (icon != null) {
            icon.mutate().setAlpha(favorite ? 255 : 128);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        updateFavoriteItem();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Toolbar home button: the drawer.
     */
    void onMenuItemClicked(MenuItem item) {
        handleToggleItem(item);
        trackAction(PAGE_ID, "topnav", "mu", "0", "", "");
    }

    void openSearch() {
        SearchActivity_.IntentBuilder builder = SearchActivity_.newIntentBuilder(this);
        if (question != null && question.getCategory() != null && !CategoryBean.EMPTY.equals(question.getCategory())) {
            builder.category(question.getCategory());
        }
        builder.start();
        trackAction(PAGE_ID, "topnav", "srchbt", "0", "", "");
    }

    /**
     * Adds the question to the user's favourites (知恵コレ), or removes it when it is there.
     */
    void onFavoriteClick() {
        if (question == null) {
            return;
        }
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_FAVORITE);
            return;
        }
        final QuestionBean target = question;
        final boolean remove = target.isFavorite();
        trackAction(PAGE_ID, "topnav", "fav", "0", "", "");
        subscribeString(token -> {
            if (remove) {
                disposables.add(withProgress(getAnswerListModel().removeFavorite(token, target.getQid()))
                        .subscribe(ok -> {
                            Toast.makeText(this, R.string.question_detail_favorite_removed, Toast.LENGTH_SHORT).show();
                            invalidateOptionsMenu();
                        }, error -> handleErrorWithRetry(error, this::onFavoriteClick, true)));
            } else {
                disposables.add(withProgress(getAnswerListModel().addFavorite(token, target))
                        .subscribe(code -> {
                            Toast.makeText(this, "0".equals(code)
                                    ? R.string.question_detail_favorite_added
                                    : R.string.question_detail_favorite_failed, Toast.LENGTH_SHORT).show();
                            invalidateOptionsMenu();
                        }, error -> handleErrorWithRetry(error, this::onFavoriteClick, true)));
            }
        });
    }

    void shareQuestion() {
        if (question == null) {
            return;
        }
        String url = String.format(java.util.Locale.US, SHARE_URL, question.getQid());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, question.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(question.getTitle()) ? "" : question.getTitle() + "\n") + url);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.question_detail_share)));
        } catch (ActivityNotFoundException e) {
            DebugLog.logThrowable(e);
        }
        trackAction(PAGE_ID, "topnav", "share", "0", "", "");
    }

    /**
     * The retry layout: loads the question again with the spinner.
     */
    void reloadWithProgress() {
        errorLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadQuestion(true);
    }

    /**
     * Attaches an image to the answer, or removes the one attached.
     */
    void onAnswerImageClick() {
        if (!TextUtils.isEmpty(getAnswerPostModel().getImage())) {
            getAnswerPostModel().clearImage();
            Toast.makeText(this, R.string.reply_image_removed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_ANSWER);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_IMAGE);
        } else {
            photoUri = launchImagePicker(REQUEST_ANSWER_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_IMAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoUri = launchImagePicker(REQUEST_ANSWER_IMAGE);
        }
    }

    /**
     * Tapping the answer box: a guest signs in first, and the asker cannot answer.
     */
    void onAnswerInputClick() {
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_ANSWER);
            return;
        }
        if (question != null && question.isMyQuestion()) {
            Toast.makeText(this, R.string.question_detail_own_question, Toast.LENGTH_SHORT).show();
            return;
        }
        answerEditText.requestFocus();
        inputMethodManager.showSoftInput(answerEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    void sendAnswer() {
        if (question == null) {
            return;
        }
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_ANSWER);
            return;
        }
        final String body = answerEditText.getText().toString();
        if (body.trim().length() < ANSWER_MIN_LENGTH || body.length() > ANSWER_MAX_LENGTH) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(getString(R.string.question_detail_answer_length, ANSWER_MIN_LENGTH, ANSWER_MAX_LENGTH))
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
            return;
        }
        final boolean alertShown = abuseAlertLayout.getVisibility() == View.VISIBLE;
        subscribeString(token -> disposables.add(withProgress(getAnswerPostModel().postAnswer(token, body, questionId))
                .subscribe(answer -> {
                    Toast.makeText(this, R.string.question_detail_answer_posted, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("alrt", String.valueOf(alertShown));
                    params.put("did", AbuseUtils.createCategoryIdLogValue(question.getCategory(), question.getSubCategory()));
                    trackPageWithMap(PAGE_ID, "detail", "que", "post", params);
                    answerEditText.setText("");
                    inputMethodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
                    abuseAlertLayout.setVisibility(View.GONE);
                    abuseAlertBar.setVisibility(View.GONE);
                    deleteDraft();
                }, this::handleAnswerError)));
    }

    /**
     * 1602: the question closed meanwhile. Other API errors show the server's message (the base
     * class), and the rest may be retried.
     */
    private void handleAnswerError(Throwable error) {
        if (error instanceof ChiebukuroApiException && ((ChiebukuroApiException) error).getErrorCode() == 1602) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.question_detail_note_closed)
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
            return;
        }
        handleErrorWithRetry(error, this::sendAnswer, true);
    }

    /**
     * The asker adds a supplement to the question.
     */
    void onSupplementClick() {
        if (question == null || !question.isMyQuestion()) {
            return;
        }
        QuestionSupplementActivity_.builder(this).qid(questionId).start();
    }

    /**
     * The feedback form, offered with the notice about removed content.
     */
    void openFeedback() {
        UrlUtils.openUrl(this, String.format(SUPPORT_URL, AppVersionUtil.getVersionName(this)));
    }

    private void niceQuestion() {
        if (question == null || question.isNice()) {
            return;
        }
        if (!YJLoginManager.isLoggedIn(this)) {
            niceAnswerId = null;
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_NICE);
            return;
        }
        ConfirmDialogFragment dialog = BindingConfirmDialogFragment.builder().build();
        dialog.setListener(() -> subscribeAsync(token -> disposables.add(getQuestionRepository().niceQuestion(token, questionId)
                        .subscribe(count -> trackPageWithMap(PAGE_ID, "detail", "que", "pochi", new QuestionSymLogParams(this)),
                                error -> {
                                    trackPageWithMap(PAGE_ID, "detail", "que", "pochi", new QuestionSymErrorLogParams(this));
                                    handleError(error);
                                })),
                DebugLog::logThrowable));
        dialog.show(getSupportFragmentManager(), "NiceDialogFragment");
    }

    private void niceAnswer(long answerId) {
        if (!YJLoginManager.isLoggedIn(this)) {
            niceAnswerId = answerId;
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_NICE);
            return;
        }
        subscribeAsync(token -> disposables.add(getQuestionRepository().niceAnswer(token, questionId, answerId)
                        .subscribe(count -> trackPageWithMap(PAGE_ID, "detail", "anslst", "pochi", new AnswerNiceLogParams(this)),
                                error -> trackPageWithMap(PAGE_ID, "detail", "anslst", "pochi", new AnswerNiceErrorLogParams(this)))),
                DebugLog::logThrowable);
    }

    private void reportQuestion() {
        if (question == null || question.isMyQuestion()) {
            return;
        }
        reportAnswerId = null;
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_REPORT);
            return;
        }
        ReportActivity_.builder(this).qid(questionId).start();
    }

    private void reportAnswer(long answerId) {
        reportAnswerId = answerId;
        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN_REPORT);
            return;
        }
        ReportActivity_.builder(this).qid(questionId).aid(answerId).start();
    }

    private void confirmDeleteAnswer(long answerId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_answer_title)
                .setMessage(R.string.delete_answer_confirm_message)
                .setPositiveButton(R.string.delete_answer_button, (dialog, which) -> deleteAnswer(answerId))
                .setNegativeButton(R.string.delete_answer_cancel, null)
                .show();
    }

    private void deleteAnswer(long answerId) {
        subscribeString(token -> disposables.add(withProgress(getQuestionRepository().deleteAnswer(token, questionId, answerId))
                .subscribe(ok -> {
                    if (ok) {
                        Toast.makeText(this, R.string.answer_deleted, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    if (error instanceof ChiebukuroApiException) {
                        int code = ((ChiebukuroApiException) error).getErrorCode();
                        if (code == 1203 || code == 1602) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.error_title)
                                    .setMessage(code == 1203 ? R.string.delete_answer_error_not_deletable : R.string.restricted_message)
                                    .setPositiveButton(R.string.dialog_ok, null)
                                    .show();
                            return;
                        }
                    }
                    handleErrorWithRetry(error, () -> deleteAnswer(answerId), true);
                })));
    }

    /**
     * An open question goes straight to the delete screen; otherwise the server is asked first
     * whether it may still be deleted.
     */
    private void confirmDeleteQuestion() {
        if (question == null || !question.isMyQuestion()) {
            return;
        }
        if (OpenStatusCheck.isOpenOrActive(question.getQueStatus())) {
            QuestionDeleteActivity_.intent(this).questionId(questionId).start();
            return;
        }
        subscribeString(token -> disposables.add(withProgress(getQuestionRepository().confirmDelete(token, questionId))
                .subscribe(deletable -> {
                    if (deletable) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.delete_question_title)
                                .setMessage(R.string.delete_question_confirm_message)
                                .setPositiveButton(R.string.dialog_ok, (dialog, which) ->
                                        QuestionDeleteActivity_.intent(this).questionId(questionId).confirmed(true).start())
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.delete_question_title)
                                .setMessage(R.string.delete_question_not_deletable)
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                    }
                }, error -> {
                    if (error instanceof ChiebukuroApiException
                            && ((ChiebukuroApiException) error).getErrorCode() == 1602) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error_title)
                                .setMessage(R.string.restricted_message)
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                    } else {
                        handleErrorWithRetry(error, this::confirmDeleteQuestion, true);
                    }
                })));
    }

    private void deleteSubCategory() {
        subscribeString(token -> disposables.add(withProgress(getQuestionRepository().moveCategory(token, questionId, null, true))
                .subscribe(ok -> Toast.makeText(this, R.string.sub_category_removed, Toast.LENGTH_SHORT).show(),
                        error -> handleErrorWithRetry(error, this::deleteSubCategory, true))));
    }

    private void loadBottomAd() {
        bannerAd = new BannerAdView(this, "YOUR_AD_UNIT_ID");
        bannerAd.setDebug(false);
        // The banner reports no ad as a load with a null view, a tap with the landing page's URL
        // (onAdFailed) and an error with its ErrorInfo (onAdClicked), as home's banner takes them.
        bannerAd.setYJAdBannerListener(new AdBannerListener() {
            @Override
            public void onAdLoaded(BannerAdView adView) {
                if (adView == null) {
                    hideBottomAd();
                    return;
                }
                bottomAdContainer.setVisibility(View.VISIBLE);
                adView.startMeasurement();
                adView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                bottomAdHeight = adView.getMeasuredHeight();
            }

            @Override
            public void onAdFailed(BannerAdView adView, String url) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    DebugLog.logThrowable(e);
                }
            }

            @Override
            public void onAdClicked(BannerAdView adView, jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo errorInfo) {
                hideBottomAd();
            }
        });
        bottomAdContainer.addView(bannerAd);
        if (YJLoginManager.isLoggedIn(this)) {
            subscribeAsync(token -> {
                bannerAd.setAccessToken(token);
                bannerAd.requestAd();
            }, e -> {
                bannerAd.clearAccessToken();
                bannerAd.requestAd();
            });
        } else {
            bannerAd.clearAccessToken();
            bannerAd.requestAd();
        }
    }

    private void hideBottomAd() {
        bottomAdHeight = 0;
        bottomAdContainer.setVisibility(View.GONE);
    }

    /**
     * The unsent answer stays as a draft, with a reminder an hour later; an empty box removes the
     * draft and its reminder.
     */
    private void saveDraft() {
        if (answerEditText == null) {
            return;
        }
        String body = answerEditText.getText().toString();
        if (TextUtils.isEmpty(body)) {
            deleteDraft();
            return;
        }
        DraftAnswer saved = getDraftAnswerRepository().findDraft(questionId);
        if (saved != null && body.equals(saved.getContent())) {
            return;
        }
        if (getDraftAnswerRepository().saveDraft(questionId, body)) {
            DraftAnswer draft = getDraftAnswerRepository().findDraft(questionId);
            if (draft != null) {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                NotificationRemindAnswerDraftService.cancelReminder(this, draft);
                dispatcher.schedule(NotificationRemindAnswerDraftService.buildReminder(this, draft));
            }
            Toast.makeText(this, R.string.question_detail_draft_saved, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteDraft() {
        DraftAnswer draft = getDraftAnswerRepository().findDraft(questionId);
        if (draft != null) {
            NotificationRemindAnswerDraftService.cancelReminder(this, draft);
            getDraftAnswerRepository().deleteDraft(questionId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN_FAVORITE:
            case REQUEST_LOGIN_ANSWER:
            case REQUEST_LOGIN_REPORT:
            case REQUEST_LOGIN_NICE:
                // Passed up as a login result, then the action is repeated once signed in.
                super.onActivityResult(10003, resultCode, data);
                if (!YJLoginManager.isLoggedIn(this)) {
                    return;
                }
                loadQuestion(true);
                if (requestCode == REQUEST_LOGIN_FAVORITE) {
                    refreshAndRetry(this::onFavoriteClick);
                } else if (requestCode == REQUEST_LOGIN_REPORT) {
                    refreshAndRetry(() -> {
                        if (reportAnswerId != null) {
                            reportAnswer(reportAnswerId);
                        } else {
                            reportQuestion();
                        }
                    });
                } else if (requestCode == REQUEST_LOGIN_NICE) {
                    refreshAndRetry(() -> {
                        if (niceAnswerId != null) {
                            niceAnswer(niceAnswerId);
                        } else {
                            niceQuestion();
                        }
                    });
                }
                return;
            case REQUEST_ANSWER_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri imageUri = (data != null && data.getData() != null) ? data.getData() : photoUri;
                        if (imageUri == null) {
                            throw new IOException();
                        }
                        Bitmap bitmap = ImageUtils.loadBitmap(this, imageUri);
                        getAnswerPostModel().setImage(ImageUtils.encodeBitmap(bitmap));
                    } catch (IOException e) {
                        Toast.makeText(this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
                        DebugLog.logThrowable(e);
                    }
                }
                // An empty file left by a cancelled capture is removed.
                if (photoUri != null && MediaFileUtil.isEmptyMedia(photoUri)) {
                    getContentResolver().delete(photoUri, null, null);
                    photoUri = null;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                // Back from a screen that changed the question (supplement, best answer, edit,
                // category): show the new state.
                loadQuestion(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abusePredictor = new AbusePredictor(getLifecycle(), this, AbuseThresholds.lenientPredictor);
        abusePredictor.initialize(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another question opened on top of this one (CLEAR_TOP | SINGLE_TOP): start over.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!viewTracked) {
            viewTracked = true;
            UserActionLogger.logScreen("detail-question", PAGE_ID, String.valueOf(questionId));
        }
    }

    @Override
    protected void onStop() {
        saveDraft();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.finishMeasurement();
        }
        super.onDestroy();
    }

    @Override
    protected void onKeyboardShown() {
        if (floatingButton != null) {
            floatingButton.hide();
        }
    }

    @Override
    protected void onKeyboardHidden() {
        if (floatingButton != null && question != null && question.isMyQuestion()
                && OpenStatusCheck.isOpenOrActive(question.getQueStatus())) {
            floatingButton.show();
        }
    }
}
