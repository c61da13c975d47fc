/*
 * Browses the category tree from home's drawer down to a leaf category's questions, and finds a
 * category by a word from the post form's picker. The open helper taps a category in whichever
 * list is currently on top and returns the names at the next level. The categories helper reads
 * names from a list's adapter. The tests check titles, the names at each level, and the category
 * id in the search request.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.CategoryBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Categories: the tree browsed level by level to a category's questions; a category found by a word for the post form. */
@RunWith(RobolectricTestRunner.class)
public class SearchCategoryActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // One server for the class. Its hits are read to check the search request for the chosen
        // category.
        AppRun.server();
    }

    @Before
    public void newProcess() {
        AppRun.newProcess();
    }

    /** The names of the categories a list shows (its header left out). */
    private static List<String> categories(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header rows are not CategoryBean items, so only category rows are collected and
            // headers are skipped.
            if (adapter.getItem(i) instanceof CategoryBean) {
                names.add(((CategoryBean) adapter.getItem(i)).getCategory());
            }
        }
        return names;
    }

    /** Taps the row of a category in the list that the screen shows on top. */
    private static List<String> open(Activity screen, String category) {
        ViewGroup deeper = screen.findViewById(R.id.category_detail_fragment);
        // Once a level has been opened, the detail container has children and holds the current
        // list. Before that, the top-level list container does.
        ListView list = (ListView) AppRun.shown(deeper.getChildCount() > 0 ? deeper
                : screen.findViewById(R.id.category_list_container), R.id.category_child_list);
        // The index among category rows plus the header count gives the adapter position. For
        // example, a category at index 1 behind one header is at position 2.
        int position = categories(list).indexOf(category) + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AppRun.follow();
        list = (ListView) AppRun.shown(deeper, R.id.category_child_list);
        // Returns the names at the next level, or null when no child list is shown, as when a leaf
        // opens its results.
        return list == null ? null : categories(list);
    }

    @Test
    public void theTreeLeadsLevelByLevelToACategorysQuestions() throws IOException {
        Activity home = AppRun.home();
        // The home menu item opens the drawer where the category entry is.
        shadowOf(home).clickMenuItem(android.R.id.home);
        home.findViewById(R.id.category_item).performClick();
        Activity screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof SearchCategoryActivity);

        assertEquals(List.of("プログラミング", "スマートフォン"), open(screen, "コンピュータテクノロジー"));
        // Opening a category puts its name in the action bar title.
        assertEquals("コンピュータテクノロジー", ((SearchCategoryActivity) screen).getSupportActionBar().getTitle());
        assertEquals(List.of("Java", "Python"), open(screen, "プログラミング"));
        // Java is a leaf, so opening it leads to search results instead of another level.
        open(screen, "Java");

        Activity results = AppRun.top();
        assertTrue(AppRun.describe(results), results instanceof SearchResultActivity);
        assertEquals("Java", ((SearchResultActivity) results).getSupportActionBar().getTitle());
        List<String> shown = AppRun.texts(results.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        // The results come from a search request filtered by the category's id.
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search").stream()
                .anyMatch(hit -> hit.query().contains("categoryId=2079020101")));
    }

    @Test
    public void aWordTypedInThePostFormsPickerFindsTheCategoryThatTheFormGets() throws IOException {
        // The post form is reached from a signed-in home, as in QuestionPostActivityTest.
        AppRun.signedInHome(null).findViewById(R.id.top_post_button).performClick();
        Activity form = AppRun.follow();
        form.findViewById(R.id.post_category).performClick();
        EditText word = AppRun.follow().findViewById(R.id.select_category_search);
        word.setText("プログラ");
        // Searching from the picker opens a separate screen of categories matching the word.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof SearchCategoryFromKeywordActivity);
        ListView found = screen.findViewById(R.id.category_keyword_result_list);
        // The partial word "プログラ" matches exactly one category.
        assertEquals(List.of("プログラミング"), categories(found));

        found.performItemClick(null, 0, found.getItemIdAtPosition(0));
        // Picking a found category returns to the same form instance and sets its category field.
        assertTrue(AppRun.follow() == form);
        assertEquals("プログラミング", ((TextView) form.findViewById(R.id.post_category)).getText().toString());
    }
}
