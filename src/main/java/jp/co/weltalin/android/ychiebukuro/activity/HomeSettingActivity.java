/*
 * Lets the user reorder and remove home tabs. On resume the list is reloaded from the interest
 * model, keeping only items of types 15, 16, 0 and 3. Dragging reorders rows, and a left swipe or
 * a tap on a row marks that interest deleted in the model and drops the row. On pause the visible
 * order is written back as weights through replaceAll. Header rows, footer rows and type 15 items
 * are never dragged or used as move targets, and swipes are limited to removable items.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;
import jp.co.weltalin.android.ychiebukuro.common.constants.RecyclerType;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.MixedRecyclerAdapter;
import jp.co.weltalin.android.ychiebukuro.ui.view.GridSpacingItemDecoration;

public class HomeSettingActivity extends BaseActivity {// タブ順序変更画面
    Toolbar toolbar;
    RecyclerView tabList;
    /**
     * Limits the screen log in onResume to the first resume of this instance.
     */
    private boolean tabsReported = false;

    /**
     * The subclass binds this to the toolbar home button; it closes the screen, and onPause still
     * saves the order.
     */
    void checkLogin() {
        finish();
    }

    /**
     * blockingFirst waits on the calling thread, the main thread in onResume, until the model
     * gives its first id list. Rows keep that id order, and getItem must return an interest for
     * each id.
     */
    private List<Interest> loadShownInterests() {
        List<Interest> interestList = new ArrayList<>();
        for (Long id : getInterestModel().observeIds().blockingFirst()) {
            Interest interest = getInterestModel().getItem(id);
            // Every other type is skipped; for example, an interest of type 1 never appears as a
            // row.
            if (interest.getType() != 15
                    && interest.getType() != 16
                    && interest.getType() != 0
                    && interest.getType() != 3
                    ) {
                continue;
            }
            interestList.add(interest);
        }
        return interestList;
    }

    /**
     * The subclass calls this once toolbar and tabList are bound; the list starts empty and
     * onResume fills it.
     */
    void setupViews() {
        toolbar.setTitle(R.string.c_homeset_title);
        setSupportActionBar(toolbar);
        // ホーム画面のアイコン
        if (getSupportActionBar() != null) {
            // アプリアイコンをホームアップボタンとして使用する
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        trackPage("2080520957", "homeset", "homeset");
        AppLogger.getInstance().sendLog("homeset");

        List<Interest> interestList = new ArrayList<>();
        MixedRecyclerAdapter adapter = new MixedRecyclerAdapter(this, interestList);
        adapter.setClickListener(new MixedRecyclerAdapter.MixedAdapterClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The id is read before removeItem, because after the removal that position holds
                // the next row.
                long id = tabList.getAdapter().getItemId(position);
                removeTab(id);
                ((MixedRecyclerAdapter) tabList.getAdapter()).removeItem(position);
            }

            @Override
            public void onSubItemClick(View view, int position) {
                // The sub-item action opens the category search as a popup.
                refreshUserData();
            }
        });
        tabList.swapAdapter(adapter, false);
        tabList.setHasFixedSize(true);
        tabList.setLayoutManager(new LinearLayoutManager(this));
        tabList.addItemDecoration(new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.home_setting_grid_space),
                getResources().getDimensionPixelSize(R.dimen.home_setting_grid_card_corner_radius)));

        // Rows can be dragged up and down and swiped only to the left; the overrides below narrow
        // both per row.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, // up and down
                ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int position = viewHolder.getAdapterPosition();
                long id = recyclerView.getAdapter().getItemId(position);
                int targetPosition = target.getAdapterPosition();
                int targetItemViewType = target.getItemViewType();
                long targetId = recyclerView.getAdapter().getItemId(targetPosition);

                // Refusing header and footer targets keeps body rows between them.
                if (RecyclerType.HEADER.getCode() == targetItemViewType) {
                    return false;
                }

                if (RecyclerType.FOOTER.getCode() == targetItemViewType) {
                    return false;
                }

                // A dragged row cannot take the place of a type 15 row.
                if (RecyclerType.BODY.getCode() == targetItemViewType) {
                    Interest interest = getInterestModel().getItem(targetId);
                    if (interest.getType() == 15) {
                        return false;
                    }
                }

                ((MixedRecyclerAdapter) recyclerView.getAdapter()).moveItem(position, targetPosition);
                // moveItem has already reordered the adapter; true tells the helper that the move
                // took place.
                return true;
            }

            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                int viewType = viewHolder.getItemViewType();
                long id = recyclerView.getAdapter().getItemId(position);

                // Returning 0 turns off dragging for header, footer and type 15 rows; other rows
                // get the up and down flags from the constructor.
                if (RecyclerType.HEADER.getCode() == viewType) {
                    return 0;
                }

                if (RecyclerType.FOOTER.getCode() == viewType) {
                    return 0;
                }

                if (RecyclerType.BODY.getCode() == viewType) {
                    Interest interest = getInterestModel().getItem(id);
                    if (interest.getType() == 15) {
                        return 0;
                    }
                }

                return super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                int viewType = viewHolder.getItemViewType();
                long id = recyclerView.getAdapter().getItemId(position);

                if (RecyclerType.HEADER.getCode() == viewType) {
                    return 0;
                }

                if (RecyclerType.FOOTER.getCode() == viewType) {
                    return 0;
                }

                // The interest is looked up for every row that is not a header or footer, before
                // the body check, so getItem must handle those ids too.
                Interest interest = getInterestModel().getItem(id);
                if (RecyclerType.BODY.getCode() == viewType
                        && (interest.isRemovable() == false)) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Same removal as a tap: the interest is marked deleted in the model, then the row
                // is dropped.
                int position = viewHolder.getAdapterPosition();
                long id = tabList.getAdapter().getItemId(position);

                removeTab(id);
                ((MixedRecyclerAdapter) tabList.getAdapter()).removeItem(position);
            }
        });
        helper.attachToRecyclerView(tabList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The order is saved each time the screen pauses, including when it closes.
        subscribeMaintenance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MixedRecyclerAdapter) tabList.getAdapter()).setItems(loadShownInterests());
        tabList.scrollToPosition(0);
        if (!tabsReported) {
            tabsReported = true;
            UserActionLogger.logScreen("edit-tab-home", "2080520957");
        }

    }

    /**
     * Changes only the model; callers drop the row from the adapter themselves.
     */
    private void removeTab(long id) {
        Interest interest = getInterestModel().getItem(id);
        getInterestModel().markItemDeleted(interest);
    }

    private void refreshUserData() {
        SearchCategoryActivity_.createBuilder(this).setPopup(true).start();
    }

    /**
     * Each weight is size - i + 10, so higher rows get larger weights; with four rows the weights
     * are 14, 13, 12 and 11. A type 15 row is left out of the saved list but still counts in size
     * and index, so with one at index 1 the others get 14, 12 and 11.
     */
    private void subscribeMaintenance() {
        List<Interest> interests = ((MixedRecyclerAdapter) tabList.getAdapter()).getBodyItems();
        List<Interest> interestList = new ArrayList<>();
        for (int i = 0; i < interests.size(); i++) {
            Interest interest = interests.get(i);
            if (interest.getType() == 15) {
                continue;
            }
            interest.setWeight(interests.size() - i + 10);
            interestList.add(interest);
        }
        getInterestModel().replaceAll(interestList);
    }

}
