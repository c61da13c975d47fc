package jp.co.weltalin.android.yas.yaplugin;

import android.app.Application;

/**
 * Loggerを取得する公開窓口。設定ファイルに書かれたトラッキングIDからLoggerを返す。
 */
public class LoggerFactory {
    private final LoggerManager manager;

    private LoggerFactory(LoggerManager manager) {
        this.manager = manager;
    }

    /**
     * 初期化して窓口を返す。最初の呼び出しの時刻を起動時間とする。
     */
    public static synchronized LoggerFactory init(Application application) {
        LaunchTracker.setStartTime(System.currentTimeMillis());
        return new LoggerFactory(ApplicationSetup.setup(application));
    }

    /**
     * @param loggingId トラッキングID
     */
    public Logger getLogger(String loggingId) {
        return manager.getLogger(loggingId);
    }
}
