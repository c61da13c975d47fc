/*
 * Strips characters outside the Basic Multilingual Plane after every edit by scanning the Editable
 * from its end and deleting in place. The cleaning flag stops the watcher's own deletions from
 * starting a second pass. A toast follows only when something was removed and the activity is not
 * finishing.
 */
package jp.co.weltalin.android.ychiebukuro.voice;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Keeps supplementary characters (code points above U+FFFF, such as emoji, which Java stores as
 * surrogate pairs) and stray surrogates out of a text field: whatever is typed or pasted is
 * cleaned in afterTextChanged, and the user is told once per cleaning with a toast. Watchers
 * added after this one see the cleaned text.
 */
public class SupplementTextWatcher implements TextWatcher {

    private final Activity activity;

    /**
     * True while this watcher deletes; each delete calls the watchers again, and that nested call
     * returns at once.
     */
    private boolean cleaning = false;

    public SupplementTextWatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (cleaning) {
            return;
        }
        boolean removed = false;
        cleaning = true;
        try {
            // Walks backwards so that deleting does not shift the characters still to be checked.
            int i = s.length();
            while (i > 0) {
                // codePointBefore joins a high and low surrogate into one code point. For "a😀"
                // with i=3 it returns the emoji and charCount is 2; a lone surrogate comes back as
                // itself with charCount 1.
                int codePoint = Character.codePointBefore(s, i);
                int charCount = Character.charCount(codePoint);
                // The second test catches an unpaired surrogate, which is not a supplementary code
                // point yet still has to go.
                if (Character.isSupplementaryCodePoint(codePoint) || Character.isSurrogate(s.charAt(i - 1))) {
                    // Removes the charCount chars that end at i; everything to the right has
                    // already been checked, so it is unaffected.
                    s.delete(i - charCount, i);
                    removed = true;
                }
                // After a delete this lands on the char just before the removed span, the next one
                // to check.
                i -= charCount;
            }
        } finally {
            // In finally so an exception from delete cannot leave the flag set and silence the
            // watcher for good.
            cleaning = false;
        }
        // isFinishing keeps the toast from showing over an activity that is closing.
        if (removed && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.supplementary_characters_removed, Toast.LENGTH_SHORT).show();
        }
    }
}
