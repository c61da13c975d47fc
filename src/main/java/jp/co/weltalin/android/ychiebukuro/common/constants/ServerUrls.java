/*
 * Holds server addresses as constants. forceUpdateUrl is read once, at class initialization, from
 * the system property forceupdate.url, and falls back to the built-in address when that property
 * is not set; setting the property later has no effect.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public class ServerUrls {

    public static final String chieUrl = "https://img.service.example/dk/iwiz-chie";

    /**
     * アプリ強制アップデートjsonファイルURL
     */
    public static final String forceUpdateUrl = System.getProperty("forceupdate.url", "https://static.service.example/dl/chiebukuro/android/force_update.json");

}
