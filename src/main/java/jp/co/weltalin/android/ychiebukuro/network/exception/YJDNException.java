/*
 * Follows the same pattern as ChiebukuroApiException, but it parses the response body as
 * YJDNResponse and reports that response's error message instead of a code and detail.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.HttpHeaders;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.response.YJDNResponse;

public class YJDNException extends ApiException {

    private final YJDNResponse body;

    /**
     * The copy constructor reparses the response of an existing ApiException into this type.
     */
    public YJDNException(ApiException e) {
        this(e.getUrl(), e.getParameters(), e.getHeaders(), e.getResponse());
    }

    public String getErrorMessage() {
        return body.getError().getMessage();
    }

    @Override
    public String getMessage() {
        return "URL=" + getUrl()
                + " MESSAGE=" + body.getError().getMessage();
    }

    public YJDNException(String url,
                         HttpParameters parameters,
                         HttpHeaders headers,
                         ApiResponse response) {
        super(url, parameters, headers, response);
        Gson gson = new Gson();
        // Parsing runs once, here; getErrorMessage and getMessage both read the stored result.
        body = gson.fromJson(response.getBody(), YJDNResponse.class);
    }
}
