/*
 * Exception for FIDO repository failures, built from a FidoRepositoryError.
 */
package jp.co.weltalin.yconnect.sso.fido

internal class FidoRepositoryException(
    error: FidoRepositoryError
) : Exception()
