/*
 * A single no-argument callback, fired once shared data is saved.
 */
package jp.co.weltalin.yconnect.sso.shareddata;

/**
 * 共有データ保存の完了通知
 */
public interface SharedDataSaveCallback {

    void onSaved();
}
