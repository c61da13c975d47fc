/*
 * Shaped like java.util.Queue; nullable peek and poll allow for an empty queue.
 */
package acookie.store

/**
 * The requests waiting to be sent, oldest first.
 */
interface InitEventQueueApi {
    fun peek(): RequestQueueElement?
    fun offer(element: RequestQueueElement): Boolean
    fun poll(): RequestQueueElement?
}
