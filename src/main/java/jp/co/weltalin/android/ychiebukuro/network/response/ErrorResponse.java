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
	}

}
