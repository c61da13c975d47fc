/*
 * Integer setting on SharedPreferences: save stores with putInt, and read returns the stored int
 * or the default.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.SharedPreferences;

public class IntPref extends Pref<Integer> {

    public IntPref(SharedPreferences prefs, String key, Integer defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    protected void save(Integer value) {
        prefs.edit().putInt(key, value).apply();
    }

    public Integer read() {
        // 互換性のためString型で保存された既存データも読み込む
        try {
            return prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                // Reached when the key holds a String: "42" reads as 42, while text that is not a
                // number makes parseInt throw NumberFormatException to the caller.
                return Integer.parseInt(prefs.getString(key, defaultValue.toString()));
            } catch (Exception exInner) {
                throw exInner;
            }
        }
    }

}
