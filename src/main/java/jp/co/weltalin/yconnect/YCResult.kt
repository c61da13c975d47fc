package jp.co.weltalin.yconnect

/**
 * A generic class that contains a loading, success or failure result.
 *
 * create class with Companion generator
 * loading :: success :: error
 */
open class YCResult<out T> constructor(val loading: Boolean) {

    companion object {
        fun <T> loading(): YCResult<T> = Loading<T>()

        fun <T> success(value: T): YCResult<T> = Success(value)

        fun <T> failure(e: Throwable): YCResult<T> = Failure<T>(e)
    }

    class Loading<out T> : YCResult<T>(true) {
        /**
         * Loading holds no data, so every Loading is equal whatever T is, and hashCode agrees with
         * that.
         */
        override fun equals(other: Any?) = other?.javaClass == Loading::class.java

        override fun hashCode() = Loading::class.java.hashCode()
    }

    /**
     * Success and Failure keep identity equality, and value can be reassigned after creation.
     */
    class Success<T>(var value: T) : YCResult<T>(false)

    class Failure<out T>(val error: Throwable) : YCResult<T>(false)
}
