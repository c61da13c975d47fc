/*
 * RequestState implements this together with RequestingPriority, as one shared object.
 */
package acookie.store

/**
 * Whether a request is being sent.
 */
interface RequestingFlag {
    fun isRequesting(): Boolean
    fun setRequesting(requesting: Boolean)
}
