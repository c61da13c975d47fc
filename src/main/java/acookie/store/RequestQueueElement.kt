/*
 * Pairs a context with a request type and its queue priority.
 */
package acookie.store

import android.content.Context

data class RequestQueueElement (
    val context: Context,
    val type: Int,
    val priority: Int
)
