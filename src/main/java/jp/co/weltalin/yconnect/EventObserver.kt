package jp.co.weltalin.yconnect

import androidx.lifecycle.Observer

/**
 * An [Observer] for [SingleEvent]s, simplifying the pattern of checking if an [SingleEvent]'s
 * content has already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the [SingleEvent]'s contents has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<SingleEvent<out T>> {
    override fun onChanged(value: SingleEvent<out T>?) {
        // Null values and null content are skipped, so the callback never receives null.
        value?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
