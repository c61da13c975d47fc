/*
 * Runs cookie issuance off the main thread and reports it as one-shot events. Each issue() posts
 * Loading, then either Success or the caught exception as Failure, through result.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import jp.co.weltalin.yconnect.SingleEvent
import jp.co.weltalin.yconnect.YCResult
import jp.co.weltalin.yconnect.postSingleError
import jp.co.weltalin.yconnect.postSingleLoading
import jp.co.weltalin.yconnect.postSingleSuccess

internal class IssueCookieViewModel(app: Application) : AndroidViewModel(app) {

  private val _result = MutableLiveData<SingleEvent<YCResult<Unit>>>()
  internal val result: LiveData<SingleEvent<YCResult<Unit>>> = _result
  /**
   * A single thread runs repeated issue() calls one after another, in the order they were made.
   */
  private val executor: Executor = Executors.newSingleThreadExecutor()

  companion object

  fun issue() {
    executor.execute {
      _result.postSingleLoading()
      try {
        IssueCookieUtil.issueCookie(getApplication())
        _result.postSingleSuccess(Unit)
      } catch (e: Exception) {
        _result.postSingleError(e)
      }
    }
  }
}
