package jp.co.weltalin.android.ychiebukuro.common.util

import android.content.Context
import android.webkit.WebSettings

/**
 * User-Agent 関連のユーティリティを提供します。
 */
object UserAgentUtils {
    /**
     * ユーザーエージェントを返します。
     *
     * @return ユーザーエージェント
     */
    @JvmStatic
    fun getUserAgent(context: Context) = (WebSettings.getDefaultUserAgent(context)
            + " ExampleApp-ANDROID " + context.packageName + "/" + AppVersionUtil.getVersionName(context))
}
