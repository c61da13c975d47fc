/*
 * Runs the first-run tutorial from a cold launch: one step forward, two categories picked from the
 * grid, then on to home. It checks that the picked categories became home tabs in the order they
 * were picked, and that selecting one loads its questions with a category search.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first run's tutorial: the categories picked become tabs of home, which list their questions. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void theCategoriesPickedOnFirstRunBecomeHomeTabs() throws IOException {
        Activity tutorial = AppRun.launch();
        assertTrue(AppRun.describe(tutorial), tutorial instanceof TutorialActivity);
        // The first next leads to the category grid. AppRun.follow() lets the screen change settle
        // before the grid is looked up.
        tutorial.findViewById(R.id.tutorial_next).performClick();
        AppRun.follow();

        GridView grid = (GridView) AppRun.shown(tutorial.getWindow().getDecorView(), R.id.grid);
        // Picks grid positions 1 and 3, passing each position as the item id as well.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        tutorial.findViewById(R.id.tutorial_next).performClick();
        Activity home = AppRun.follow();

        assertTrue(AppRun.describe(home), home instanceof TopActivity);
        TabLayout tabs = home.findViewById(R.id.top_tab_layout);
        // Tab 0 is home's fixed tab, so the picked categories take tabs 1 and 2 in the order they
        // were picked.
        assertEquals("音楽", tabs.getTabAt(1).getTag());
        assertEquals("ゲーム", tabs.getTabAt(2).getTag());
        tabs.getTabAt(1).select();
        AppRun.follow();
        List<String> shown = AppRun.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("ピアノの練習で、左手と右手を合わせるのが難しいです。上達のコツを教えてください。"));
        // Selecting the tab sent a category search carrying that category's id.
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search").stream()
                .anyMatch(hit -> hit.query().contains("categoryId=2078297536")));
    }
}
