/*
 * Keeps one volatile flag, so a write on one thread is seen by other threads.
 */
package acookie.client

import acookie.store.DebugFlag

/**
 * The debug flag init was given.
 */
class DebugSetting : DebugFlag {

    @Volatile
    private var debug = false

    override fun isDebug(): Boolean = debug

    override fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
