/*
 * Opens PowerConnectDialogActivity with a campaign passed in its intent. It checks the dialog the
 * activity shows, the show broadcast it sends, and that choosing the neutral button keeps the
 * dialog from returning. A helper builds the activity through its full lifecycle and idles the
 * main looper so the dialog fragment is added before the test looks for it.
 */
package jp.co.weltalin.android.lib.powerconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.R;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectDialogActivityTest {

    private PowerConnectDialogActivity open(PowerConnectData campaign) {
        Application app = RuntimeEnvironment.getApplication();
        // The campaign travels under key_campaign_data; putExtra accepts it only as a Serializable
        // or Parcelable, so PowerConnectData must be one of these.
        Intent intent = new Intent(app, PowerConnectDialogActivity.class).putExtra("key_campaign_data", campaign);
        PowerConnectDialogActivity activity = Robolectric.buildActivity(PowerConnectDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dialogShowsTitleAndMessageAndDontShowAgainSticks() {
        PowerConnectData campaign = new PowerConnectData();
        campaign.id = "pc_dialog";
        // Long.MAX_VALUE keeps the campaign's end date beyond any current time.
        campaign.endDate = Long.MAX_VALUE;
        campaign.hasDialog = true;
        campaign.dialog.title = "Charging tips";
        campaign.dialog.message = "Back up your photos while charging.";
        campaign.dialog.positiveButtonLabel = "Open";
        campaign.dialog.neutralButtonLabel = "Don't show again";
        campaign.dialog.negativeButtonLabel = "Later";
        campaign.dialog.linkUrl = "https://www.service.example/campaign/charging";

        PowerConnectDialogActivity activity = open(campaign);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_campaign_dialog");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Charging tips", ((TextView) dialog.findViewById(R.id.DialogTitle)).getText().toString());
        assertEquals("Back up your photos while charging.", ((TextView) dialog.findViewById(R.id.DialogMessage)).getText().toString());
        // The first broadcast the application recorded is the show notice, carrying the campaign
        // id as an extra.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(PowerConnectManager.ACTION_DIALOG_SHOW, shown.getAction());
        assertEquals("pc_dialog", shown.getStringExtra(PowerConnectManager.EXTRA_KEY_ID));

        // The neutral button is labelled Don't show again; clicking it finishes the activity.
        dialog.findViewById(R.id.DialogNeutralButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Opens a fresh activity with the same campaign; for this lookup to be null, the choice
        // must have been kept outside the first activity.
        assertNull(open(campaign).getSupportFragmentManager().findFragmentByTag("tag_campaign_dialog"));
    }
}
