/*
 * A single callback through which a token load hands back its OAuthToken.
 */
package jp.co.weltalin.yconnect.sso.tokenloader;

import jp.co.weltalin.yconnect.core.oauth2.OAuthToken;

/**
 * トークン取得結果の通知先 (失敗時はnull)
 */
public interface TokenResultListener {

    void onGetTokenLoaderFinished(OAuthToken accessToken);
}
