/*
 * Boolean setting on SharedPreferences: save writes with putBoolean and apply, and read returns
 * the stored boolean, or the default when the key is absent.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.SharedPreferences;

public class BooleanPref extends Pref<Boolean> {

    public BooleanPref(SharedPreferences prefs, String key, Boolean defaultValue) {
        super(prefs, key, defaultValue);
    }

    @Override
    protected void save(Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public Boolean read() {
        return prefs.getBoolean(key, defaultValue);
    }

}
