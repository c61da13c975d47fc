/*
 * The two-state outcome that login screens pass to finishLoginActivity.
 */
package jp.co.weltalin.yconnect.sso

/**
 * Whether a login screen ends in success or failure.
 */
enum class LoginResultType {
    SUCCESS,
    FAILURE
}
