/*
 * Lets the user find a category by typing or by voice, then either moves an existing question into
 * it or hands it to the question post screen. setupViews runs after the views are bound. It sets
 * up the toolbar and tracking, adds a text watcher that runs a category search for each change of
 * text and refills the adapter, and creates the voice helper. A spoken result is stored by
 * onSelectText and copied into the input by onDismiss through setKeyword, which sets off the same
 * watcher. List taps reach onCategoryItemClicked. When questionId is positive that method moves
 * the question. Otherwise it may check an age category before calling openQuestionPost.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.voice.ui.VoiceSelectionHandler;
import jp.co.weltalin.android.voice.ui.VoiceEventListener;
import jp.co.weltalin.android.voice.ui.VoiceController;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedIds;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.CategoryListAdapter;
import jp.co.weltalin.android.ychiebukuro.voice.VoiceSearchHelper;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.ui.view.CategoryListView;
import jp.co.weltalin.android.yssens.YSSensList;

/**
 * Also receives voice controller callbacks, each of which returns whether it handled the event.
 */
public class SearchCategoryFromKeywordActivity extends BaseActivity implements VoiceSelectionHandler {

    /**
     * パラメータ： カテゴリID
     */
    long categoryId;

    /**
     * パラメータ： カテゴリ下位選択
     */
    boolean subCategory = false;

    /**
     * パラメータ： カテゴリ検索キーワード
     */
    String categorySearch;

    /**
     * パラメータ：投稿カテゴリ検索のための質問ID
     */
    long questionId = 0;

    /**
     * 指定カテゴリを除くか
     */
    boolean hideCommunicateCategory = false;

    /**
     * This and the views below are bound by the subclass before setupViews runs.
     */
    EditText searchInput;

    Toolbar toolbar;

    ListView resultList;

    ImageButton micButton;

    /**
     * Set by the subclass when the menu is created, so it can still be null when the watcher first
     * fires; the watcher checks for that.
     */
    MenuItem clearMenuItem;

    /**
     * Created once by startPushRegistration; every use outside the voice callbacks checks it for
     * null first.
     */
    private VoiceSearchHelper voiceSearch;
    /**
     * 検索中Queryの保持
     */
    private String lastQuery;
    /**
     * Built in setupViews and fully replaced with each set of search results.
     */
    private CategoryListAdapter adapter;
    /**
     * Makes onResume log the screen only once per activity instance.
     */
    private boolean trackedView = false;

    void setupViews() {
        // An empty title keeps the toolbar free of text, so only the input shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        jp.co.weltalin.android.yssens.YSSensLinkModule tracker = new jp.co.weltalin.android.yssens.YSSensLinkModule("topnav");
        tracker.addLink("back", "0");
        tracker.addLink("clear", "0");
        // The back and clear links are sent with the screen view, matching the actions tracked in
        // onHomeSelected and checkLogin.
        trackScreen("2080513177", "category", "search", new HashMap<>(), new YSSensList() {
            {
                add(tracker.getMap());
            }
        });
        AppLogger.getInstance().sendLog("search_category");
        searchInput.setHint(getString(R.string.search_category_keyword_hint));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeated text is ignored, so setting the same string again starts no second
                // search; for example, setText("abc") twice searches once.
                if (s.toString().equals(lastQuery)) {
                    return;
                }
                // lastQuery is updated before the search starts; the clear item shows and the mic
                // button hides whenever the text is non-empty.
                lastQuery = s.toString();
                if (clearMenuItem != null) {
                    clearMenuItem.setVisible(!TextUtils.isEmpty(lastQuery));
                }
                micButton.setVisibility(TextUtils.isEmpty(lastQuery) ? View.VISIBLE : View.GONE);
                // Each change of text starts a new search with the whole text. An error is only
                // logged and leaves the list unchanged.
                disposables.add(getCategoryModel().searchCategories(lastQuery, 2)
                        .subscribe(list -> {
                            final List<CategoryBean> categoryList;
                            // With hideCommunicateCategory set, categories whose did ExcludedIds
                            // reports are dropped; otherwise the list is copied unchanged.
                            if (hideCommunicateCategory) {
                                categoryList = new ArrayList<>();
                                for (CategoryBean categoryBean : list) {
                                    if (!ExcludedIds.isExcluded(categoryBean.getDid())) {
                                        categoryList.add(categoryBean);
                                    }
                                }
                            } else {
                                categoryList = new ArrayList<>(list);
                            }
                            // Clearing, adding and notifying replace the whole visible list with
                            // the new results.
                            adapter.clear();
                            adapter.addAll(categoryList);
                            adapter.notifyDataSetChanged();
                        }, DebugLog::logThrowable));
            }
        });
        // The adapter exists before the initial text is set below, so the first search has
        // somewhere to put its results.
        adapter = new CategoryListAdapter(this, categoryId, CategoryListView.RadioBox.ALL);
        resultList.setAdapter(adapter);
        // The initial keyword applies only once. categorySearch is nulled after use, and existing
        // text blocks it, so a rerun of setupViews does not apply it again. Example: " foo "
        // becomes "foo".
        if (!TextUtils.isEmpty(categorySearch) && TextUtils.isEmpty(lastQuery)) {
            searchInput.setText(categorySearch.trim());
            categorySearch = null;
            // Focus goes to the list, not the input, after a preset keyword.
            resultList.requestFocus();
        }

        startPushRegistration();
    }

    private void startPushRegistration() {
        // Keeps a single helper even if setupViews runs more than once.
        if (voiceSearch != null) {
            return;
        }
        voiceSearch = new VoiceSearchHelper(this, this, micButton, getString(R.string.voice_prompt_category));
        voiceSearch.setVoiceCallback(new VoiceEventListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onKeyboard() {
            }

            @Override
            public void onHelp() {
            }

            @Override
            public void onMic() {
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onHide() {
            }

            // The only callback with behaviour. A null query means nothing was chosen. The query
            // is reset to null after use so that a later dismissal does not apply it again.
            @Override
            public void onDismiss() {
                // 音声入力画面終了時に呼ばれる
                if (voiceSearch.getQuery() == null) {
                    return;
                }
                setKeyword(voiceSearch.getQuery());
                voiceSearch.setQuery(null);
            }
        });
    }

    /**
     * A null query is ignored. Otherwise the text is trimmed, set and the cursor moved to its end;
     * for example, " cats " gives "cats" with the cursor at 4.
     */
    private void setKeyword(String query) {
        if (query == null) {
            return;
        }
        query = query.trim();
        searchInput.setText(query);
        searchInput.setSelection(query.length());
        // The list is checked 200 ms later, and the keyboard is shown only if the adapter is empty
        // at that point.
        new Handler().postDelayed(() -> {
            final ListAdapter listAdapter = resultList.getAdapter();
            if (listAdapter.isEmpty()) {
                // 検索結果が無い場合はキーボードを表示する
                final InputMethodManager imm =
                        (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The subclass sets clearMenuItem before calling this method; both controls follow the
        // current text, and returning true shows the menu.
        clearMenuItem.setVisible(!TextUtils.isEmpty(searchInput.getText()));
        micButton.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.VISIBLE : View.GONE);
        return true;
    }

    void onHomeSelected() {
        // Tracks the back link before the activity finishes.
        trackAction("2080513177", "topnav", "back", "0", "", "");
        finish();
    }

    void checkLogin() {
        // Clearing the text fires the watcher, which shows the mic button, hides the clear item
        // and searches with an empty string.
        trackAction("2080513177", "topnav", "clear", "0", "", "");
        searchInput.setText("");
    }

    void subscribeMaintenance() {
        // The mic tap does nothing until the voice helper exists.
        if (voiceSearch == null) {
            return;
        }

        trackAction("2080513177", "topnav", "mic", "0", "", "");
        trackPageWithMap("2080513177", "category", "search", "vsearch", new HashMap<String, String>() {
            {
                put("act_id", "start");
            }
        });
        // Tracking is sent before voice input starts.
        voiceSearch.startVoice();
    }

    void onCategoryItemClicked(final int position) {
        // The chosen category name is tracked before either path runs.
        final CategoryBean item = adapter.getItem(position);
        trackPageWithMap("2080513177", "category", "search", "editcat", new HashMap<String, String>() {
            {
                put("edit", item.getCategory());
            }
        });
        // A positive questionId means an existing question is being moved. A true result shows a
        // toast, naming a sub category or a category, and brings the question detail screen to the
        // top through CLEAR_TOP and SINGLE_TOP. A false result does nothing. Error code 1604 shows
        // the age limit dialog, and other errors go to the shared handler with no retry action.
        if (questionId > 0) {
            subscribeString((token) -> disposables.add(withProgress(getQuestionRepository()
                            .moveCategory(token, questionId, item, subCategory))
                            .subscribe(result -> {
                                if (result) {
                                    final int messageId = subCategory ? R.string.sub_category_changed : R.string.category_changed;
                                    Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(this, QuestionDetailActivity_.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            }, err -> {
                                if (err instanceof ChiebukuroApiException && 1604 ==
                                        ((ChiebukuroApiException)err).getErrorCode()) {
                                    showErrorDialog();
                                } else {
                                    handleErrorWithRetry(err, null, true);
                                }
                            }))
            );
        } else {
            // Only a category that the filter reports needs the age category lookup. A value of 2
            // proceeds to posting and any other value shows the dialog. Lookup errors are only
            // logged, so no screen opens.
            if (ExcludedCategoryFilter.containsAnyCategory(new CategoryBean[]{item})) {
                subscribeAsync(token -> getProfileRepository().getAgeCategoryOf(token).subscribe(result -> {
                    if (result.intValue() != 2) {
                        showErrorDialog();
                    } else {
                        openQuestionPost(item);
                    }
                }, DebugLog::logThrowable), DebugLog::logThrowable);
            } else {
                openQuestionPost(item);
            }
        }
    }

    private void openQuestionPost(CategoryBean category) {
        // The selection is stored in the question search model, not in the intent, before the post
        // screen is brought to the top.
        if (subCategory) {
            getQuestionSearchModel().selectSubCategory(category, 2);
        } else {
            getQuestionSearchModel().selectCategory(category, true, 2);
        }
        Intent intent = new Intent(this, QuestionPostActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.age_limit_title);
        builder.setMessage(R.string.age_limit_message);
        // The null listener means OK only dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.show();
        trackEventWithParam("2080513177", "category", "search", "errdlg", "error", "agelimit");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (voiceSearch != null) {
            // Permission results are forwarded so the helper can act on its own requests.
            voiceSearch.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!trackedView) {
            trackedView = true;
            UserActionLogger.logScreen("search-category", "2080513177");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (voiceSearch != null) {
            // Voice input is stopped whenever the screen stops.
            voiceSearch.stopVoice();
        }
    }

    @Override
    public boolean onKeyboardRequested(final VoiceController voiceController) {
        // The query is set to an empty string rather than null, so onDismiss calls setKeyword(""),
        // which clears the input.
        voiceSearch.setQuery("");
        voiceController.start(micButton);
        return true;
    }

    @Override
    public boolean onCloseRequested(final VoiceController voiceController) {
        voiceSearch.setQuery("");
        voiceController.start(micButton);
        return true;
    }

    @Override
    public boolean onSelectText(final VoiceController voiceController, final String s) {
        // The spoken text is stored here and put into the input only when onDismiss runs.
        voiceSearch.setQuery(s);
        voiceController.restartAtView(micButton);
        trackPageWithMap("2080513177", "category", "search", "vsearch", new HashMap<String, String>() {
            {
                put("act_id", "exec");
                put("act_type", "voice");
                put("query", s);
            }
        });
        return true;
    }

    @Override
    public boolean onSelectExample(final VoiceController voiceController, final String s) {
        // Returning false leaves example selection unhandled.
        return false;
    }
}
