package acookie.store

/**
 * The stored A-Cookie as "name=value"; null when none is stored.
 */
data class CookieHeader(
    val value: String?
)
