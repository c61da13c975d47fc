package jp.co.weltalin.android.yssens;

/**
 * PV リクエストの結果を受け取るリスナー
 */
public interface YSSensPvRequestListener {
	/** 失敗 */
	void onError(YSSensPvRequestError error);

	/** 成功 */
	void onSuccess();

	/** 開始 */
	void onStart();
}
