package jp.co.weltalin.yconnect.sso.shareddata;

import jp.co.weltalin.yconnect.sdk.SharedData;

/**
 * 共有データを取得したあとに実行されるコールバックです。
 */
public interface SharedDataCallback {
  /**
   * 結果を配送します。取得に失敗している場合は、nullが返ります。
   */
  void onResult(SharedData sharedData);
}
