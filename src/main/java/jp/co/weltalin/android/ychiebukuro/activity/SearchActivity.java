/*
 * Runs a search screen whose text field switches between a stored-history list when empty and a
 * suggestion list while text is present, plus a voice-input button. setupViews runs once the views
 * are bound. It registers analytics link modules and wires the editor and text listeners and both
 * list adapters. It also subscribes to a combined stream of history, home-registered interests and
 * an age category that replaces historyItems. Keyword, category and history choices end in
 * openSearchResult or the history click handler, which start SearchResultActivity_, finish this
 * screen and send tracking events. Voice input goes through a VoiceSearchHelper that is created
 * lazily; its chosen query becomes a search in onDismiss.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.voice.ui.VoiceSelectionHandler;
import jp.co.weltalin.android.voice.ui.VoiceEventListener;
import jp.co.weltalin.android.voice.ui.VoiceController;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.FeedItemBean;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryViewBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.ExcludedCategoryFilter;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchHistoryAdapter;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchSuggestAdapter;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.voice.VoiceSearchHelper;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

/**
 * Implements VoiceSelectionHandler so the voice controller can hand keyboard, close, text and
 * example selections back here. Views are bound and setupViews is called by the subclass
 * SearchActivity_.
 */
public class SearchActivity extends BaseActivity implements VoiceSelectionHandler {
    private static final String PAGE_NAME = "search";
    private static final String SCREEN_SPACE_ID = "2080173410";
    private static final String SPACE_ID_TOP = "topnav";
    private static final String SPACE_ID_KEYWORD = "keyword";
    private static final String SPACE_ID_CATEGORY = "cat";
    private static final String SPACE_ID_HISTORY = "srchhist";
    private static final String LABEL_TOP = "top";
    private static final String LABEL_BACK = "back";
    private static final String LABEL_SEARCH_EXECUTE = "search";
    private static final String LABEL_VOICE_MIC = "mic";
    private static final String LABEL_VOICE_SEARCH = "vsearch";
    private static final String LABEL_V_ACT_ID = "act_id";
    private static final String LABEL_V_ACT_TYPE = "act_type";
    private static final String LABEL_KEYWORD = "query";
    private static final String LABEL_TOP_TYPE = "type";
    private static final String LABEL_DEL_HOME = "del_home";
    private static final String LABEL_ADD_HOME = "add_home";
    private static final String LABEL_FROM = "from";

    private static final String METHOD_CLICK = "lnk";
    private static final String METHOD_CLEAR = "clear";
    private static final String METHOD_DELETE_ALL = "delall";
    private static final String METHOD_CLICK_DEL = "lnkd";
    private static final String METHOD_CLICK_ADD = "lnka";
    private static final String METHOD_CLICK_DEL_HOME = "lnkdh";
    private static final String METHOD_CLICK_ADD_HOME = "lnkah";

    private static final String V_SPACE_ID_VOICE = "voice";
    private static final String V_SPACE_ID_START = "start";
    private static final String V_SPACE_ID_EXEC = "exec";
    private static final String V_SPACE_ID_HINT = "hint";

    private static final String HISTORY_FROM = "history";

    /**
     * Filled from the "searchQuery" extra by SearchActivity_.injectExtras; setupViews copies it
     * into the input with the cursor at the end.
     */
    String initialQuery;

    /**
     * Filled from the "category" extra. Null selects the all-categories hint; otherwise it is the
     * fallback category for a search whose item or history entry has none.
     */
    CategoryBean category;

    LinearLayout rootLayout;

    Toolbar toolbar;

    EditText searchInput;

    ListView historyList;

    ListView suggestionList;

    ImageButton voiceButton;

    MenuItem clearMenuItem;

    /**
     * Read in the history stream: when its saveSearchHistory flag is false, stored history is
     * treated as empty.
     */
    AppPreferences loginHelper;

    private SearchHistoryAdapter historyAdapter;
    private SearchSuggestAdapter suggestionAdapter;

    /**
     * The adapter is built around this initial list. Each history emission then reassigns the
     * field to a new list, and the suggestion builder reads whichever list is current.
     */
    private List<SearchHistoryViewBean> historyItems = new ArrayList<SearchHistoryViewBean>();
    /**
     * Text last handled by afterTextChanged. An edit that leaves the same string is ignored, so it
     * fires no new suggestion request.
     */
    private String lastQuery;
    /**
     * The suggestion request in flight, disposed when newer text arrives.
     */
    private Disposable suggestionDisposable;
    /**
     * Delete-all footer under the history list; it is shown only while at least one history item
     * exists.
     */
    private View footerView;

    /**
     * Null until startPushRegistration runs at the end of setupViews, so every voice entry point
     * checks for null first.
     */
    private VoiceSearchHelper voiceHelper;

    /**
     * Makes onResume log the screen only on the first resume of this instance.
     */
    private boolean pageTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it exists by the time SearchActivity_ binds views and
        // setupViews subscribes to history, whose callback reads it.
        loginHelper = new AppPreferences(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects every view field to be bound already, since it is called from
     * SearchActivity_.onViewChanged after setContentView. It attaches listeners and subscriptions
     * each time it runs.
     */
    void setupViews() {
        // ActionBarの設定
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The up arrow arrives as android.R.id.home in SearchActivity_.onOptionsItemSelected,
            // which calls onHomeSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 解析タグ
        YSSensLinkModule topnavSens = new YSSensLinkModule(SPACE_ID_TOP);
        // Keep these link names and the "0" argument in step with the trackAction calls in onHomeSelected,
        // checkLogin and the delete-all button, which send the same pairs.
        String[] linkTypeTop = {LABEL_BACK, METHOD_CLEAR};
        for (int typeTop = 0; typeTop < linkTypeTop.length; typeTop++) {
            topnavSens.addLink(linkTypeTop[typeTop], "0");
        }

        YSSensLinkModule keywordSens = new YSSensLinkModule(SPACE_ID_KEYWORD);
        keywordSens.addLink(METHOD_CLICK);

        YSSensLinkModule categorySens = new YSSensLinkModule(SPACE_ID_CATEGORY);
        categorySens.addLink(METHOD_CLICK);

        YSSensLinkModule historySens = new YSSensLinkModule(SPACE_ID_HISTORY);
        // The four per-item history links are registered without the "0" argument; only delete-all
        // below carries it.
        String[] linkTypeHistory = {METHOD_CLICK_DEL, METHOD_CLICK_ADD, METHOD_CLICK_DEL_HOME, METHOD_CLICK_ADD_HOME};
        for (int typeHistory = 0; typeHistory < linkTypeHistory.length; typeHistory++) {
            historySens.addLink(linkTypeHistory[typeHistory]);
        }
        historySens.addLink(METHOD_DELETE_ALL, "0");

        // All four modules go into one list, which is sent with the screen view below.
        YSSensList sens = new YSSensList();
        sens.add(topnavSens.getMap());
        sens.add(keywordSens.getMap());
        sens.add(categorySens.getMap());
        sens.add(historySens.getMap());

        // One screen view is sent per setupViews call, separate from the UserActionLogger
        // screen log in onResume.
        trackScreen(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, new HashMap<String, String>(), sens);
        AppLogger.getInstance().sendLog(PAGE_NAME);

        if (initialQuery != null) {
            searchInput.setText(initialQuery);
            int inputLength = searchInput.getText().length();
            // Guards setSelection so an empty initial query leaves the cursor alone.
            if (inputLength > 0) {
                searchInput.setSelection(inputLength);
            }
        }

        // Null category gives the search-everything hint; any category gives the category hint.
        searchInput.setHint(getString(category == null
                ? R.string.search_input_initial_query_hint_all
                : R.string.search_input_initial_query_hint_category));

        // Consumes the keyboard's search action even for empty text, but navigates only when there
        // is text; other actions return false so default handling applies.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                FeedItemBean item = new FeedItemBean();
                item.setTitle(searchInput.getText().toString());
                if (searchInput.getText().length() > 0) {
                    openSearchResult(item);
                }
                return true;
            }
            return false;
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: an edit that turns "ab" back into "ab" stops here, so no request is
                // made and the menu is not invalidated.
                if (s.toString().equals(lastQuery)) {
                    return;
                }
                lastQuery = s.toString();

                // Makes onCreateOptionsMenu re-run, so the clear item and voice button follow the
                // new text.
                invalidateOptionsMenu();
                if (s.length() == 0) {
                    historyList.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.GONE);
                } else {
                    historyList.setVisibility(View.GONE);
                    suggestionList.setVisibility(View.VISIBLE);
                }

                // Disposes the previous request so a slower, older response cannot overwrite
                // suggestions for newer text.
                if (suggestionDisposable != null) {
                    suggestionDisposable.dispose();
                }
                // zip emits only after both the keyword suggestions and the category search
                // succeed. If either fails, the error is logged and the suggestion list keeps its
                // earlier contents.
                suggestionDisposable = Single.zip(getQuestionListModel().fetchSuggestions(s.toString()),
                        getCategoryModel().searchCategories(s.toString(), 1),
                        (String[] keywords, List<CategoryBean> matchedCategories) -> {
                            // The list is rebuilt from scratch in three sections: keywords,
                            // categories, then history. A section is added only when it has items,
                            // and each starts with a hidden header item holding a description.
                            // Example: 2 keywords, no categories and 3 history items give 1+2+1+3
                            // = 7 rows.
                            suggestionAdapter.clear();
                            if (keywords.length > 0) {
                                FeedItemBean item = new FeedItemBean();
                                item.setDescription(getString(R.string.search_category_input_suggestion));
                                item.setVisible(false);
                                suggestionAdapter.add(item);
                                for (String keyword : keywords) {
                                    item = new FeedItemBean();
                                    item.setTitle(keyword);
                                    suggestionAdapter.add(item);
                                }
                            }
                            if (matchedCategories.size() > 0) {
                                FeedItemBean item = new FeedItemBean();
                                item.setDescription(getString(R.string.search_category_suggestion));
                                item.setVisible(false);
                                suggestionAdapter.add(item);
                                for (CategoryBean category : matchedCategories) {
                                    item = new FeedItemBean();
                                    item.setCategory(category);
                                    suggestionAdapter.add(item);
                                }
                            }
                            // History rows come from the current historyItems and are not filtered
                            // by the typed text.
                            if (historyItems.size() > 0) {
                                FeedItemBean item = new FeedItemBean();
                                item.setDescription(getString(R.string.search_history_suggestion));
                                item.setVisible(false);
                                suggestionAdapter.add(item);
                                for (SearchHistoryViewBean history : historyItems) {
                                    item = new FeedItemBean();
                                    item.setAuthor(history);
                                    suggestionAdapter.add(item);
                                }
                            }
                            // The boolean only signals completion; the subscriber then refreshes
                            // the adapter.
                            return true;
                        }).subscribe(result -> suggestionAdapter.notifyDataSetChanged(), DebugLog::logThrowable);
                // Also held in disposables, so it is released with the activity's other
                // subscriptions.
                disposables.add(suggestionDisposable);
            }
        });

        // Inflated without a parent and hidden until the history stream reports items.
        footerView = getLayoutInflater().inflate(R.layout.view_search_history_footer, null);
        footerView.setVisibility(View.GONE);
        footerView.findViewById(R.id.btnDeleteAll).setOnClickListener(view -> {
            trackAction(SCREEN_SPACE_ID, SPACE_ID_HISTORY, METHOD_DELETE_ALL, "0", "", "");
            showClearHistoryDialog();
        });
        // The footer is added before setAdapter, which older ListView versions require.
        historyList.addFooterView(footerView);

        historyAdapter = new SearchHistoryAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener((parent, view, position, id) -> {
            SearchHistoryViewBean view1 = (SearchHistoryViewBean) parent.getItemAtPosition(position);

            final SearchHistoryBean history = view1.getSearchHistoryBean();
            if (view1.isHomeRegistered()) {
                trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_HISTORY, METHOD_CLICK_DEL);
            } else {
                trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_HISTORY, METHOD_CLICK_ADD);
            }
            trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_SEARCH_EXECUTE, new HashMap<String, String>() {
                {
                    // The tracked keyword is the query, or the category name when the query is
                    // empty.
                    put(LABEL_KEYWORD, TextUtils.isEmpty(history.getQuery()) ? history.getCategoryName() : history.getQuery());
                    put(LABEL_TOP_TYPE, UltEventValue.HISTORY.getValue());
                }
            });

            // The category tree is loaded to resolve the stored category id. An id above 0 is
            // looked up, any other id falls back to this screen's category, and an empty query is
            // passed on as null. Navigation and finish happen only after loading succeeds; a
            // failure goes to handleError.
            disposables.add(getCategoryModel().loadAllCategories().subscribe(tree -> {
                String query = !TextUtils.isEmpty(history.getQuery()) ? history.getQuery() : null;
                CategoryBean category = history.getCategoryId() > 0 ? tree.get(history.getCategoryId()) : this.category;
                SearchResultActivity_
                        .intent(this)
                        .query(query)
                        .category(category)
                        .start();
                finish();
            }, this::handleError));
        });
        // A long press asks to delete that entry; returning true keeps the tap listener from
        // firing as well.
        historyList.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteHistoryDialog(((SearchHistoryViewBean) parent.getItemAtPosition(position)).getSearchHistoryBean());
            return true;
        });

        suggestionAdapter = new SearchSuggestAdapter(this, new ArrayList<>());
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> openSearchResult((FeedItemBean) parent.getItemAtPosition(position)));

        // The callback's string is passed to getAgeCategory as the token.
        subscribeString(token -> {
            // combineLatest recomputes the list whenever history, interest ids or the age category
            // emits, once each has emitted at least once. Because of this, homeRegistered flags
            // refresh when interests change.
            disposables.add(io.reactivex.Observable.combineLatest(
                        getSearchHistoryModel().observeHistory(),
                        getInterestModel().observeIds(),
                        getProfileRepository().getAgeCategory(token),
                        (rawHistoryItems, homeItems, result) -> {
                            List<SearchHistoryViewBean> items = new ArrayList<>();
                            // With history saving turned off, the list becomes empty, which hides
                            // the footer and the history section of the suggestions.
                            if(!loginHelper.saveSearchHistory().get()) {
                                rawHistoryItems = new ArrayList<>();
                            }
                            for (SearchHistoryBean item : rawHistoryItems) {
                                boolean homeRegistered = getInterestModel().containsItem(item.getQuery(), item.getCategoryId(), 0);
                                // ageLimit is true when the entry's category is in
                                // ExcludedCategoryFilter and the age category result is not 2.
                                boolean ageLimit = ExcludedCategoryFilter.containsAnyId(new long[]{item.getCategoryId()}) && result != 2;
                                items.add(createHistoryItem(item, homeRegistered, ageLimit));
                            }
                            return items;
                        })
                        .subscribe(items -> {
                            // The adapter is emptied and refilled from the new list. The
                            // suggestion adapter is notified too, though its rows change only on
                            // the next text edit.
                            historyItems.clear();
                            historyAdapter.clear();
                            historyItems = items;
                            historyAdapter.addAll(items);
                            historyAdapter.notifyDataSetChanged();
                            suggestionAdapter.notifyDataSetChanged();
                            if (footerView != null) {
                                footerView.setVisibility(historyItems.size() > 0 ? View.VISIBLE : View.GONE);
                            }
                        }, DebugLog::logThrowable));
        });

        // Asks the model to reload history after the subscription has been set up.
        getSearchHistoryModel().refreshHistory();

        // The voice helper is created last, after the views and streams are wired.
        startPushRegistration();
    }

    /**
     * Creates the voice helper once; later calls return early and keep the first helper and its
     * suggestion subscription.
     */
    private void startPushRegistration() {
        if (voiceHelper != null) {
            return;
        }

        voiceHelper = new VoiceSearchHelper(this, this, voiceButton, getString(R.string.search_hint_text));
        voiceHelper.subscribeSuggestions(disposables);

        // Only onDismiss acts; every other voice event is left as a no-op.
        voiceHelper.setVoiceCallback(new VoiceEventListener() {

            @Override
            public void onHide() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onMic() {

            }

            @Override
            public void onHelp() {

            }

            @Override
            public void onKeyboard() {

            }

            @Override
            public void onBack() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDismiss() {
                // The query is set by onSelectText or onSelectExample. Null means nothing was
                // chosen. An empty string clears the query without searching, and resetting to
                // null stops a later dismiss from repeating the search.
                String mQuery = voiceHelper.getQuery();
                if (mQuery == null) {
                    return;
                }

                FeedItemBean item = new FeedItemBean();
                item.setTitle(mQuery);
                if ((mQuery.length() > 0)) {
                    openSearchResult(item);
                }
                voiceHelper.setQuery((String) null);
            }
        });
    }

    /**
     * Handler for the voice button. It does nothing until startPushRegistration has created the
     * helper at the end of setupViews.
     */
    void refreshUserData() {
        if (voiceHelper == null) {
            return;
        }
        // The mic tap and the voice-search start event are both sent before listening begins.
        trackAction(SCREEN_SPACE_ID, SPACE_ID_TOP, LABEL_VOICE_MIC, "0", "", "");
        trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_VOICE_SEARCH, new HashMap<String, String>() {
            {
                put(LABEL_V_ACT_ID, V_SPACE_ID_START);
            }
        });
        voiceHelper.startVoice();
    }

    @Override
    public boolean onKeyboardRequested(VoiceController controller) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        controller.start(voiceButton);
        return true;
    }

    @Override
    public boolean onSelectText(VoiceController controller, String text) {
        // Stores the recognised text for onDismiss to search with, restarts at the voice button,
        // and tracks the execution with the voice type.
        voiceHelper.setQuery(text);
        controller.restartAtView(voiceButton);
        trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_VOICE_SEARCH, new HashMap<String, String>() {
            {
                put(LABEL_V_ACT_ID, V_SPACE_ID_EXEC);
                put(LABEL_V_ACT_TYPE, V_SPACE_ID_VOICE);
                put(LABEL_KEYWORD, text);
            }
        });
        return true;
    }

    @Override
    public boolean onCloseRequested(VoiceController controller) {
        controller.start(voiceButton);
        return true;
    }

    @Override
    public boolean onSelectExample(VoiceController controller, String text) {
        // Same as onSelectText, except it calls start instead of restartAtView and tracks the hint
        // type.
        voiceHelper.setQuery(text);
        controller.start(voiceButton);
        trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_VOICE_SEARCH, new HashMap<String, String>() {
            {
                put(LABEL_V_ACT_ID, V_SPACE_ID_EXEC);
                put(LABEL_V_ACT_TYPE, V_SPACE_ID_HINT);
                put(LABEL_KEYWORD, text);
            }
        });
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // clearMenuItem is set by SearchActivity_ before this runs. The clear item shows only with
        // text and the voice button only without, so exactly one of the two is offered.
        clearMenuItem.setVisible(searchInput.getText().length() > 0);
        voiceButton.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.VISIBLE : View.GONE);
        return true;
    }

    void onHomeSelected() {
        // Screen is finished first; the back event is tracked afterwards.
        finish();
        trackAction(SCREEN_SPACE_ID, SPACE_ID_TOP, LABEL_BACK, "0", "", "");
    }

    void checkLogin() {
        // Runs for the clear menu item. Setting empty text triggers afterTextChanged, which shows
        // the history list and requests suggestions for "".
        searchInput.setText("");
        trackAction(SCREEN_SPACE_ID, SPACE_ID_TOP, METHOD_CLEAR, "0", "", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is null before setupViews has run, so results arriving earlier are only
        // passed to super.
        VoiceSearchHelper helper = voiceHelper;
        if (helper != null) {
            helper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles three kinds of item: a history entry carried in the author field, a category
     * suggestion with an empty title, and a keyword. Each sets the label and type sent in the
     * search-execute event at the end.
     */
    private void openSearchResult(FeedItemBean item) {
        String label = "";
        String value = "";
        if (item.getAuthor() != null && item.getAuthor().getSearchHistoryBean() != null) {
            final SearchHistoryBean history = item.getAuthor().getSearchHistoryBean();

            // In the history branch navigation waits for the category tree, but label and value
            // are set right away. The search-execute event is therefore sent before the new screen
            // starts.
            disposables.add(getCategoryModel().loadAllCategories().subscribe(tree -> {
                String query = !TextUtils.isEmpty(history.getQuery()) ? history.getQuery() : null;
                CategoryBean category = history.getCategoryId() > 0 ? tree.get(history.getCategoryId()) : this.category;
                SearchResultActivity_
                        .intent(this)
                        .query(query)
                        .category(category)
                        .start();
                finish();

                if (item.getAuthor().isHomeRegistered()) {
                    trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_HISTORY, METHOD_CLICK_DEL);
                } else {
                    trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_HISTORY, METHOD_CLICK_ADD);
                }
            }, this::handleError));
            // The same query-or-category-name rule as the history list click.
            label = TextUtils.isEmpty(history.getQuery()) ? history.getCategoryName() : history.getQuery();
            value = UltEventValue.HISTORY.getValue();
        } else {
            // The item's own category wins; otherwise the screen's category is used, which may be
            // null.
            SearchResultActivity_
                    .intent(this)
                    .query(item.getTitle())
                    .category(item.getCategory() != null ? item.getCategory() : category)
                    .start();
            finish();
            // An empty title marks a category suggestion, tracked under the category space with
            // the category name, or "" if none.
            if (TextUtils.isEmpty(item.getTitle())) {
                trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_CATEGORY, METHOD_CLICK);
                label = item.getCategory() == null ? "" : item.getCategory().getCategory();
                value = UltEventValue.CATEGORY.getValue();
            } else {
                trackPageSimple(SCREEN_SPACE_ID, SPACE_ID_KEYWORD, METHOD_CLICK);
                label = item.getTitle();
                value = UltEventValue.KEYWORD.getValue();
            }
        }
        final String mLabel = label;
        final String mValue = value;

        trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_SEARCH_EXECUTE, new HashMap<String, String>() {
            {
                put(LABEL_KEYWORD, mLabel);
                put(LABEL_TOP_TYPE, mValue);
            }
        });
    }

    /**
     * Builds a history row whose callback toggles home registration. The callback hides the
     * keyboard, then either removes the interest or adds it. The add is skipped when interests are
     * full, and the row's flag flips only when one of the two actions ran.
     */
    private SearchHistoryViewBean createHistoryItem(SearchHistoryBean item, boolean homeRegistered, boolean ageLimit) {
        return new SearchHistoryViewBean(item, homeRegistered, historyItem -> {
            subscribeMaintenance();
            final SearchHistoryBean historyBean = historyItem.getSearchHistoryBean();
            if (historyItem.isHomeRegistered()) {
                String query = historyBean.getQuery();
                String categoryName = historyBean.getCategoryName();
                final String labelKeyword = TextUtils.isEmpty(query) ? categoryName : query;

                // The interest to delete is identified by query, category id and type 0, the same
                // type that containsItem checks in the history stream.
                Interest.InterestBuilder builder = Interest.createDefault();
                builder.setQuery(historyBean.getQuery());
                builder.setDid(historyBean.getCategoryId());
                builder.setType(0);
                Interest interest = builder.build();

                final HashMap<String, String> topMap = new HashMap();
                topMap.put("keyword", labelKeyword);
                topMap.put("category", String.valueOf(historyBean.getCategoryId()));
                topMap.put(LABEL_FROM, HISTORY_FROM);
                trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_DEL_HOME, topMap);
                getInterestModel().markItemDeleted(interest);
                Toast.makeText(this, R.string.search_toast_home_remove, Toast.LENGTH_SHORT).show();
            } else {
                // When interests are full a dialog is shown and the early return leaves the row's
                // flag unchanged.
                if (getInterestModel().isFull()) {
                    showHistoryFullDialog();
                    return;
                }

                String query = historyBean.getQuery();
                String categoryName = historyBean.getCategoryName();
                final String labelKeyword = TextUtils.isEmpty(query) ? categoryName : query;
                final HashMap<String, String> topMap = new HashMap<>();
                topMap.put("keyword", labelKeyword);
                topMap.put("category", String.valueOf(historyBean.getCategoryId()));
                topMap.put(LABEL_FROM, HISTORY_FROM);
                trackPageWithMap(SCREEN_SPACE_ID, PAGE_NAME, LABEL_TOP, LABEL_ADD_HOME, topMap);

                // The label keyword (query or category name), the raw query and the category id
                // are passed on.
                getInterestModel().addItemAndReload(labelKeyword, query, historyBean.getCategoryId());
                // The snackbar stays until dismissed; its action opens TopActivity_ with CLEAR_TOP
                // and finishes this screen.
                Snackbar snackbar = Snackbar.make(rootLayout, R.string.search_toast_home_register, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.search_toast_home_show, view -> {
                    TopActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                    finish();
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.background_yellow));
                snackbar.show();
            }

            // Flips the flag at once so the row reflects the change; the stream later recomputes
            // it from the interest model.
            historyItem.setHomeRegistered(!historyItem.isHomeRegistered());
        }, ageLimit);
    }

    /**
     * Deletes the entry from both the search-history and home-history models. The shown list
     * changes only when the history stream emits again.
     */
    private void showDeleteHistoryDialog(final SearchHistoryBean history) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.search_delete_history_one_title))
                .setMessage(getString(R.string.search_delete_history_one_message, history.getQuery().isEmpty() ? history.getCategoryName() : history.getQuery()))
                .setPositiveButton(getString(R.string.search_delete_history_one_positive),
                        (dialog, which) -> {
                            getSearchHistoryModel().delete(history);
                            getHomeSearchHistoryModel().delete(history);
                        })
                .setNegativeButton(getString(R.string.search_delete_history_one_negative), null)
                .show();
    }

    /**
     * Clears both models, then empties the adapter and hides the footer immediately, without
     * waiting for the stream.
     */
    private void showClearHistoryDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.search_delete_history_title))
                .setMessage(getString(R.string.search_delete_history_message))
                .setPositiveButton(getString(R.string.search_delete_history_positive),
                        (dialog, which) -> {
                            getSearchHistoryModel().clearAll();
                            getHomeSearchHistoryModel().clearAll();
                            historyAdapter.clear();
                            historyAdapter.notifyDataSetChanged();
                            if (footerView != null) {
                                footerView.setVisibility(View.GONE);
                            }
                            Toast.makeText(this, R.string.search_delete_history_done, Toast.LENGTH_SHORT).show();
                        })
                .setNegativeButton(getString(R.string.search_delete_history_negative), null)
                .show();
    }

    private void showHistoryFullDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.home_notice_title))
                .setMessage(R.string.search_history_full_text)
                .setPositiveButton(R.string.dialog_close, null)
                .show();
    }

    /**
     * Removes focus from the input and hides the keyboard for whichever view holds focus
     * afterwards, if any.
     */
    private void subscribeMaintenance() {
        searchInput.clearFocus();
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    currentFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Values sent under the "type" key of the search-execute event, naming where the search came
     * from.
     */
    private enum UltEventValue {
        KEYWORD("keyword"),
        CATEGORY("category"),
        HISTORY("history");

        private final String value;

        UltEventValue(String value) {
            this.value = value;
        }

        final String getValue() {
            return value;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UserActionLogger gets one screen log per instance, however often the activity resumes.
        if (!pageTracked) {
            pageTracked = true;
            UserActionLogger.logScreen("search-question", SCREEN_SPACE_ID);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listening is stopped on every onStop once the helper exists.
        VoiceSearchHelper h = voiceHelper;
        if (h != null) {
            h.stopVoice();
        }
    }
}
