/*
 * Public static entry point that forwards each call to a single backend chosen once in initialize.
 * Before initialize, or after it returned early, every call does nothing because delegate is null.
 * Each method catches any Throwable and only logs it, so failures inside tracking never reach the
 * host app. The lifecycle forwarders are package-private and also ignore a null activity.
 */
package jp.co.weltalin.android.yas.useractionlogger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Map;
import java.util.Properties;

/**
 * アプリのユーザーアクションデータを記録するAPI。
 */
public class UserActionLogger {

    /**
     * Set by the first initialize call that passes the context and token checks, and never reset.
     */
    private static LoggerBackend delegate;

    /**
     * Activityのライフサイクルを実装へ転送する。
     */
    static void onPaused(Activity activity) {
        try {
            if (activity == null || delegate == null) {
                return;
            }
            delegate.onPaused(activity);
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    static void onResumed(Activity activity) {
        try {
            if (activity == null || delegate == null) {
                return;
            }
            delegate.onResumed(activity);
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    static void onStarted(Activity activity) {
        try {
            if (activity == null || delegate == null) {
                return;
            }
            delegate.onStarted(activity);
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    static void onStopped(Activity activity) {
        try {
            if (activity == null || delegate == null) {
                return;
            }
            delegate.onStopped(activity);
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * アプリ内でのアクションを記録する。
     * @param params パラメータのマップ。
     */
    public static void trackEvent(Map<String, Object> params) {
        // Same as trackPageEvent with no page name and isQuery false.
        trackPageEvent(params, null, false);
    }

    /**
     * Send Search Log
     */
    public static void sendEvent(Map<String, Object> params) {
        // Forwards the map unchanged; the backend drops null or empty maps.
        try {
            if (delegate != null) {
                delegate.sendEvent(params);
            }
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * セクション名を設定する。
     *
     * @param sectionName セクション名
     */
    public static void setSectionName(String sectionName) {
        try {
            if (delegate != null) {
                delegate.setSectionName(sectionName);
            }
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * ページIDを設定する。
     *
     * @param pageId ページID
     */
    public static void setPageId(String pageId) {
        try {
            if (delegate != null) {
                delegate.setPageId(pageId);
            }
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * アプリタイプを設定する。
     *
     * @param appType アプリタイプ
     */
    public static void setAppType(String appType) {
        try {
            if (delegate != null) {
                delegate.setAppType(appType);
            }
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * ユーザアクションリモートロガーを初期化する。
     *
     * @param context アプリケーションのContext
     * @param token   トークン
     * @param extras  オプションとして設定する。設定する項目としてはCONFIG_DEBUG_UI、CONFIG_DEBUG_CONSOLE。
     */
    public static void initialize(Context context, String token, Properties extras) {
        // A null context or a null or empty token returns without creating a backend, and any call
        // after a backend exists is ignored, so its token and extras have no effect.
        try {
            if (context == null) {
                LogUtil.logInfo("Contextがnullです。");
                return;
            }
            if (token == null || token.isEmpty()) {
                LogUtil.logInfo("Tokenが未設定です。");
                return;
            }
            if (delegate != null) {
                return;
            }
            // ICE_CREAM_SANDWICH_MR1 is API level 15, so level 15 and above get the working
            // backend and earlier levels the no-op one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                delegate = new DefaultLogger();
            } else {
                delegate = new NoOpLogger();
            }
            // delegate is assigned before its initialize runs, so if that call throws, later calls
            // still reach this backend.
            delegate.initialize(context, token, extras);
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

    /**
     * アプリ内のページを記録する。
     *
     * @param params   記録するデータのあるユーザアクションパラメータ
     * @param pageName 画面名
     */
    public static void trackPageView(Map<String, Object> params, String pageName) {
        // Same as trackPageEvent with isQuery false.
        trackPageEvent(params, pageName, false);
    }

    /**
     * アプリ内のページを記録する。
     *
     * @param params   記録するデータのあるユーザアクションパラメータ
     * @param pageName 画面名
     */
    public static void trackPageEvent(Map<String, Object> params, String pageName, boolean isQuery) {
        // Forwards params, pageName and isQuery as given; the backend rejects only null params.
        try {
            if (delegate != null) {
                delegate.sendPageEvent(params, pageName, isQuery);
            }
        } catch (Throwable tr) {
            LogUtil.logException(tr);
        }
    }

}
