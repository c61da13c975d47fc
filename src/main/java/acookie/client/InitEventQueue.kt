/*
 * Keeps request elements in first-in, first-out order in a LinkedBlockingQueue, and implements
 * InitEventQueueApi with peek, offer and poll calls that never wait.
 */
package acookie.client

import acookie.store.InitEventQueueApi
import acookie.store.RequestQueueElement
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

internal class InitEventQueue : InitEventQueueApi {
    private val queue: Queue<RequestQueueElement> = LinkedBlockingQueue()

    override fun peek(): RequestQueueElement? = queue.peek()

    /**
     * LinkedBlockingQueue.offer throws NullPointerException for a null element, and that case is
     * returned as false.
     */
    override fun offer(element: RequestQueueElement): Boolean {
        return try {
            queue.offer(element)
        } catch (e: NullPointerException) {
            false
        }
    }

    override fun poll(): RequestQueueElement? {
        return try {
            queue.poll()
        } catch (e: InterruptedException) {
            null
        }
    }
}
