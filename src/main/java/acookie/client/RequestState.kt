/*
 * CookieStore passes one instance as both interfaces, so the flag and the priority share one
 * holder. Each field is volatile, but the two are written by separate calls.
 */
package acookie.client

import acookie.store.RequestingFlag
import acookie.store.RequestingPriority

/**
 * Whether a request is being sent, and its priority (-1 while none is).
 */
class RequestState : RequestingFlag, RequestingPriority {

    @Volatile
    private var requesting = false

    @Volatile
    private var priority = -1

    override fun isRequesting(): Boolean = requesting

    override fun setRequesting(requesting: Boolean) {
        this.requesting = requesting
    }

    override fun getPriority(): Int = priority

    override fun setPriority(priority: Int) {
        this.priority = priority
    }
}
