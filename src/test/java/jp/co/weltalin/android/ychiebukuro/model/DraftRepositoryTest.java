/*
 * Exercises the answer-draft and reply-draft repositories directly. Drafts are keyed by question
 * id or answer id, and saving again under the same key replaces the content. After more than ten
 * keys only the ten newest by update time remain. Between saves the tests call nextMillisecond, so
 * each row gets a later time and which draft is oldest is never a tie.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import static jp.co.weltalin.android.ychiebukuro.model.HistoryModelTest.nextMillisecond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.DraftAnswer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answer drafts (DRAFT_ANSWER) and reply drafts (DRAFT_REPLY): one per question or answer, the ten newest kept. */
@RunWith(RobolectricTestRunner.class)
public class DraftRepositoryTest {
    @BeforeClass
    public static void standIn() throws IOException {
        AppRun.server();
    }

    @Test
    public void answerDraftsAreOnePerQuestionAndTheTenNewestAreKept() {
        DraftAnswerRepository drafts = ChiebukuroApplication.getInstance().getModel().getDraftAnswerRepository();
        assertTrue(drafts.saveDraft(100L, "書きかけ"));
        // Without a clock tick the rewrite could share its time with the first save.
        nextMillisecond();
        assertTrue(drafts.saveDraft(100L, "書き直した"));
        assertEquals("書き直した", drafts.findDraft(100L).getContent());
        // Still one draft: saving again under question 100 replaced it rather than adding a row.
        assertEquals(1, drafts.loadDrafts().size());

        // Ten more questions make eleven drafts, so the oldest, question 100, is the one dropped.
        for (long qid = 101; qid <= 110; qid++) {
            nextMillisecond();
            assertTrue(drafts.saveDraft(qid, "下書き" + qid));
        }
        List<DraftAnswer> kept = drafts.observeDrafts().blockingFirst();
        assertEquals(10, kept.size());
        // The observed list puts the newest first, here question 110.
        assertEquals(110L, kept.get(0).getQid());
        assertNull(drafts.findDraft(100L));

        assertTrue(drafts.deleteDraft(110L));
        // A second delete of the same question finds nothing and returns false.
        assertFalse(drafts.deleteDraft(110L));
        assertEquals(9, drafts.observeDrafts().blockingFirst().size());
        assertTrue(drafts.deleteAllDrafts());
        assertTrue(drafts.loadDrafts().isEmpty());
    }

    @Test
    public void replyDraftsAreOnePerAnswerAndTheTenNewestAreKept() {
        DraftReplyRepository drafts = ChiebukuroApplication.getInstance().getModel().getDraftReplyRepository();
        assertTrue(drafts.saveDraft(1L, 200L, "返信の下書き"));
        nextMillisecond();
        assertTrue(drafts.saveDraft(1L, 200L, "返信を直した"));
        assertEquals("返信を直した", drafts.findDraftByAnswerId(200L).getContent());
        // A reply draft also keeps the question id it was saved with.
        assertEquals(1L, drafts.findDraftByAnswerId(200L).getQid());

        // Ten more answers, all under question 2, push out answer 200. The limit counts reply
        // drafts across questions.
        for (long aid = 201; aid <= 210; aid++) {
            nextMillisecond();
            assertTrue(drafts.saveDraft(2L, aid, "返信" + aid));
        }
        assertNull(drafts.findDraftByAnswerId(200L));
        // Answer 201 is now the oldest of the ten kept, and its content is untouched.
        assertEquals("返信201", drafts.findDraftByAnswerId(201L).getContent());

        assertTrue(drafts.deleteDraft(201L));
        assertNull(drafts.findDraftByAnswerId(201L));
    }
}
