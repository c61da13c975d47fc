/*
 * Shows the user's blacklist in a list and lets them open an entry's profile, remove one entry, or
 * clear all entries. setupViews asks the repository to refresh the list and subscribes to its
 * blacklist stream. Each emitted list replaces blackUsers, refills the adapter and rebuilds the
 * options menu, so the clear-all item shows only when the list has entries. Remove and clear-all
 * first ask for confirmation, then obtain a session and call the repository behind a progress
 * indicator, treating API error code 1706 as success.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.BlackUser;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;

public class BlacklistActivity extends BaseActivity {
    /**
     * Set by the subclass when it inflates the menu; onCreateOptionsMenu here depends on that
     * happening first.
     */
    MenuItem clearAllMenuItem;

    Toolbar toolbar;

    ListView listView;

    LinearLayout loadingLayout;

    ScrollView emptyView;

    private BlacklistAdapter<BlackUser> adapter;
    /**
     * Replaced as a whole by each emitted list. The adapter's getView reads names from this list
     * by position.
     */
    private List<BlackUser> blackUsers = new ArrayList<>();

    void setupViews() {
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.adapter = new BlacklistAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
        // The refresh request and the observed stream are separate: the refresh only hides
        // loadingLayout on success, and the stream supplies the rows.
        refreshBlacklist();
        disposables.add(getProfileRepository().observeBlacklist().subscribe(list -> {
            BlacklistActivity blacklistActivity = this;
            blacklistActivity.blackUsers = list;
            blacklistActivity.adapter.clear();
            blacklistActivity.adapter.addAll(list);
            blacklistActivity.adapter.notifyDataSetChanged();
            // Rebuilds the menu so onCreateOptionsMenu can recompute whether clear-all is visible
            // for the new list.
            blacklistActivity.invalidateOptionsMenu();
        }, DebugLog::logThrowable));
        // Shown by the ListView whenever the adapter has no items.
        this.listView.setEmptyView(this.emptyView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener((adapterView, view, position, id) -> {
            BlackUser blackUser = (BlackUser) adapterView.getItemAtPosition(position);
            MyChiebukuroActivity_.intent(this).nickname(blackUser.getNickname()).start();
        });
        // Returning true consumes the long press, so the tap handler above does not also open the
        // profile.
        this.listView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            confirmRemove(((BlackUser) adapterView.getItemAtPosition(position)).getNickname());
            return true;
        });
    }

    /**
     * Asks before removing. Error code 1706 shows the same "removed" toast as success, while other
     * errors go to handleError with no retry.
     */
    void confirmRemove(String nickname) {
        new AlertDialog.Builder(this).setMessage(R.string.blacklist_remove_confirm).setPositiveButton(R.string.blacklist_remove_button, (dialog, which) -> {
            subscribeString(wssid -> {
                BlacklistActivity blacklistActivity = this;
                disposables.add(blacklistActivity.withProgress(blacklistActivity.getProfileRepository().removeFromBlacklist(wssid, nickname)).subscribe(success -> {
                    Toast.makeText(this, R.string.blacklist_removed, Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // エラーコード1706の場合も成功として扱う
                    if ((error instanceof ChiebukuroApiException) && ((ChiebukuroApiException) error).getErrorCode() == 1706) {
                        Toast.makeText(this, R.string.blacklist_removed, Toast.LENGTH_SHORT).show();
                    } else {
                        handleError(error);
                    }
                }));
            });
        }).setNegativeButton(R.string.blacklist_cancel, null).show();
    }

    /**
     * Follows the same flow as confirmRemove but clears every entry, again treating code 1706 as
     * success.
     */
    void confirmClearAll() {
        new AlertDialog.Builder(this).setMessage(R.string.blacklist_clear_all_confirm).setPositiveButton(R.string.blacklist_clear_all_button, (dialog, which) -> {
            subscribeString(wssid -> {
                BlacklistActivity blacklistActivity = this;
                disposables.add(blacklistActivity.withProgress(blacklistActivity.getProfileRepository().clearBlacklist(wssid)).subscribe(success -> {
                    Toast.makeText(this, R.string.blacklist_cleared, Toast.LENGTH_SHORT).show();
                },
                error -> {
                    // エラーコード1706の場合も成功として扱う
                    if ((error instanceof ChiebukuroApiException) && ((ChiebukuroApiException) error).getErrorCode() == 1706) {
                        Toast.makeText(this, R.string.blacklist_cleared, Toast.LENGTH_SHORT).show();
                    } else {
                        handleError(error);
                    }
                }));
            });
        }).setNegativeButton(R.string.blacklist_cancel, null).show();
    }

    void onHomeSelected() {
        finish();
    }

    /**
     * On failure, the retry action calls this method again and requests a fresh session.
     */
    private void refreshBlacklist() {
        subscribeString(session -> disposables.add(getProfileRepository().refreshBlacklist(session).subscribe(result -> {
            this.loadingLayout.setVisibility(View.GONE);
        }, e -> {
            handleErrorWithRetry(e, this::refreshBlacklist, false);
        })));
    }

    /**
     * Does not inflate the menu. The subclass inflates it and sets clearAllMenuItem before calling
     * this method, so the item is hidden when the list is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.clearAllMenuItem.setVisible(!this.blackUsers.isEmpty());
        return true;
    }

    /**
     * Keeps the screen log to one entry per instance rather than one per resume.
     */
    private boolean resumeLogged = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.resumeLogged) {
            this.resumeLogged = true;
            UserActionLogger.logScreen("list-blacklist");
        }
    }

    /**
     * Draws each row from blackUsers, not from the adapter's own items; the observer fills both
     * from the same list, so positions match.
     */
    public class BlacklistAdapter<T> extends ArrayAdapter<T> {
        private int layoutId;
        private int textViewId;

        public BlacklistAdapter(Context context, int layoutId, int textViewId) {
            super(context, layoutId, textViewId);
            this.layoutId = layoutId;
            this.textViewId = textViewId;
        }

        /**
         * Reuses the recycled row view when one is given. A position past the end of blackUsers
         * logs the exception and draws BlackUser.EMPTY. A null or empty name is drawn as an empty
         * string.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View convertView;
            if (view == null) {
                convertView = View.inflate(getContext(), this.layoutId, null);
            } else {
                convertView = view;
            }
            BlackUser blackUser = BlackUser.EMPTY;
            try {
                blackUser = blackUsers.get(position);
            } catch (IndexOutOfBoundsException e) {
                DebugLog.logThrowable(e);
            }
            ((TextView) convertView.findViewById(this.textViewId)).setText(TextUtils.isEmpty(blackUser.getChieName()) ? "" : blackUser.getChieName());
            return convertView;
        }
    }
}
