/*
 * A single no-argument callback, fired once shared data is deleted.
 */
package jp.co.weltalin.yconnect.sso.shareddata;

/**
 * 共有データ削除の完了通知
 */
public interface DeleteCallback {

    void onDeleted();
}
