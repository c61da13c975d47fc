/*
 * Covers searching from home: suggestions while typing, results and their sort, adding a keyword
 * as a home tab, and the search history. Each test gets to home through whatever screens a fresh
 * launch shows, opens the search box, and searches with the keyboard's search action. The server's
 * hits show which requests the screens made. The history test relies on the history surviving from
 * one launch to the next within a test.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search from home: suggestions, results with their sort, the keyword as a home tab, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // One server for the class. Its recorded hits are read to check the suggest and search
        // requests.
        AppRun.server();
    }

    @Before
    public void newProcess() {
        // A new process per test brings back the first-run tutorial and clears state, so
        // searchFromHome loops until home is reached.
        AppRun.newProcess();
    }

    /** Home (through the first-run tutorial, or past the sign-in promotion), then its search box. */
    private static Activity searchFromHome() {
        Activity screen = AppRun.launch();
        // Steps until home appears: the tutorial is advanced with its next button, and any other
        // screen is left with back. Each step settles with AppRun.follow().
        while (!(screen instanceof TopActivity)) {
            if (screen instanceof TutorialActivity) {
                screen.findViewById(R.id.tutorial_next).performClick();
            } else {
                screen.onBackPressed();
            }
            screen = AppRun.follow();
        }
        screen.findViewById(R.id.top_search_box).performClick();
        Activity search = AppRun.follow();
        assertTrue(AppRun.describe(search), search instanceof SearchActivity);
        return search;
    }

    /**
     * Types a keyword and searches with the keyboard action, returning the screen then on top.
     * That screen is still the search screen when no search starts.
     */
    private static Activity search(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(keyword);
        // Settling after typing lets suggestions load before the search action, as they would
        // while a user types.
        AppRun.follow();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppRun.follow();
    }

    @Test
    public void aKeywordIsSuggestedSearchedSortedAndAddedToHome() throws Exception {
        Activity search = searchFromHome();
        // an empty keyword searches nothing
        assertSame(search, search(search, ""));

        ((EditText) search.findViewById(R.id.search_input)).setText("Java");
        AppRun.follow();
        List<String> suggested = AppRun.texts(search.findViewById(R.id.search_suggestion_list));
        assertTrue(suggested.toString(), suggested.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        assertTrue(suggested.toString(), suggested.contains("Java")); // the category
        // The suggestion list must come from a suggest request carrying exactly the typed keyword.
        assertTrue(AppRun.server().hits("/chiebukuro/suggest").stream().anyMatch(hit -> hit.query().equals("query=Java")));

        Activity results = search(search, "Java");
        assertTrue(AppRun.describe(results), results instanceof SearchResultActivity);
        List<String> shown = AppRun.texts(results.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        assertTrue(shown.toString(), shown.contains("Javaのインターフェースと抽象クラスの使い分けがわかりません。"));

        // the sort: newest first
        Spinner sort = (Spinner) AppRun.shown(results.getWindow().getDecorView(), R.id.sort_spinner);
        // Position 2 of the sort spinner is newest first. It must send sort=created together with
        // the keyword and status=available.
        sort.setSelection(2);
        AppRun.follow();
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search").stream()
                .anyMatch(hit -> hit.query().contains("query=Java") && hit.query().contains("sort=created")
                        && hit.query().contains("status=available")));
        assertTrue(AppRun.texts(results.getWindow().getDecorView()).contains("Javaでリストを逆順に並べ替える方法を教えてください。"));

        // the keyword becomes a tab of home, which lists its open questions
        results.findViewById(R.id.search_result_add_home).performClick();
        // Finishing the results lets the screen beneath come back. This second visit of home may
        // first show the sign-in promotion, which the loop dismisses.
        results.finish();
        Activity home = AppRun.follow();
        while (!(home instanceof TopActivity)) {
            home.onBackPressed(); // the sign-in promotion that the second visit of home shows
            home = AppRun.follow();
        }
        ViewPager pager = ((TopActivity) home).viewPager;
        int tab = 0;
        // Scans the tabs for one titled Java. Ending below the count proves it was found, and the
        // index is then used to switch to it.
        while (tab < pager.getAdapter().getCount() && !"Java".equals(pager.getAdapter().getPageTitle(tab))) {
            tab++;
        }
        assertTrue(tab < pager.getAdapter().getCount());
        pager.setCurrentItem(tab);
        AppRun.follow();
        shown = AppRun.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        // The tab lists open questions only, so the other result from the search must not appear
        // there.
        assertFalse(shown.toString(), shown.contains("Javaのインターフェースと抽象クラスの使い分けがわかりません。"));
    }

    @Test
    public void aSearchWithoutResultsShowsTheEmptyViewAndOffersNoHomeTab() {
        Activity results = search(searchFromHome(), "量子力学");

        List<String> shown = AppRun.texts(results.getWindow().getDecorView());
        // The empty text must be shown when nothing matches.
        assertTrue(shown.toString(), shown.contains(results.getString(R.string.list_empty_text)));
        // With no results, the button to add the keyword to home is not shown.
        assertFalse(results.findViewById(R.id.search_result_add_home).isShown());
    }

    @Test
    public void theHistoryKeepsASearchAndIsCleared() {
        // Finishing the results before the next launch leaves only the history to carry the
        // keyword over.
        search(searchFromHome(), "Python").finish();

        Activity search = searchFromHome();
        ListView history = search.findViewById(R.id.search_history_list);
        assertTrue(AppRun.texts(history).toString(), AppRun.texts(history).contains("Python"));
        // a row searches again
        history.performItemClick(history.getChildAt(0), 0, 0);
        Activity results = AppRun.follow();
        assertTrue(AppRun.describe(results), results instanceof SearchResultActivity);
        // The action bar title of the results is the keyword searched again.
        assertEquals("Python", ((SearchResultActivity) results).getSupportActionBar().getTitle());
        results.finish();

        search = searchFromHome();
        history = search.findViewById(R.id.search_history_list);
        search.findViewById(R.id.btnDeleteAll).performClick();
        // Deleting all asks for confirmation in a dialog, whose positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.follow();
        // The same list view, taken before clearing, must no longer show the keyword.
        assertFalse(AppRun.texts(history).toString(), AppRun.texts(history).contains("Python"));
    }
}
