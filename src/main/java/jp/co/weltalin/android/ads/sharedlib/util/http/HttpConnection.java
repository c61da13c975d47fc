/*
 * Abstraction over a single HTTP exchange. It is split into step methods that a driver runs in
 * sequence, ending with an HttpResponse built from what was read.
 */
package jp.co.weltalin.android.ads.sharedlib.util.http;

/**
 * One HTTP exchange, in the order HttpRequest drives it: open, headers and method, body,
 * connect, status, response headers and body, close, then the response.
 */
public interface HttpConnection {

    /** Added to the 8 leading characters ("Bearer " and one more) of a logged Authorization value that stay readable. */
    int MASK_OFFSET = 0;

    void logRequest();

    /** @return the URL when it could be opened, else null */
    String openConnection();

    void applyRequestHeaders();

    void configure();

    void writeRequestBody();

    void connect();

    int getResponseCode();

    String getResponseMessage();

    void readResponseHeaders();

    String readResponseBody();

    /**
     * In the documented order, close() runs before buildResponse(), so the response must come from
     * values already read.
     */
    void close();

    HttpResponse buildResponse();
}
