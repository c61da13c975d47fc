/*
 * Internal failure reasons: a missing Location header or session, an unparseable response, or a
 * failed request.
 */
package jp.co.weltalin.yconnect.sso.fido

/**
 * Why a request of FidoRepository failed.
 */
internal enum class FidoRepositoryError {
    NOT_FOUND_LOCATION_HEADER_ERROR,
    NOT_FOUND_SESSION_ERROR,
    PARSE_RESPONSE_ERROR,
    REQUEST_ERROR
}
