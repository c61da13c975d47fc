/*
 * Unchecked exception carrying the URL, parameters, headers and response of a failed API call, so
 * callers and subclasses can inspect or reparse them.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.HttpHeaders;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;

public class ApiException extends RuntimeException {

    /**
     * All four values are fixed at construction and exposed only through getters.
     */
    private final String url;
    private final HttpParameters parameters;
    private final HttpHeaders headers;
    private final ApiResponse response;

    public ApiException(String url,
                        HttpParameters parameters,
                        HttpHeaders headers,
                        ApiResponse response) {
        this.url = url;
        this.parameters = parameters;
        this.headers = headers;
        this.response = response;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpParameters getParameters() {
        return parameters;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The message includes the response code and the raw body; a null response makes this method
     * throw NullPointerException.
     */
    @Override
    public String getMessage() {
        return "URL=" + url + " CODE=" + response.getCode() + " BODY=" + response.getBody();
    }
}
