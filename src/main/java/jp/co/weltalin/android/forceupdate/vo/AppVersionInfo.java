/*
 * Captures the device SDK level and the app's version code once, at construction, for
 * DisplayCondition to compare against.
 */
package jp.co.weltalin.android.forceupdate.vo;

import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.forceupdate.exception.ForceUpdateException;

/**
 * アプリ、OSのバージヨン情報を保持するクラス
 */
public class AppVersionInfo {
    private int versionCode;
    private ForceUpdateException error = null;
    private final int sdkVersion;

    /**
     * コンストラクタ
     * @param context Androidのコンテキスト
     */
    public AppVersionInfo(Context context) {
        // OSバージョンセット
        sdkVersion = Build.VERSION.SDK_INT;

        // アプリバージョンセット。取得できない場合は -1 とエラーを保持する
        try {
            // If the package lookup fails, versionCode becomes -1 and hasError returns true, so
            // callers check hasError first.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ge) {
            versionCode = -1;
            error = ForceUpdateException.ofAppConfig("Contextからパッケージの情報が取得できません", ge);
        }
    }

    /**
     * Package-private; DisplayCondition.matches reads it.
     */
    int getVersionCode() {
        return this.versionCode;
    }

    int getSdkVersion() {
        return this.sdkVersion;
    }

    public boolean hasError() {
        return (error != null);
    }

    public ForceUpdateException getError() {
        return error;
    }
}
