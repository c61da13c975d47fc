/*
 * Static helpers that act on screens as a user would and then call AppRun.follow() so the effects
 * are finished. Taps by text walk the view tree depth-first from a window's decor view and climb
 * to the clickable view that holds the text; answer() and reply() return the innermost view of a
 * type whose texts hold a substring. lastSent turns the newest form body sent for a call into a
 * Uri, so tests read its fields with getQueryParameter.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.ui.view.AnswerView;
import jp.co.weltalin.android.ychiebukuro.ui.view.ReplyView;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** What a user does on the posting screens: tapping a text, a dialog's button, picking a photo. */
final class PostSteps {
    /**
     * No instances: every member is static.
     */
    private PostSteps() {
    }

    /** Taps the view that shows exactly this text (or the row or button that holds it). */
    static void click(Activity screen, String text) {
        if (!click(screen.getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" in\n" + AppRun.describe(screen));
        }
        AppRun.follow();
    }

    static void clickInDialog(String text) {
        // Only the dialog shown last is searched.
        if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        AppRun.follow();
    }

    /**
     * Depth-first in child order and the first exact match wins; a view that isn't VISIBLE returns
     * false at once, so its whole subtree is skipped.
     */
    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View target = view;
            // Climbs from the matched text to the nearest ancestor with a click listener, a
            // CompoundButton, or a direct child of an AdapterView; a label inside a list row thus
            // climbs to the row.
            while (!target.hasOnClickListeners() && !(target instanceof CompoundButton)
                    && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                // A row is clicked as a list item with its position and id, so the list's item
                // click listener runs as it would for a tap.
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The positive button of the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Follow after the button's tap lets what the dialog started, such as the delete request,
        // finish.
        AppRun.follow();
    }

    /** The picker that the screen opened for a result hands back a picture the user picked. */
    static void pickPhoto(Activity screen) throws IOException {
        // Writes a 40 by 30 PNG to a temporary file that is removed when the JVM exits.
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult looks up the request by the started chooser intent, so the screen must
        // already have started an ACTION_CHOOSER for a result; the picked file comes back as the
        // result's data Uri.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        AppRun.follow();
    }

    /** The form that reached the stand-in last at this call (/chiebukuro/<resource>/<action>), as a query. */
    static Uri lastSent(String call) throws IOException {
        List<StandInServer.Hit> hits = AppRun.server().hits(call);
        if (hits.isEmpty()) {
            throw new AssertionError("nothing reached " + call);
        }
        // Prefixing "?" makes the body parse as a query, e.g. "qid=13200000007" gives
        // getQueryParameter("qid") = "13200000007".
        return Uri.parse("?" + hits.get(hits.size() - 1).text());
    }

    /** The answer (in a question's or an answer's screen) whose text holds this. */
    static AnswerView answer(Activity screen, String text) {
        return find(screen, AnswerView.class, text);
    }

    /** The reply (in an answer's screen) whose text holds this. */
    static ReplyView reply(Activity screen, String text) {
        return find(screen, ReplyView.class, text);
    }

    private static <T extends View> T find(Activity screen, Class<T> type, String text) {
        // Searches the screen's whole window and fails with the screen's description when nothing
        // matches.
        T found = find(screen.getWindow().getDecorView(), type, text);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " with \"" + text + "\" in\n" + AppRun.describe(screen));
        }
        return found;
    }

    /** The innermost view of the type whose texts hold this. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Children are searched before the view itself, so when an outer view of the type and an
        // inner one both hold the text, the inner one is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return type.isInstance(view) && holds(view, text) ? type.cast(view) : null;
    }

    /**
     * A substring anywhere in the subtree is enough, unlike click(), which needs one view's text
     * to match exactly.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
