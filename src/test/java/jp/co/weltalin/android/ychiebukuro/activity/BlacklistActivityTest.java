package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Blocked users, from the settings screen: the list, unblocking one, clearing the rest to an empty list. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    private static Activity openBlockedUsers(String yid) throws IOException {
        AppRun.signedInHome(yid).findViewById(R.id.setting_item).performClick();
        AppRun.follow().findViewById(R.id.setting_blacklist).performClick();
        return AppRun.follow();
    }

    private static String shown(Activity screen) {
        return AppRun.texts(screen.getWindow().getDecorView()).toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.follow();
    }

    @Test
    public void oneBlockedUserIsUnblockedThenTheRestAreCleared() throws IOException {
        Activity list = openBlockedUsers("yuki_yid");

        assertTrue(AppRun.describe(list), list instanceof BlacklistActivity);
        assertTrue(shown(list), shown(list).contains("たろう") && shown(list).contains("ケン"));

        ListView rows = list.findViewById(R.id.blacklist_list);
        // The long-click listener is called directly for row 0, the first user shown, whom the
        // recorded request below names.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        confirm();
        List<StandInServer.Hit> removed = AppRun.server().hits("/chiebukuro/user/delete_blacklist");
        assertEquals("blackid=taro_asks", removed.get(0).text());
        assertFalse(shown(list), shown(list).contains("たろう"));
        assertTrue(shown(list), shown(list).contains("ケン"));

        shadowOf(list).clickMenuItem(R.id.blacklistClearAll);
        confirm();
        removed = AppRun.server().hits("/chiebukuro/user/delete_blacklist");
        // Clearing sends a delete for the one user left, which is the second delete request
        // overall.
        assertEquals("blackid=ken_answers", removed.get(1).text());
        // the empty list, without its clear-all item
        assertTrue(shown(list), shown(list).contains("You have not blocked anyone."));
        assertFalse(shown(list), shown(list).contains("Remove all"));
    }

}
