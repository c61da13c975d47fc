/*
 * Parses an authorization redirect URI into params and validates it. The URI must be non-null and
 * begin with the expected redirect URI, it must carry no error parameter, and it must have at
 * least one parameter. After that, its state must equal the expected one. Query and fragment are
 * parsed into the same map, with the fragment parsed second so it overrides duplicate keys.
 * Subclasses read the parameters from params.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.weltalin.yconnect.core.http.HttpParameters;
import jp.co.weltalin.yconnect.signature.AppLogger;

public class AuthorizationResponse {

    // ===========================================================================================
    // Constant
    // ===========================================================================================

    private static final String TAG = "b";

    // ===========================================================================================
    // Field
    // ===========================================================================================

    private String redirectUri = null;

    /**
     * Filled by parseQuery and read by subclasses; a key appearing twice keeps its last value.
     */
    protected HttpParameters params = new HttpParameters();

    // ===========================================================================================
    // Constructor
    // ===========================================================================================

    public AuthorizationResponse(
            final Uri responseUri,
            final String redirectUri,
            final String expectedState
    ) throws AuthorizationException {
        // Must be assigned before parseResponseUri, which compares the response against it.
        this.redirectUri = redirectUri;

        parseResponseUri(responseUri);

        // The expected state is checked only after parsing, so URI and server errors take
        // precedence over a missing expected state.
        if (expectedState == null) {
            throw new AuthorizationException("Request parameter 'state' is null.", "");
        }

        AppLogger.debug(TAG, "Response state=" + params.get("state")
                             + ", Input state=" + expectedState);
        // A response without a state gives null here, which never equals expectedState and is
        // treated as a mismatch.
        if (!expectedState.equals(params.get("state"))) {
            AppLogger.error(TAG, "Not match state.");
            throw new AuthorizationException("Not match state.", "");
        }
    }

    // ===========================================================================================
    // Method
    // ===========================================================================================

    void parseResponseUri(final Uri responseUri) throws AuthorizationException {
        if (responseUri == null) {
            AppLogger.error(TAG, "Not Found Response Url.");
            throw new AuthorizationException("Not Found Response Url.", "");
        }

        AppLogger.debug(TAG, "Response Url: " + responseUri);

        // A plain text prefix test on the whole URI string: the response passes whenever its text
        // begins with redirectUri, and a null redirectUri rejects every response.
        if (redirectUri == null || !responseUri.toString().startsWith(redirectUri)) {
            AppLogger.error(TAG, "Invalid Response Url.");
            throw new AuthorizationException("Invalid Response Url.", responseUri.toString());
        }

        // Query first, then fragment, so fragment values win for duplicate keys.
        parseQuery(responseUri.getEncodedQuery());

        parseQuery(responseUri.getEncodedFragment());

        // Checked before the emptiness test so that a server error is reported with its own code
        // and description; the description is null when the server sent none.
        if (params.get("error") != null) {
            final String error = params.get("error");
            final String errorDescription = params.get("error_description");
            AppLogger.error(TAG, "error=" + error + ", error_description=" + errorDescription);
            throw new AuthorizationException(error, errorDescription);
        }

        if (params.isEmpty()) {
            AppLogger.error(TAG, "Not Found Authorization Parameters.");
            throw new AuthorizationException("Not Found Authorization Parameters.", "");
        }
    }

    /**
     * Splits on "&" and then on "=", decoding each side, e.g. "a=1&b=x%20y" gives a="1" and b="x
     * y", and "flag" gives flag="". A null input is skipped, and an empty string adds an entry
     * with key "" and value "".
     */
    void parseQuery(String encodedQuery) {
        if (encodedQuery == null) {
            return;
        }
        String[] queries = encodedQuery.trim().split("&");
        for (String query : queries) {
            String[] value = query.split("=");
            try {
                params.put(URLDecoder.decode(value[0].trim(), "UTF-8"),
                        URLDecoder.decode(value.length > 1 ? value[1].trim() : "", "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                AppLogger.warn(TAG, e.getMessage());
            }
        }
    }

}
