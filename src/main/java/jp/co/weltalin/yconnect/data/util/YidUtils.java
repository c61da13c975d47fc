/*
 * Static helper, never instantiated, that finds yid in a list ignoring case and returns the list's
 * own spelling: "abc" in ["ABC"] gives "ABC". A null list, a null yid or no match gives null.
 */
package jp.co.weltalin.yconnect.data.util;

import java.util.List;

/**
 * YIDの照合
 */
public final class YidUtils {

    private YidUtils() {
    }

    /**
     * リストの中でyidに合致する (大文字小文字を区別しない) 要素を、リストの表記のまま返す。なければnull
     */
    public static String findMatch(List<String> list, String yid) {
        if (list == null || yid == null) {
            return null;
        }
        for (String item : list) {
            if (yid.equalsIgnoreCase(item)) {
                return item;
            }
        }
        return null;
    }
}
