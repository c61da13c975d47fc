package jp.co.weltalin.android.ychiebukuro.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.Notice;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.ui.view.NoticeRowView;
import jp.co.weltalin.android.ychiebukuro.ui.view.NoticeRowView_;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * The signed-in user's notices (new answers, best answers, replies, grade up...). Opening a
 * notice marks it read on the server and opens the screen it is about; the menu marks them all
 * read. The list is the notice model's, so the home screen's badge follows it. NoticeActivity_
 * binds the views and calls setupViews.
 */
public class NoticeActivity extends BaseActivity {

    private static final String PAGE_ID = "YOUR_SPACE_ID";

    private static final int MENU_ALL_READ = 1;

    /**
     * Login asked for when a guest opens the notices; the base class handles it as a login result.
     */
    private static final int REQUEST_LOGIN = 10038;

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    ListView listView;
    ProgressBar progressBar;
    TextView emptyText;

    private final List<Notice> notices = new ArrayList<>();
    private ArrayAdapter<Notice> adapter;
    private boolean viewLogged = false;

    void setupViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.notice_title);
        }

        adapter = new ArrayAdapter<Notice>(this, 0, notices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NoticeRowView row = convertView instanceof NoticeRowView
                        ? (NoticeRowView) convertView : NoticeRowView_.build(NoticeActivity.this);
                row.setNotice(getItem(position));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openNotice(notices.get(position)));
        swipeRefresh.setColorSchemeResources(R.color.yanchor_blue);
        swipeRefresh.setOnRefreshListener(this::loadNotices);

        disposables.add(getNoticeModel().observeNotifications()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNotices, DebugLog::logThrowable));

        if (!YJLoginManager.isLoggedIn(this)) {
            YJLoginManager.getInstance().startLoginActivity(this, REQUEST_LOGIN);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loadNotices();
    }

    private void showNotices(List<Notice> list) {
        notices.clear();
        notices.addAll(list);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(notices.isEmpty() && progressBar.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    private void loadNotices() {
        subscribeAsync(token -> disposables.add(RxSingleUtils.withFinallyAction(getNoticeModel().fetchNotifications(token), () -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ok -> emptyText.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE),
                                error -> handleErrorWithRetry(error, this::loadNotices, false))),
                error -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    handleError(error);
                });
    }

    /**
     * Marks the notice read, takes it off the list and opens what it is about.
     */
    private void openNotice(Notice notice) {
        trackAction(PAGE_ID, "notice", notice.getType(), "0", "", "");
        subscribeAsync(token -> disposables.add(markRead(token, notice)
                        .subscribe(ok -> getNoticeModel().removeNotification(notice), DebugLog::logThrowable)),
                DebugLog::logThrowable);

        switch (notice.getType()) {
            case "reply":
                // A reply is read on its answer.
                AnswerDetailActivity_.intentBuilder(this)
                        .setQuestionId(notice.getQid())
                        .setAnswerId(notice.getAid())
                        .setRefresh(true)
                        .start();
                break;
            case "grade_up":
                MyChiebukuroActivity_.intent(this).start();
                break;
            default:
                if (notice.getQid() > 0) {
                    QuestionDetailActivity_.intentBuilder(this)
                            .setQid(notice.getQid())
                            .setRefresh(true)
                            .setShowCongratulations("ba".equals(notice.getType()))
                            .setLogPrev("notice")
                            .start();
                }
                break;
        }
    }

    private Single<Boolean> markRead(String token, Notice notice) {
        switch (notice.getType()) {
            case "grade_up":
                return getNoticeModel().markGradeUpRead(token);
            case "empathy":
                return getNoticeModel().markEmpathyRead(token, notice.getQid());
            default:
                HashMap<String, String> params = new HashMap<>();
                params.put("notice_type", notice.getType());
                if (notice.getQid() > 0) {
                    params.put("qid", String.valueOf(notice.getQid()));
                }
                if (notice.getAid() > 0) {
                    params.put("aid", String.valueOf(notice.getAid()));
                }
                return getNoticeModel().markRead(token, params);
        }
    }

    private void markAllRead() {
        trackAction(PAGE_ID, "notice", "allread", "0", "", "");
        subscribeString(token -> disposables.add(withProgress(getNoticeModel().markAllRead(token))
                .subscribe(ok -> {
                    if (ok) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }, error -> handleErrorWithRetry(error, this::markAllRead, true))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_ALL_READ, Menu.NONE, R.string.notice_all_read);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setEnabled(!notices.isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == MENU_ALL_READ) {
            markAllRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            super.onActivityResult(10003, resultCode, data);
            if (YJLoginManager.isLoggedIn(this)) {
                progressBar.setVisibility(View.VISIBLE);
                loadNotices();
            } else {
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!viewLogged) {
            viewLogged = true;
            UserActionLogger.logScreen("notice", PAGE_ID);
        }
    }
}
