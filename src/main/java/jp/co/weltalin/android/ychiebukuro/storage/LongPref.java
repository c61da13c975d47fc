/*
 * Long setting on SharedPreferences: save uses putLong, and read returns the stored long or the
 * default.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.SharedPreferences;

public class LongPref extends Pref<Long> {

    public LongPref(SharedPreferences prefs, String key, Long defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    protected void save(Long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public Long read() {
        // 互換性のためString型で保存された既存データも読み込む
        try {
            return prefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                // Reached when the key holds a String: "1500" reads as 1500L, while text that is
                // not a number makes parseLong throw to the caller.
                return Long.parseLong(prefs.getString(key, defaultValue.toString()));
            } catch (Exception exInner) {
                throw exInner;
            }
        }
    }

}
