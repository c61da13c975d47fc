/*
 * Posts values to MutableLiveData wrapped in SingleEvent, with shortcuts that first wrap a value,
 * loading state or error in YCResult.
 */
package jp.co.weltalin.yconnect

import androidx.lifecycle.MutableLiveData

//----------------------------------------- SingleEvent Extension Functions ---------------------------------------------

/**
 * postValue(SingleEvent(content)).
 */
fun <T> MutableLiveData<SingleEvent<T>>.postSingleEvent(content: T) {
    // postValue works off the main thread, but if several posts arrive before the main thread
    // runs, only the last is delivered.
    postValue(SingleEvent(content))
}

/**
 * postSingleEvent(YCResult.success(value)).
 */
fun <T> MutableLiveData<SingleEvent<YCResult<T>>>.postSingleSuccess(value: T) {
    postSingleEvent(YCResult.success(value))
}

/**
 * postSingleEvent(YCResult.loading()).
 */
fun <T> MutableLiveData<SingleEvent<YCResult<T>>>.postSingleLoading() {
    postSingleEvent(YCResult.loading())
}

/**
 * postSingleEvent(YCResult.failure(v)).
 */
fun <T> MutableLiveData<SingleEvent<YCResult<T>>>.postSingleError(v: Throwable) {
    postSingleEvent(YCResult.failure(v))
}
