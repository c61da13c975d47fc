/*
 * Opens the notice list from home's drawer and checks that tapping a notice opens the screen it
 * refers to and marks it read, then that the menu's read-all empties the list. open() picks a
 * notice by its type, and lastRead() returns the body of the newest read request.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.Notice;
import standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notices from the drawer: each opens the screen it is about and is read; then all are read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    private static String shown(Activity screen) {
        return AppRun.texts(screen.getWindow().getDecorView()).toString();
    }

    /**
     * Clicks the first item whose Notice type equals the given one, passing the position and id
     * with no row view, then follows to the opened screen.
     */
    private static Activity open(Activity notices, String type) {
        ListView list = notices.findViewById(R.id.notice_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Notice) list.getItemAtPosition(i)).getType().equals(type)) {
                list.performItemClick(null, i, i);
                return AppRun.follow();
            }
        }
        // With no notice of that type the failure lists what the notice screen shows.
        throw new AssertionError("no " + type + " notice in " + shown(notices));
    }

    private static String lastRead() throws IOException {
        List<StandInServer.Hit> read = AppRun.server().hits("/chiebukuro/notice/read");
        // With no read request yet this throws an IndexOutOfBoundsException.
        return read.get(read.size() - 1).text();
    }

    @Test
    public void aNoticeOpensWhatItIsAboutAndIsReadThenAllAreRead() throws IOException {
        AppRun.signedInHome(null).findViewById(R.id.information_item).performClick();
        Activity notices = AppRun.follow();
        assertTrue(AppRun.describe(notices), notices instanceof NoticeActivity);
        assertTrue(shown(notices), shown(notices).contains("返信がつきました。"));

        Activity answer = open(notices, "reply");
        assertTrue(AppRun.describe(answer), answer instanceof AnswerDetailActivity);
        assertTrue(shown(answer), shown(answer).contains("設定の電池の項目で、どのアプリが電池を使っているか確認してみてください。位置情報を常に使うアプリが原因のことが多いです。"));
        // The read request names the answer's aid and the notice type reply.
        assertTrue(lastRead(), lastRead().contains("aid=1400000004") && lastRead().contains("notice_type=reply"));
        answer.finish();
        AppRun.follow();
        // Back on the list, the read notice's text no longer shows.
        assertFalse(shown(notices), shown(notices).contains("返信がつきました。"));

        Activity question = open(notices, "new_ans");
        assertTrue(AppRun.describe(question), question instanceof QuestionDetailActivity);
        assertTrue(lastRead(), lastRead().contains("notice_type=new_ans"));
        question.finish();
        AppRun.follow();

        // Menu item id 1 sends all_read exactly once, after which the list shows its empty
        // message.
        shadowOf(notices).clickMenuItem(1);
        AppRun.follow();
        assertTrue(AppRun.server().hits("/chiebukuro/notice/all_read").size() == 1);
        assertTrue(shown(notices), shown(notices).contains("You have no notices."));
    }
}
