/*
 * Wraps a failed API call whose response body is a JSON error object. The body is parsed once at
 * construction into ErrorResponse, and the getters expose its error code, its detail and a display
 * message. The copy constructor lets a plain ApiException be reparsed into this type.
 */
package jp.co.weltalin.android.ychiebukuro.network.exception;

import com.google.gson.Gson;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.JapaneseTextUtils;
import jp.co.weltalin.android.ychiebukuro.network.ApiResponse;
import jp.co.weltalin.android.ychiebukuro.network.HttpHeaders;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.response.ErrorResponse;

public class ChiebukuroApiException extends ApiException {

    private final ErrorResponse body;

    public ChiebukuroApiException(ApiException e) {
        this(e.getUrl(), e.getParameters(), e.getHeaders(), e.getResponse());
    }

    public ErrorResponse.Error getError() {
        return body.getError();
    }

    /**
     * When the part after the first 8 characters is numeric, that number is returned. A code of
     * exactly 8 characters leaves an empty remainder, and a non-numeric remainder also fails to
     * parse; both fall back to 99.
     */
    public int getErrorCode() {
        try {
            // the numeric part of the code follows an 8-character prefix
            return Integer.parseInt(body.getError().getCode().substring(8));
        } catch (NumberFormatException e) {
            return 99;
        }
    }

    /**
     * Detail text that contains no Japanese characters is replaced by the generic API error string
     * from the app's resources.
     */
    public String getErrorDetail() {
        String errorDetail = body.getError().getDetail();
        if (!JapaneseTextUtils.containsJapanese(errorDetail)) {
            errorDetail = ChiebukuroApplication.getInstance().getString(R.string.common_error_api);
        }
        return errorDetail;
    }

    @Override
    public String getMessage() {
        return "URL=" + getUrl()
                + " ERROR_CODE=" + body.getError().getCode()
                + " DETAIL=" + body.getError().getDetail();
    }

    public ChiebukuroApiException(String url,
                                  HttpParameters parameters,
                                  HttpHeaders headers,
                                  ApiResponse response) {
        super(url, parameters, headers, response);
        Gson gson = new Gson();
        // Parsing happens here, so a body Gson rejects makes the constructor itself throw.
        body = gson.fromJson(response.getBody(), ErrorResponse.class);
    }
}
