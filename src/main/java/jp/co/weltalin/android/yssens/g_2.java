package jp.co.weltalin.android.yssens;

/**
 * PV リクエストの結果を受け取るリスナー
 */
public interface g_2 {
	/** 失敗 */
	void a(f_2 error);

	/** 成功 */
	void b();

	/** 開始 */
	void a();
}
