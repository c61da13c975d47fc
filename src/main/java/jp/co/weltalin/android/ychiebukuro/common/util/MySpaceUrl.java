/*
 * Builds the profile-edit page URL for a writer by appending the writer value, as given, to a
 * fixed base; a null writer appends the text null.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

public class MySpaceUrl {
    private static final String BASE_URL = "https://m.chiebukuro.weltalin.co.jp" + "/my/myspace_edit.php?f_chieapp=" + "android" + "&writer=";

    public static String buildWriterUrl(String writer) {
        return BASE_URL + writer;
    }
}
