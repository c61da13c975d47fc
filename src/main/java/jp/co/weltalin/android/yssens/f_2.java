package jp.co.weltalin.android.yssens;

/**
 * PV リクエストのエラー
 */
public class f_2 {
	private final int		code;
	private final String	message;
	private final int		httpStatus;

	f_2(ParamCopier error) {
		this.code = error.getCode();
		this.message = error.getMessage();
		this.httpStatus = error.getSubCode();
	}

	/** エラーコード */
	public int a() {
		return code;
	}

	/** メッセージ */
	public String b() {
		return message;
	}

	/** HTTP ステータス (応答がなければ -1) */
	public int c() {
		return httpStatus;
	}
}
