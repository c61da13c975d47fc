/*
 * Plain holder for a finished HTTP response: status code, header map and body text.
 * HttpUrlConnectionClient.buildResponse fills it.
 */
package jp.co.weltalin.android.ads.sharedlib.util.http;

import java.util.Map;

@SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
public class HttpResponse {
    /**
     * Stays -1 when the status code could not be read. Headers and body stay null until they are
     * set.
     */
    private int responseCode = -1;
    private Map<String, String> headers = null;
    private String body = null;

    public HttpResponse() {
    }

    public void setMessage(String message) {
        // not implement
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
