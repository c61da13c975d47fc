package jp.co.weltalin.android.yjvoice;

/**
 * 収録中のオーディオフォーカスの取得と解放.
 */
interface AudioFocusController {
	/** フォーカスを要求する. */
	void requestFocus();

	/** 取得したフォーカスを解放する. */
	void abandonFocus();
}
