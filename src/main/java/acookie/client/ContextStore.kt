/*
 * Holds a single Context given through setContext and returns it from getContext; it is null until
 * set, and each later set replaces it.
 */
package acookie.client

import acookie.store.AppContextProvider
import android.content.Context

/**
 * Application Context保持的工具 コンテキストを保持しておくためのクラス アプリケーションコンテキストが欲しい時に使うクラス
 */
class ContextStore : AppContextProvider {

    /**
     * Application Context
     */
    @JvmField
    var context: Context? = null


    override fun getContext(): Context? {
        return context
    }

    override fun setContext(argContext: Context) {
        context = argContext
    }
}
