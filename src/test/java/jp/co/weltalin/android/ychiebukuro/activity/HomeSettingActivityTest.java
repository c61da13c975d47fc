/*
 * Launches the app fresh, goes through the first-run tutorial picking two categories, opens the
 * home tab settings, moves a tab by a long-press drag and removes another, then checks that home's
 * pager shows the same tabs in the same order. Touch events are built by hand and the main looper
 * is advanced after each one, since Robolectric runs main-thread work only when the looper is
 * idled. tabs() reads the titles from the rows the settings list has laid out.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home tab settings: a tab dragged to another place and one removed; home shows the tabs so. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Reads only the list's current children, skipping any child without an item_text view, so the
     * result is in on-screen row order.
     */
    private static List<String> tabs(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_text);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture carries the same down time, which MotionEvent uses to tie the
        // moves and the release to the press; the event time is the current uptime.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Advancing the main looper by 16 ms, about one frame, runs what the list posted for this
        // event before the next one arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void aTabDraggedUpAndOneRemovedAreSoOnHome() {
        // the first run's tutorial: the categories picked become tabs of home
        Activity screen = AppRun.launch();
        // The tutorial may span several pages and only some of them show the category grid, so the
        // loop taps next until a screen other than TutorialActivity opens.
        while (screen instanceof TutorialActivity) {
            GridView grid = (GridView) AppRun.shown(screen.getWindow().getDecorView(), R.id.grid);
            if (grid != null) {
                grid.performItemClick(grid.getChildAt(1), 1, 1); // 音楽
                grid.performItemClick(grid.getChildAt(3), 3, 3); // ゲーム
            }
            screen.findViewById(R.id.tutorial_next).performClick();
            screen = AppRun.follow();
        }
        screen.findViewById(R.id.top_tab_setting).performClick();
        Activity settings = AppRun.follow();
        assertTrue(AppRun.describe(settings), settings instanceof HomeSettingActivity);
        RecyclerView list = settings.findViewById(R.id.tab_list);
        // The two picked categories sit after おすすめ and before the two tabs every home has, in grid
        // order.
        assertEquals(Arrays.asList("おすすめ", "音楽", "ゲーム", "回答急募！", "新着Q&A"), tabs(list));

        // a long press on ゲーム, then a drag up over 音楽
        View row = list.getChildAt(3);
        // getTop is relative to the list, which is the coordinate space of events dispatched to
        // the list, so x and y are the row's centre.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding still for one second turns the press into a long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves of 10 px take the finger 100 px up in small steps, and the release at y - 100
        // ends where the last move ended.
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y - step * 10);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y - 100);
        AppRun.settle();
        assertEquals(Arrays.asList("おすすめ", "ゲーム", "音楽", "回答急募！", "新着Q&A"), tabs(list));

        // 音楽's remove button
        list.getChildAt(3).findViewById(R.id.item_arrow_icon).performClick();
        // After the swap the child at index 3 holds 音楽, so its arrow icon removes 音楽; settle lets
        // the list redraw before tabs() reads it.
        AppRun.settle();
        assertEquals(Arrays.asList("おすすめ", "ゲーム", "回答急募！", "新着Q&A"), tabs(list));

        settings.onBackPressed();
        Activity home = AppRun.follow();
        // Back is pressed on any screen in between until home itself is reached.
        while (!(home instanceof TopActivity)) {
            home.onBackPressed(); // the sign-in promotion that the second visit of home shows
            home = AppRun.follow();
        }
        ViewPager pager = ((TopActivity) home).viewPager;
        List<String> shown = new ArrayList<>();
        // Home's pager titles must equal the settings list as left after the move and the removal.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            shown.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("おすすめ", "ゲーム", "回答急募！", "新着Q&A"), shown);
    }
}
