/*
 * Wraps a possibly null stored cookie value.
 */
package acookie.store

data class GetValueOutput (
    val value: String?
)
