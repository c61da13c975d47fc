/*
 * Serializable so it can travel as an Intent extra; Success may carry a null redirectUrl and
 * Failure a null exception.
 */
package jp.co.weltalin.yconnect.sso

import java.io.Serializable

/**
 * The result a login screen hands back in its result intent: success (with the page to open when
 * the login came from a web page) or failure.
 */
sealed class LoginResult : Serializable {

    data class Success(val redirectUrl: String? = null) : LoginResult()

    data class Failure(val exception: Throwable?) : LoginResult()
}
