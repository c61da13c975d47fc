/*
 * Writes search-history rows through the two history models the screens use and reads them back
 * from their observed streams. The streams update AtomicReferences on their own, so every check
 * waits with AppRun.await. nextMillisecond keeps every add on a later timestamp, so newest-first
 * order is well defined. The category tree is loaded before a search with a category is recorded,
 * so its name can be shown. The two histories are separate: clearing one leaves the other.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search histories (SEARCH_HISTORY and HOME_SEARCH_HISTORY), written and read back through the models. */
@RunWith(RobolectricTestRunner.class)
public class HistoryModelTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /** Waits until the clock has moved on, so that the next row gets a later update date. */
    static void nextMillisecond() {
        // Busy-waits until currentTimeMillis changes; onSpinWait only hints to the processor that
        // this is a spin loop.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.onSpinWait();
        }
    }

    /**
     * Formats each row as query/category name. A search with no category ends in "/", and one with
     * no keyword starts with it, as in "/Java".
     */
    private static List<String> shown(AtomicReference<List<SearchHistoryBean>> history) {
        List<String> rows = new ArrayList<>();
        for (SearchHistoryBean row : history.get()) {
            rows.add(row.getQuery() + "/" + row.getCategoryName());
        }
        return rows;
    }

    @Test
    public void searchesAreKeptNewestFirstTenAtMostAndDeleted() {
        ModelProvider model = ChiebukuroApplication.getInstance().getModel();
        HistoryModel searches = model.getSearchHistoryModel();
        HistoryModel homeSearches = model.getHomeSearchHistoryModel();
        AtomicReference<List<SearchHistoryBean>> history = new AtomicReference<>(new ArrayList<>());
        AtomicReference<List<SearchHistoryBean>> homeHistory = new AtomicReference<>(new ArrayList<>());
        searches.observeHistory().subscribe(history::set);
        // the search screen has the category tree by the time it records a search
        AtomicReference<Object> categories = new AtomicReference<>();
        model.getCategoryModel().loadAllCategories().subscribe(categories::set);
        assertTrue(AppRun.await(() -> categories.get() != null));
        homeSearches.observeHistory().subscribe(homeHistory::set);

        searches.addHistory("逆順", 0L);
        nextMillisecond();
        // An empty keyword with category id 2079020101 shows as "/Java", the name taken from the
        // loaded category tree.
        searches.addHistory("", 2079020101L);
        nextMillisecond();
        homeSearches.addHistory("ギター", 0L);
        assertTrue(AppRun.await(() -> history.get().size() == 2 && homeHistory.get().size() == 1));
        // Newest first: the category search, added last, comes before the keyword search.
        assertEquals(List.of("/Java", "逆順/"), shown(history));
        assertEquals("ギター", homeHistory.get().get(0).getQuery());

        // searching again moves the row up rather than adding one
        nextMillisecond();
        searches.addHistory("逆順", 0L);
        // Searching "逆順" again moves its row to the top, and the list keeps two rows.
        assertTrue(AppRun.await(() -> shown(history).equals(List.of("逆順/", "/Java"))));

        // Ten more searches make twelve distinct searches, of which ten are shown: q9 down to q0.
        for (int i = 0; i < 10; i++) {
            nextMillisecond();
            searches.addHistory("q" + i, 0L);
        }
        assertTrue(AppRun.await(() -> shown(history).get(0).equals("q9/")));
        assertEquals(10, history.get().size());
        assertEquals("q0/", shown(history).get(9));

        searches.delete(history.get().get(0));
        assertTrue(AppRun.await(() -> shown(history).get(0).equals("q8/")));
        // After q9 is deleted, "逆順" shows again in tenth place. The older rows were kept and only
        // ten are shown, so deleting one brings the next older search back into view.
        assertEquals("逆順/", shown(history).get(9));

        searches.clearAll();
        assertTrue(AppRun.await(() -> history.get().isEmpty()));
        // Clearing the search history leaves the home search history's one row.
        assertEquals(1, homeHistory.get().size());
    }
}
