/*
 * Exception whose message is the value of its SwitchAccountError.
 */
package jp.co.weltalin.yconnect.sso

class SwitchAccountException(val error: SwitchAccountError) : Exception(error.value)
