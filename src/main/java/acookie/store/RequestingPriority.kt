/*
 * RequestState implements this with a volatile int that is set apart from the flag.
 */
package acookie.store

/**
 * The priority of the request being sent; -1 while none is.
 */
interface RequestingPriority {
    fun getPriority(): Int
    fun setPriority(priority: Int)
}
