/*
 * Holds a process-wide flag that decides whether resumeTimers acts. The getter, setter and resume
 * call are synchronized on the class.
 */
package jp.co.weltalin.android.ads.sharedlib.util;

import android.webkit.WebView;

/**
 * WebViewのタイマーに関する処理を行うクラスです．<br>
 */
public final class WebViewTimers {

    /** 内部タイマーの有効・無効化フラグ */
    public static boolean timersEnabled = false;

    public static synchronized boolean getTimersEnabled() {
        return timersEnabled;
    }

    public static synchronized void setTimersEnabled(boolean timersEnabled) {
        WebViewTimers.timersEnabled = timersEnabled;
    }

    /**
     * 内部タイマーが有効な場合に {@link WebView#resumeTimers()} を行います．<br>
     *
     * @param webView WebView
     */
    public static synchronized void resumeTimers(WebView webView) {
        if (timersEnabled) {
            // WebView.resumeTimers resumes JavaScript timers for all WebViews in the process, not
            // only the one passed in.
            webView.resumeTimers();
        }
    }

}
