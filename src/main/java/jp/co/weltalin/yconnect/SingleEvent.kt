/*
 * Wraps a value so the first getContentIfNotHandled call returns it and marks it handled, and
 * later calls return null; peekContent always returns it.
 */
package jp.co.weltalin.yconnect

/**
 * A value that LiveData observers should handle once: the first read through
 * getContentIfNotHandled gets it, later reads get null.
 */
open class SingleEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
