package jp.co.weltalin.android.ychiebukuro.network.response;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

/**
 * Inside this class, Error names the nested type below, not java.lang.Error.
 */
@Data
public final class ErrorResponse {
    public ErrorResponse() {
    }

	@SerializedName("error")
	private Error error;

	@Data
	public static final class Error {
        public Error() {
        }

		@SerializedName("message")
		private String message;
		@SerializedName("detail")
		private String detail;
		@SerializedName("code")
		private String code;
		/**
		 * The request parameters that failed validation (error code 1); empty when the error names
		 * none (Gson builds Error through the constructor, so the initial list stays).
		 */
		@SerializedName("fields")
		private java.util.List<String> fields = new java.util.ArrayList<>();
	}

}
