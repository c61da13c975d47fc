/*
 * CookieStore.initializer exposes this, built as an InitInteractor; init takes one InitInput.
 */
package acookie.store

/**
 * Starts the library.
 */
interface BaseBean {
    fun init(input: InitInput)
}
