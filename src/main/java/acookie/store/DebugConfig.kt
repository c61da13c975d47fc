/*
 * One process-wide flag; @JvmField exposes isDebug to Java as a plain field.
 */
package acookie.store

/**
 * Whether the library logs its work; set from init's debug flag.
 */
object DebugConfig {
    @JvmField
    var isDebug: Boolean = false

    val enabled: Boolean
        get() = isDebug
}
