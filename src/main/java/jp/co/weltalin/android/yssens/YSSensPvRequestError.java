/*
 * Holds a PV request error copied from ParamCopier when built: the code, the message, and the sub
 * code exposed as the HTTP status.
 */
package jp.co.weltalin.android.yssens;

/**
 * PV リクエストのエラー
 */
public class YSSensPvRequestError {
	private final int		code;
	private final String	message;
	private final int		httpStatus;

	YSSensPvRequestError(ParamCopier error) {
		this.code = error.getCode();
		this.message = error.getMessage();
		this.httpStatus = error.getSubCode();
	}

	/** エラーコード */
	public int getCode() {
		return code;
	}

	/** メッセージ */
	public String getMessage() {
		return message;
	}

	/** HTTP ステータス (応答がなければ -1) */
	public int getHttpStatus() {
		return httpStatus;
	}
}
