/*
 * Paged list of questions, loaded either for one user (nickname plus target) or through a filtered
 * search (sort, order, status, category, query). setupViews builds the footer, adapter, scroll
 * listener and sort spinner, then starts the first fetch. fetchPage gets an access token, runs the
 * request, and passes the result to addResults. addResults appends or replaces the items, updates
 * the header and empty state, logs, and stores the next start position in `page`. Scrolling to the
 * end loads more while `page` is positive. Pull-to-refresh and a new sort choice restart from
 * position 1. Spinner choices come back through SortSelectionListener to onSortSelected.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.activity.MyChiebukuroActivity;
import jp.co.weltalin.android.ychiebukuro.activity.QuestionDetailActivity_;
import jp.co.weltalin.android.ychiebukuro.activity.SearchResultActivity;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;
import jp.co.weltalin.android.ychiebukuro.bean.QuestionBean;
import jp.co.weltalin.android.ychiebukuro.bean.SearchResultBean;
import jp.co.weltalin.android.ychiebukuro.common.util.AnalyticsTracker;
import jp.co.weltalin.android.ychiebukuro.common.util.Factories;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.SearchResultAdapter;
import jp.co.weltalin.android.ychiebukuro.network.exception.DuplicateRequestException;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

public class QuestionListFragment extends BaseListFragment implements ActionListener {

    /**
     * These package-private fields are filled from arguments by the subclass before setupViews
     * reads them.
     */
    String status;
    String searchQuery;
    CategoryBean category;
    String nickname;
    String target;
    String sort;
    String logPrev;
    LinearLayout sortLayout;
    Spinner sortSpinner;
    View sortDivider;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    protected ProgressBar progressBar;
    protected View emptyView;
    protected SearchResultAdapter adapter;
    protected List<QuestionBean> items = new ArrayList<>();
    /**
     * Start position for the next request, not a page number. It is 1 at first, then the result's
     * next first position, and -1 when nothing more is available.
     */
    protected long page = 1;
    /**
     * Sent together with `sort`. It is replaced by the chosen option's "sortopt" value.
     */
    protected String sortOrder = "desc";
    /**
     * Limits onAction to one screen log per load. Refresh, and a retry of the first page, reset
     * it.
     */
    private boolean screenLogged = false;

    public String getTarget() {
        // A missing target is reported as an empty string.
        return target == null ? "" : target;
    }

    void setupViews() {
        // With no status, the sort controls are hidden. With a status, a keyword search defaults
        // to "score", and any sort still null becomes "updated". For example, status "open", query
        // "cat" and no sort give "score"; status null gives "updated".
        if (status == null) {
            sortSpinner.setVisibility(View.GONE);
            sortDivider.setVisibility(View.GONE);
        } else {
            sortSpinner.setVisibility(View.VISIBLE);
            sortDivider.setVisibility(View.VISIBLE);
            setupSortSpinner(status, searchQuery != null);
            if (searchQuery != null) {
                if (sort == null) {
                    sort = "score";
                }
            }
        }
        if (sort == null) {
            sort = "updated";
        }

        // Pull to Refresh
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.yanchor_blue);
            // Refresh restarts from position 1, which makes addResults replace the list, and
            // allows the screen to be logged again.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                page = 1;
                screenLogged = false;
                fetchPage();
            });
        }

        // The footer frame below the list rows holds the loading spinner and the empty message.
        FrameLayout frame = Factories.createFrameLayout(getContext());
        progressBar = Factories.createProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        frame.addView(progressBar);
        emptyView = View.inflate(getContext(), R.layout.list_empty, null);
        emptyView.setBackgroundResource(R.color.list_item_background);
        emptyView.setVisibility(View.GONE);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        if (emptyText != null) {
            emptyText.setText(R.string.list_empty_text);
        }
        frame.addView(emptyView);
        listView.addFooterView(frame);
        // The last two flags mark a per-user list and, for target "ans", a list of the user's
        // answers.
        adapter = Factories.createListAdapter(
                getActivity(),
                items,
                null,
                searchQuery,
                nickname != null && target != null,
                target != null && target.equals("ans")
        );
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int previousFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads more when the last row, which counts the footer, is visible. For example,
                // first 15, visible 6 and total 21 satisfy 15+6=21. With 2 or fewer rows, nothing
                // loads from scrolling.
                if (totalItemCount > 2 && totalItemCount == visibleItemCount + firstVisibleItem) {
                    // After the last page `page` is -1, so scrolling stops fetching.
                    if (page > 0) {
                        fetchPage();
                    }
                }
                FragmentActivity activity = QuestionListFragment.this.getActivity();
                if (activity instanceof SearchResultActivity) {
                    SearchResultActivity searchResultActivity = (SearchResultActivity) activity;
                    // Compares the first visible row with the previous call to tell
                    // SearchResultActivity which way the list moved. An unchanged row reports
                    // nothing.
                    if (previousFirstVisibleItem < firstVisibleItem) {
                        searchResultActivity.onListScrolledDown();
                    } else if (previousFirstVisibleItem > firstVisibleItem) {
                        searchResultActivity.onListScrolledUp();
                    }
                }
                previousFirstVisibleItem = firstVisibleItem;
            }

        });
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(loading && items.size() == 0 ? View.VISIBLE : View.GONE);
        // A value of -1 left from an earlier, fully loaded view restarts from position 1.
        if (page < 1) {
            page = 1;
        }
        fetchPage();
        loading = true;
        sortSpinner.setClickable(true);
    }

    protected void fetchPage() {
        // The spinner is shown unless loading is set while the list is still empty.
        if (progressBar != null && (!loading || items.size() != 0)) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // A category id of 0 means no category filter, so null is sent.
        Long categoryDid = (category == null || category.getDid() == 0) ? null : category.getDid();
        subscribeSuccess(accessToken -> {
            // The per-user request uses the access token; the filtered request does not take it.
            Single<SearchResultBean> observable =
                    (nickname != null && target != null) ?
                            getQuestionListModel().fetchQuestionsByNickname(nickname, target, page, accessToken) :
                            getQuestionListModel().fetchFilteredQuestions(sort, sortOrder, page, status, categoryDid, searchQuery);
            // The refresh spinner stops on both success and error, unless the view, and with it
            // swipeRefreshLayout, is already gone.
            disposables.add(RxSingleUtils.withFinallyAction(observable, () -> {
                if (swipeRefreshLayout == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
            }).subscribe(
                    result -> {
                        addResults(result);
                        onAction();
                    }, e -> {
                        // A DuplicateRequestException leaves the footer spinner visible. Any error
                        // offers retryFetch through the error dialog, and onAction runs on both
                        // paths.
                        if (!(e instanceof DuplicateRequestException) && (progressBar != null)) {
                            progressBar.setVisibility(View.GONE);
                        }
                        showErrorWithCallback(e, this::retryFetch, false);
                        onAction();
                    }
            ));
        });
    }

    protected void retryFetch() {
        // Only a retry of the first page allows the screen log again; retries of later pages keep
        // the flag.
        if (page == 1) {
            // retry
            screenLogged = false;
        }
        fetchPage();
    }

    void openQuestion(int position) {
        // Guards against positions that are not loaded items.
        if (position < 0 || position >= items.size()) {
            return;
        }
        QuestionBean bean = items.get(position);
        // Without logPrev, the log label is "my_question" or "my_answer" for per-user lists, or
        // "category_" plus the status (for example "category_open"). Otherwise it is plain
        // "category".
        String log = "category";
        if (TextUtils.isEmpty(logPrev)) {
            if (nickname != null && target != null) {
                log = target.equals("que") ? "my_question" : "my_answer";
            } else if (status != null) {
                log += "_" + status;
            }
        } else {
            log = logPrev;
        }
        QuestionDetailActivity_.intentBuilder(QuestionListFragment.this)
                .setQid(bean.getQid())
                .setLogPrev(log)
                .setSearchKeyword(searchQuery)
                .start();
    }

    @Override
    public void onResume() {
        super.onResume();
        onAction();
    }

    protected void setupSortSpinner(String status, boolean edit) {
        Resources resources = getResources();
        //noinspection ResourceType
        TypedArray sortList = resources.obtainTypedArray(sortOptionResId(status, edit));

        ArrayList<HashMap<String, String>> categoryOption = new ArrayList<>();

        // Each entry points to a string array [text, sort, sortopt]. Entries with no resource id
        // (-1) are skipped.
        for (int i = 0; i < sortList.length(); i++) {
            int optionResId = sortList.getResourceId(i, -1);
            if (optionResId != -1) {
                String[] option = resources.getStringArray(optionResId);
                HashMap<String, String> optionMap = new HashMap<>();
                optionMap.put("text", option[0]);
                optionMap.put("sort", option[1]);
                optionMap.put("sortopt", option[2]);
                categoryOption.add(optionMap);
            }
        }
        sortList.recycle();

        SortSpinnerAdapter categoryOptionAdapter = SortSpinnerAdapter.create(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, categoryOption);
        sortSpinner.setAdapter(categoryOptionAdapter);
        // Preselects the option whose sort equals the current `sort`. If none matches, the spinner
        // keeps its default selection.
        for (int i = 0; i < categoryOptionAdapter.getCount(); i++) {
            HashMap<String, String> item = categoryOptionAdapter.getItem(i);
            if (item != null) {
                if (item.get("sort").equals(sort)) {
                    sortSpinner.setSelection(i);
                    break;
                }
            }
        }

        // リスナーの設定は post で遅らせる
        sortSpinner.post(() -> {
            // onDestroyView in the subclass may null sortSpinner before this posted runnable runs.
            if (sortSpinner == null) {
                return;
            }
            sortSpinner.setOnItemSelectedListener(new SortSelectionListener(QuestionListFragment.this));
        });
    }

    protected void addResults(SearchResultBean result) {
        // The first position replaces the list; later positions append to it.
        if (page == 1) {
            items.clear();
        }
        items.addAll(Arrays.asList(result.getQuestions()));
        // The sort header is shown only for status lists that have items.
        if (status != null && items.size() != 0) {
            sortLayout.setVisibility(View.VISIBLE);
            sortDivider.setVisibility(View.VISIBLE);
        } else {
            sortLayout.setVisibility(View.GONE);
            sortDivider.setVisibility(View.GONE);
        }
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // Only an empty "available" list reports no results to SearchResultActivity. Any
            // non-empty list reports results found, whatever its status.
            if ("available".equals(status) &&
                    getActivity() instanceof SearchResultActivity) {
                ((SearchResultActivity) getActivity()).setResultsFound(false);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (getActivity() instanceof SearchResultActivity) {
                ((SearchResultActivity) getActivity()).setResultsFound(true);
            }
        }
        adapter.notifyDataSetChanged();
        long matchedCount = result.getTotalResultsAvailable();

        // Search tracking runs only on the first page of an "available" list.
        if ("available".equals(status) && page == 1) {
            trackSearch(result);
        }
        // Turns the start position into a 1-based page of 20 for logging. For example, position 1
        // gives (0/20)+1 = 1, and position 21 gives (20/20)+1 = 2.
        long currentPage = (page - 1) / 20;
        // ページビュー
        logPageView(searchQuery, (int) (currentPage + 1));

        // update values
        page = result.getNextFirstPosition();
        // -1 means no further results; it hides the footer spinner, and onScroll's page > 0 check
        // stops paging.
        if (page == -1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void trackSearch(SearchResultBean result) {
        HashMap<String, String> paramMap = new HashMap<>();

        if (!TextUtils.isEmpty(searchQuery)) {
            paramMap.put("query", searchQuery);
        }

        if (category != null && !CategoryBean.EMPTY.equals(category) && category.getDidPath() != null) {
            // Category path separators change from "|" to ",", so "1|2|3" becomes "1,2,3".
            paramMap.put("cat_path", category.getDidPath().replace("|", ","));
        }

        paramMap.put("order", sort);
        // "ins" carries the total match count from the result.
        paramMap.put("ins", String.valueOf(result.getTotalResultsAvailable()));

        // Reaches only an existing tracker. On the first search, the map instead reaches the
        // tracker through trackPageWithFlag's constructor call.
        addTrackParams(paramMap);
        trackPageWithFlag(
                "YOUR_SPACE_ID",
                "result",
                "search",
                paramMap,
                null,
                false
        );
    }

    protected void onSortSelected(AdapterView<?> parent, int position) {
        SortSpinnerAdapter adapter = (SortSpinnerAdapter) parent.getAdapter();
        HashMap<String, String> item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        sort = item.get("sort");
        sortOrder = item.get("sortopt");

        // A new sort clears the list, scrolls to the top, and fetches again from position 1.
        page = 1;
        items.clear();
        this.adapter.notifyDataSetChanged();
        listView.setSelectionAfterHeaderView();
        progressBar.setVisibility(View.VISIBLE);
        fetchPage();
    }

    protected int sortOptionResId(String status, boolean q) {
        // Only "open", "solved" and "available" have option sets; any other status throws
        // AssertionError. A null status would throw NullPointerException in the switch, but
        // setupViews calls this only when status is set.
        switch (status) {
            case "open":
                return q ? R.array.question_list_open_q_sort : R.array.question_list_open_sort;
            case "solved":
                return q ? R.array.question_list_solved_q_sort : R.array.question_list_solved_sort;
            case "available":
                return q ? R.array.category_list_sort_q : R.array.category_list_sort;
            default:
                throw new AssertionError("not implemented");
        }

    }

    /**
     * Logs the profile-list screen once per load, e.g. "profile-list-question-my" for the
     * registered user's own questions. It runs only for per-user lists inside
     * MyChiebukuroActivity, and only when activity.isCurrentFragment(this) returns true.
     */
    @Override
    public void onAction() {
        // Only per-user lists (nickname set) inside MyChiebukuroActivity are logged.
        if (nickname == null) {
            return;
        }
        if (!(getActivity() instanceof MyChiebukuroActivity)) {
            return;
        }
        MyChiebukuroActivity activity = (MyChiebukuroActivity) getActivity();
        if (screenLogged || !activity.isCurrentFragment(this)) {
            return;
        }
        if (target == null || nickname == null) {
            return;
        }
        screenLogged = true;
        // The local `target` hides the field from here on.
        String target = this.target.equals("que") ? "question" : "answer";
        String appNickname = new AppPreferences(activity).registrationNickname().get();

        // The suffix compares the list owner with the registered nickname. For example, target
        // "ans" with the user's own nickname gives "profile-list-answer-my".
        UserActionLogger.logScreen("profile-list-" + target + "-" + (nickname.equals(appNickname) ? "my" : "other"));
    }

    public void logPageView(String query, Integer page) {
        // Logs only inside SearchResultActivity, and only once a tracker exists to supply the id.
        if (!(this.getActivity() instanceof SearchResultActivity)) {
            return;
        }
        AnalyticsTracker tracker = getTracker();
        if (tracker == null) {
            return;
        }
        String id = tracker.getAsId();
        UserActionLogger.logSearch(query, page, id);
    }

    /**
     * Shows each option's "text" entry in both the closed spinner and its dropdown, instead of the
     * map's toString().
     */
    protected static class SortSpinnerAdapter extends ArrayAdapter<HashMap<String, String>> {

        private SortSpinnerAdapter(Context context, int resource, ArrayList<HashMap<String, String>> categoryOption) {
            super(context, resource, categoryOption);
        }

        static SortSpinnerAdapter create(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> objects) {
            return new SortSpinnerAdapter(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            HashMap<String, String> item = getItem(position);
            if (item != null) {
                view.setText(item.get("text"));
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            HashMap<String, String> item = getItem(position);
            if (item != null) {
                view.setText(item.get("text"));
            }
            return view;
        }
    }

}
