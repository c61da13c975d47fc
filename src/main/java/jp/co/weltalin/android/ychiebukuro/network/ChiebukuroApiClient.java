/*
 * Each call method sets the read timeout, builds the URL from the current base, adds the bearer
 * header where needed and wraps RxHttpClient's request in mapErrors. mapErrors touches only the
 * error path: toApiError looks at an ApiException's body and turns it into the API-specific or
 * gateway-specific exception, and leaves other errors and successful responses as they are.
 * requestWithImage reads the picture file on the io scheduler before it sends the upload, so a
 * missing file fails the Single before any network call. The static helpers keep no state.
 */
package jp.co.weltalin.android.ychiebukuro.network;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.network.exception.ApiException;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.network.exception.YJDNException;
import jp.co.weltalin.android.ychiebukuro.network.response.ErrorResponse;
import jp.co.weltalin.android.ychiebukuro.network.response.YJDNResponse;

/**
 * Base of the Q&A API requests. A call goes to {@code <base>/<resource>/<action>}, where the base is
 * the system property {@code chiebukuro.api.url}. Reads go as GET with the parameters in the query,
 * writes as POST with them as a form body; OAuth calls carry {@code Authorization: Bearer <token>}.
 * Images travel base64-encoded as ordinary form parameters (picdata, base64binary) of a POST.
 * <p>
 * An HTTP status of 400 or more reaches the subscriber as a ChiebukuroApiException when the body is
 * the API's error ({"error":{"message","detail","code"}}), as a YJDNException when it is the API
 * gateway's error ({"Error":{"Message"}}), else as the plain ApiException.
 */
public class ChiebukuroApiClient extends RxHttpClient {

    /**
     * The code names no API host; this placeholder is the default of the setting.
     */
    private static final String DEFAULT_BASE_URL = "https://api.qa.service.example";

    /**
     * Read timeouts in ms. The plain calls keep HttpClient's 5 s, the "WithTimeout" calls (writes
     * and slow look-ups) wait 30 s, and the calls that may carry an image wait 60 s. The connect
     * timeout stays 5 s in every case.
     */
    static final int DEFAULT_READ_TIMEOUT = 5000;
    static final int LONG_READ_TIMEOUT = 30000;
    static final int UPLOAD_READ_TIMEOUT = 60000;

    /** Public read: GET, no token. */
    protected Single<ApiResponse> callPublicApi(String resource, String action, HttpParameters params, HttpHeaders headers) {
        // The timeout is set on this client before the request is built, so each call method fixes
        // its own wait.
        setTimeout(DEFAULT_READ_TIMEOUT);
        return mapErrors(get(buildUrl(resource, action), params, headers));
    }

    /** Public call that may take long or carry long text: POST, no token, 30 s. */
    protected Single<ApiResponse> callPublicApiWithTimeout(String resource, String action, HttpParameters params, HttpHeaders headers) {
        setTimeout(LONG_READ_TIMEOUT);
        return mapErrors(post(buildUrl(resource, action), params, headers));
    }

    /** Signed-in read: GET with the bearer token. */
    protected Single<ApiResponse> callOAuthApi(String resource, String action, String accessToken, HttpParameters params, HttpHeaders headers) {
        setTimeout(DEFAULT_READ_TIMEOUT);
        // A null or empty token adds no header, and the call then goes out like callPublicApi.
        return mapErrors(get(buildUrl(resource, action), params, withToken(headers, accessToken)));
    }

    /** Signed-in write: POST with the bearer token, 30 s. */
    protected Single<ApiResponse> callOAuthApiWithTimeout(String resource, String action, String accessToken, HttpParameters params, HttpHeaders headers) {
        setTimeout(LONG_READ_TIMEOUT);
        return mapErrors(post(buildUrl(resource, action), params, withToken(headers, accessToken)));
    }

    /** Signed-in write that may carry an image in its parameters: POST with the bearer token, 60 s. */
    protected Single<ApiResponse> callUploadApi(String resource, String action, String accessToken, HttpParameters params, HttpHeaders headers) {
        setTimeout(UPLOAD_READ_TIMEOUT);
        return mapErrors(post(buildUrl(resource, action), params, withToken(headers, accessToken)));
    }

    /** A post (question, supplement): POST with the bearer token when there is one, 30 s. */
    protected Single<ApiResponse> request(String resource, String action, String accessToken, HttpParameters params, HttpHeaders headers) {
        return callOAuthApiWithTimeout(resource, action, accessToken, params, headers);
    }

    /**
     * A post with a picture: as {@link #request}, but waits 60 s. picdata names the picture file
     * (ImagePathUtils.saveBitmap's path); its content goes base64-encoded in that parameter.
     */
    protected Single<ApiResponse> requestWithImage(String resource, String action, String accessToken, HttpParameters params, HttpHeaders headers) {
        // fromCallable runs the file read at subscription time; an IOException from it fails the
        // Single directly and never passes through mapErrors.
        return Single.fromCallable(() -> withPictureData(params))
                .subscribeOn(Schedulers.io())
                .flatMap(withPicture -> callUploadApi(resource, action, accessToken, withPicture, headers));
    }

    /** A copy of params with the file that picdata names replaced by its content, base64 on one line. */
    static HttpParameters withPictureData(HttpParameters params) throws IOException {
        HttpParameters result = new HttpParameters();
        // Every other parameter is copied unchanged.
        result.putAll(params);
        String path = params.get("picdata");
        // When picdata is missing or empty, the copy goes out as it is and the post carries no
        // picture.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // The buffer is sized from the file length; a 150,000-byte file fills 150,000 bytes,
            // which base64 turns into 200,000 characters.
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // readFully fills the whole buffer, or throws EOFException if the file turns out
                // shorter than its length said.
                in.readFully(data);
            }
            // This overwrites the path copied by putAll; NO_WRAP leaves out the line breaks that
            // Base64.DEFAULT would insert every 76 characters.
            result.put("picdata", Base64.encodeToString(data, Base64.NO_WRAP));
        }
        return result;
    }

    /**
     * The base of the API, read at each call so that the setting may change while the app runs.
     */
    static String baseUrl() {
        return System.getProperty("chiebukuro.api.url", DEFAULT_BASE_URL);
    }

    static String buildUrl(String resource, String action) {
        // The parts are neither escaped nor checked, so resource and action must be plain path
        // segments.
        return baseUrl() + "/" + resource + "/" + action;
    }

    /**
     * A copy of the given headers (the caller's map is left as it is) with the bearer token added.
     */
    static HttpHeaders withToken(HttpHeaders headers, String accessToken) {
        HttpHeaders result = new HttpHeaders();
        if (headers != null) {
            // Null headers are allowed and give a map that holds only the token.
            result.putAll(headers);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            result.put("Authorization", "Bearer " + accessToken);
        }
        return result;
    }

    static Single<ApiResponse> mapErrors(Single<ApiResponse> response) {
        // Successful responses pass through untouched; only errors go through toApiError.
        return response.onErrorResumeNext(throwable -> Single.error(toApiError(throwable)));
    }

    /**
     * Turns an ApiException into the exception its body names. Transport errors (IOException) and
     * bodies of no known error shape pass on unchanged.
     */
    static Throwable toApiError(Throwable throwable) {
        if (!(throwable instanceof ApiException)) {
            return throwable;
        }
        ApiException e = (ApiException) throwable;
        // An exception with no response, or with an empty body, is returned as it is.
        String body = e.getResponse() == null ? null : e.getResponse().getBody();
        if (TextUtils.isEmpty(body)) {
            return e;
        }
        try {
            Gson gson = new Gson();
            // The API's shape is tried first, so a body that fits both shapes becomes a
            // ChiebukuroApiException.
            ErrorResponse error = gson.fromJson(body, ErrorResponse.class);
            // A code is required; an error object without one falls through to the gateway check.
            if (error != null && error.getError() != null && error.getError().getCode() != null) {
                return new ChiebukuroApiException(e);
            }
            // Gson leaves absent fields null, so a body in the API's shape fails this check, and
            // one in the gateway's shape passes it.
            YJDNResponse yjdnError = gson.fromJson(body, YJDNResponse.class);
            if (yjdnError != null && yjdnError.getError() != null && yjdnError.getError().getMessage() != null) {
                return new YJDNException(e);
            }
        } catch (JsonParseException | IllegalStateException notJson) {
            // Not an error body of the API (an HTML error page, say): the ApiException stands.
        }
        // Reached when the body parses but fits neither shape, or does not parse at all.
        return e;
    }
}
