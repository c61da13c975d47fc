package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

/** Categories: the tree browsed level by level to a category's questions; categories found by a word. */
@RunWith(RobolectricTestRunner.class)
public class SearchCategoryActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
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
            if (adapter.getItem(i) instanceof CategoryBean) {
                names.add(((CategoryBean) adapter.getItem(i)).getCategory());
            }
        }
        return names;
    }

    /** Taps the row of a category in the list that the screen shows on top. */
    private static List<String> open(Activity screen, String category) {
        ViewGroup deeper = screen.findViewById(R.id.category_detail_fragment);
        ListView list = (ListView) AppRun.shown(deeper.getChildCount() > 0 ? deeper
                : screen.findViewById(R.id.category_list_container), R.id.category_child_list);
        int position = categories(list).indexOf(category) + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AppRun.follow();
        list = (ListView) AppRun.shown(deeper, R.id.category_child_list);
        return list == null ? null : categories(list);
    }

    @Test
    public void theTreeLeadsLevelByLevelToACategorysQuestions() throws IOException {
        Activity home = AppRun.home();
        shadowOf(home).clickMenuItem(android.R.id.home);
        home.findViewById(R.id.category_item).performClick();
        Activity screen = AppRun.follow();
        assertTrue(AppRun.describe(screen), screen instanceof SearchCategoryActivity);

        assertEquals(List.of("プログラミング", "スマートフォン"), open(screen, "コンピュータテクノロジー"));
        assertEquals("コンピュータテクノロジー", ((SearchCategoryActivity) screen).getSupportActionBar().getTitle());
        assertEquals(List.of("Java", "Python"), open(screen, "プログラミング"));
        open(screen, "Java");

        Activity results = AppRun.top();
        assertTrue(AppRun.describe(results), results instanceof SearchResultActivity);
        assertEquals("Java", ((SearchResultActivity) results).getSupportActionBar().getTitle());
        List<String> shown = AppRun.texts(results.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Javaでリストを逆順に並べ替える方法を教えてください。"));
        assertTrue(AppRun.server().hits("/chiebukuro/bridge/search").stream()
                .anyMatch(hit -> hit.query().contains("categoryId=2079020101")));
    }

    @Test
    public void aWordFindsTheCategoriesNamedWithIt() {
        Activity screen = AppRun.open(SearchCategoryFromKeywordActivity_.createBuilder(AppRun.app()).get());
        EditText input = screen.findViewById(R.id.category_keyword_input);
        ListView found = screen.findViewById(R.id.category_keyword_result_list);

        input.setText("プログラ");
        AppRun.follow();
        assertEquals(List.of("プログラミング"), categories(found));

        input.setText("ウクレレ");
        AppRun.follow();
        assertEquals(List.of(), categories(found));
    }

    @Test
    public void movingSomeoneElsesQuestionShowsTheApiErrorsMessage() throws IOException {
        AppRun.signedInHome(null);
        // the category screen for a question of another user (taro_asks)
        Activity screen = AppRun.open(SearchCategoryFromKeywordActivity_.createBuilder(AppRun.app())
                .setQuestionId(13200000001L).setCategorySearch("プログラ").get());
        ListView found = screen.findViewById(R.id.category_keyword_result_list);
        found.performItemClick(null, 0, found.getItemIdAtPosition(0));
        AppRun.follow();

        assertEquals("question/move_category", lastCall());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("質問した本人だけができる操作です。", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    private static String lastCall() throws IOException {
        List<standin.StandInServer.Hit> calls = AppRun.server().hits("/chiebukuro/");
        return calls.get(calls.size() - 1).path().substring("/chiebukuro/".length());
    }
}
