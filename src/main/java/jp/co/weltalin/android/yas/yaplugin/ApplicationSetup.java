/*
 * Creates one LoggerManager per process under the class lock and, on that first call only,
 * registers LaunchTracker's lifecycle callbacks. Later calls return the same manager, whatever
 * application they pass.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.app.Application;

/**
 * 設定ファイルの読み込み（LoggerManager）とライフサイクルリスナーの登録を、プロセスで一度だけ行う。
 */
class ApplicationSetup {
    private static LoggerManager manager;

    static synchronized LoggerManager setup(Application application) {
        if (manager == null) {
            manager = new LoggerManager(application);
            if (application != null) {
                application.registerActivityLifecycleCallbacks(LaunchTracker.getCallbacks());
            }
        }
        return manager;
    }
}
