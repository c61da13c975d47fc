/*
 * Feeds ApproachManager deep-link intents whose mdl query parameter holds URL-encoded JSON, and
 * checks whether it accepts each link and what it writes to the default SharedPreferences.
 */
package jp.co.weltalin.approach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApproachManagerTest {

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deferredLinkKeepsItsIdsAndTheFirstOneStays() {
        Application app = RuntimeEnvironment.getApplication();
        ApproachManager approach = ApproachManager.getInstance(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // With is_deferred given as the string "1", the link is accepted and its dlid is saved
        // under ap_dlidi.
        assertTrue(approach.setApproach(link("ychiebukuro://top?mdl=" + Uri.encode("{\"dlid\":\"dl-1\",\"is_deferred\":\"1\"}"))));
        assertEquals("dl-1", prefs.getString("ap_dlidi", null));
        // ap_tsi holds the save time as a string of epoch seconds, which must be within 60 s of
        // now.
        long savedAt = Long.parseLong(prefs.getString("ap_tsi", "0"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000L - savedAt) < 60);

        // is_deferred given as the number 1 is accepted too, yet the saved dlid stays dl-1, the
        // first one.
        assertTrue(approach.setApproach(link("ychiebukuro://top?mdl=" + Uri.encode("{\"dlid\":\"dl-2\",\"is_deferred\":1}"))));
        // A link with no mdl parameter is refused.
        assertFalse(approach.setApproach(link("ychiebukuro://top")));
        assertEquals("dl-1", prefs.getString("ap_dlidi", null));
    }
}
