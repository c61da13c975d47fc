/*
 * Carries an IssueCookieError and uses that error's message as its own.
 */
package jp.co.weltalin.yconnect.sso

internal class IssueCookieException(val error: IssueCookieError): Exception(error.message)
