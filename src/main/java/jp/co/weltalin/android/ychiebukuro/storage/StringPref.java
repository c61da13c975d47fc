/*
 * String setting on SharedPreferences: save uses putString and apply, and read returns the stored
 * text, or the default when the key is absent.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.SharedPreferences;

public class StringPref extends Pref<String> {

    public StringPref(SharedPreferences prefs, String key, String defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    protected void save(String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String read() {
        return prefs.getString(key, defaultValue);
    }

}
