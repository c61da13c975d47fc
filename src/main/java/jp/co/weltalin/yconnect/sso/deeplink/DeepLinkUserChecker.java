/*
 * Decides whether the deep-link token names a different user than the current ID token.
 */
package jp.co.weltalin.yconnect.sso.deeplink;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdToken;

class DeepLinkUserChecker {
  /**
   * DeepLink対象IDが、現在のYIDと同じか判定します。<br>
   * 判定の結果、DeepLink対象IDと現在のYIDが同一の場合は、追加処理を行いません。<br>
   * 判定の結果、DeepLink対象IDと現在のYIDが異なる場合は、ユーザー選択画面もしくはWebログインを行います。<br>
   * @param idToken 現在のYIDを取得するためのID Token
   * @param dlIdToken DeepLinkのトークンをJson化したID Token
   * @return true:DeepLink対象IDと現在のYIDが異なる場合、false: DeepLink対象IDと現在のYIDが同一の場合。
   */
  protected static boolean isDifferentUser(IdToken idToken,
                                           DeepLinkToken dlIdToken) {
    String currentYid = idToken.getYid();
    // The comparison ignores case, so Abc and abc count as the same user. A null current YID
    // compares unequal and counts as a different user.
    return !dlIdToken.getUserId().equalsIgnoreCase(currentYid);
  }
}
