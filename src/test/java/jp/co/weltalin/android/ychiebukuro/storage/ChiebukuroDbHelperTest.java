/*
 * Writes a first-version chiebukuro.db by hand from the app's own creation scripts in assets, with
 * one home-tab row, then opens it through the app's models so that ChiebukuroDbHelper upgrades it.
 * The old row must still be found. Every table the later versions add must take rows and give them
 * back. The search history is read through an observable, so that part is awaited. At the end the
 * helper must report database version 4.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.SearchHistoryBean;
import jp.co.weltalin.android.ychiebukuro.model.ModelProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A database of the first version (home tabs and search history only) is brought up to date. */
@RunWith(RobolectricTestRunner.class)
public class ChiebukuroDbHelperTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    /**
     * Reads a script from assets under sql/create/ as UTF-8 text; try-with-resources closes the
     * stream even when reading fails.
     */
    private static String script(String name) throws IOException {
        try (InputStream in = AppRun.app().getAssets().open("sql/create/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anUpgradedDatabaseKeepsItsRowsAndHoldsTheNewTables() throws IOException {
        // Writes the file directly at the path the app uses for chiebukuro.db, without going
        // through the helper.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppRun.app().getDatabasePath("chiebukuro.db"), null);
        old.execSQL(script("interest.sql"));
        old.execSQL(script("search_history.sql"));
        // One home-tab row with did 2079020101, which containsItem must still find after the
        // upgrade.
        old.execSQL("INSERT INTO INTEREST (label, query, did, removable, type, weight, added_by_installed_package, del_flag, update_date)"
                + " VALUES ('Java', '', 2079020101, 1, 0, 10, 0, 0, 1)");
        // setVersion(1) marks the file as the first version, and closing it lets the helper open
        // the file itself.
        old.setVersion(1);
        old.close();

        ModelProvider model = ChiebukuroApplication.getInstance().getModel();
        assertTrue(model.getInterestModel().containsItem(null, 2079020101L, 0));
        assertTrue(model.getInterestLastUpdateModel().saveQuestionLastUpdate(1L, "2024-05-01 10:00:00"));
        assertTrue(model.getDraftAnswerRepository().saveDraft(100L, "回答の下書き"));
        assertTrue(model.getDraftReplyRepository().saveDraft(100L, 200L, "返信の下書き"));
        List<SearchHistoryBean> homeSearches = new ArrayList<>();
        // History arrives through an observable, so the list is filled by the subscription and
        // awaited instead of being read right after addHistory.
        model.getHomeSearchHistoryModel().observeHistory().subscribe(homeSearches::addAll);
        model.getHomeSearchHistoryModel().addHistory("ギター", 0L);
        assertTrue(AppRun.await(() -> !homeSearches.isEmpty()));
        assertEquals("ギター", homeSearches.get(0).getQuery());
        assertEquals("2024-05-01 10:00:00", model.getInterestLastUpdateModel().getQuestionLastUpdate(1L));
        assertEquals("回答の下書き", model.getDraftAnswerRepository().findDraft(100L).getContent());
        assertEquals("返信の下書き", model.getDraftReplyRepository().findDraftByAnswerId(200L).getContent());
        // The upgraded file reports version 4, three steps past the version written above.
        assertEquals(4, ChiebukuroDbHelper.getInstance().getReadableDatabase().getVersion());
    }
}
