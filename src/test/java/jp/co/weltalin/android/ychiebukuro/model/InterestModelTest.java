/*
 * Exercises the home-tab model and the tab last-update model through the ModelProvider the screens
 * use. Tab order is read with labels, which follows the ids from observeIds and looks up each
 * item's label. The first test adds, deletes, revives and reorders tabs and fills the list up to
 * twenty. The second seeds favourite categories in the old preferences format and checks that they
 * become tabs once, with the old key removed.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.Interest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tabs (INTEREST) and their last-update marks (INTEREST_LAST_UPDATE), through the models the screens use. */
@RunWith(RobolectricTestRunner.class)
public class InterestModelTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    private static ModelProvider model() {
        return ChiebukuroApplication.getInstance().getModel();
    }

    /**
     * The order is that of observeIds' first emission, so index 0 is always the default tab.
     */
    private static List<String> labels(InterestModel interests) {
        List<String> labels = new ArrayList<>();
        for (Long id : interests.observeIds().blockingFirst()) {
            labels.add(interests.getItem(id).getLabel());
        }
        return labels;
    }

    @Test
    public void tabsAreAddedFoundDeletedRevivedReorderedAndLimitedToTwenty() {
        InterestModel interests = model().getInterestModel();
        // a search added to home (a keyword, no category) comes first after the default tab
        assertFalse(interests.containsItem("逆順", 0L, 0));
        assertTrue(interests.addItemAndReload("逆順", "逆順", 0L));
        assertTrue(interests.containsItem("逆順", 0L, 0));
        // Index 1 is the first tab after the default one, where a newly added search goes.
        Interest added = interests.getItem(interests.observeIds().blockingFirst().get(1));
        assertEquals("逆順", added.getLabel());
        // Only the one user-added tab counts; the default tab does not.
        assertEquals(1, interests.countUserItems());

        interests.markItemDeleted(added);
        assertFalse(interests.containsItem("逆順", 0L, 0));
        assertFalse(interests.observeIds().blockingFirst().contains(added.getId()));
        assertTrue(interests.addItemAndReload("逆順", "逆順", 0L));
        // Adding the same search again brings back the deleted row under its old id instead of
        // creating a new one.
        assertEquals(added.getId(), (long) interests.observeIds().blockingFirst().get(1));

        // the tab settings screen saves its order as weights: the first tab weighs most
        assertTrue(interests.addItemAndReload("Java", null, 2079020101L));
        List<String> order = labels(interests);
        List<Interest> reversed = new ArrayList<>();
        // Gives each tab except the default a weight of its index plus 10. With the default tab,
        // "逆順" and "Java", that is 11 for "逆順" and 12 for "Java", and since heavier tabs come
        // first the order is reversed.
        for (int i = order.size() - 1; i > 0; i--) {
            Interest tab = interests.getItem(interests.observeIds().blockingFirst().get(i));
            tab.setWeight(i + 10);
            reversed.add(tab);
        }
        assertTrue(interests.replaceAll(reversed));
        List<String> expected = new ArrayList<>(order.subList(1, order.size()));
        java.util.Collections.reverse(expected);
        // The default tab is left out of replaceAll and stays first. Only the tabs after it are
        // compared.
        assertEquals(expected, labels(interests).subList(1, order.size()));

        // Keeps adding keyword tabs until isFull() reports the limit.
        for (int i = 0; !interests.isFull(); i++) {
            assertTrue(interests.addItemAndReload("k" + i, "k" + i, 0L));
        }
        assertEquals(20, interests.countActiveItems());
    }

    @Test
    public void favouriteCategoriesOfTheOldSettingsBecomeTabsOnce() {
        StringBuilder saved = new StringBuilder();
        for (String did : new String[]{"2079020101", "999", "2079000102"}) {
            // Rebuilds the old format: each category id Base64-encoded, joined with "|".
            saved.append(saved.length() == 0 ? "" : "|").append(Base64.encodeToString(did.getBytes(), Base64.DEFAULT));
        }
        AppRun.app().getSharedPreferences("ychiebukuro", Context.MODE_PRIVATE).edit()
                .putString("favorite_category", saved.toString()).commit();
        InterestModel interests = model().getInterestModel();
        boolean[] done = {false};

        // The move runs asynchronously and reports through the callback, so the test waits on the
        // flag.
        interests.addCategoryItems(() -> done[0] = true);
        assertTrue(AppRun.await(() -> done[0]));

        assertTrue(interests.containsItem(null, 2079020101L, 0));
        assertTrue(interests.containsItem(null, 2079000102L, 0));
        // An id that matches no known category is skipped and does not become a tab.
        assertFalse(interests.containsItem(null, 999L, 0));
        assertTrue(labels(interests).containsAll(List.of("Java", "住宅")));
        // The old key is removed, so the move cannot run twice.
        assertNull(AppRun.app().getSharedPreferences("ychiebukuro", Context.MODE_PRIVATE).getString("favorite_category", null));
    }

    @Test
    public void aTabsLastUpdateIsStoredAndOverwritten() {
        InterestLastUpdateModel marks = model().getInterestLastUpdateModel();
        // A tab with no stored mark gives null.
        assertNull(marks.getQuestionLastUpdate(5L));
        assertTrue(marks.saveQuestionLastUpdate(5L, "2024-05-01 10:00:00"));
        assertTrue(marks.saveQuestionLastUpdate(5L, "2024-05-02 08:30:00"));
        // Saving again for the same tab replaces the earlier value rather than adding one.
        assertEquals("2024-05-02 08:30:00", marks.getQuestionLastUpdate(5L));
        assertNull(marks.getQuestionLastUpdate(6L));
    }
}
