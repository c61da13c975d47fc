/*
 * An immutable value holder: all four fields are final and set once in the constructor, and Lombok
 * generates the getters and toString.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import lombok.Getter;
import lombok.ToString;

/**
 * One HTTP response as HttpClient read it: the status code and message, the response headers and
 * the whole body as text. Error statuses are kept too; RxHttpClient decides what is a failure.
 */
@Getter
@ToString
public class ApiResponse {

    private final int code;
    private final String message;
    private final HttpHeaders headers;
    private final String body;

    /**
     * Nothing is checked, so any reference argument may be null.
     */
    public ApiResponse(int code, String message, HttpHeaders headers, String body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }
}
