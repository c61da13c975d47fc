/*
 * Callback pair through which warmUp reports whether a Custom Tabs session could be prepared.
 */
package jp.co.weltalin.yconnect.sso.chrome;

import java.util.EventListener;

public interface ChromeCustomTabsListener extends EventListener {
  /**
   * ChromeCustomTabsの取得に成功した場合に呼び出される。
   */
  void onCustomTabsReady();

  /**
   * ChromeCustomTabsの取得に失敗した場合に呼び出される。
   */
  void onCustomTabsFailed();
}
