package jp.co.weltalin.android.yjvoice;

/**
 * 認識で生成されるイベントを受け取るリスナー.
 */
public interface RecognitionListener {
	/**
	 * 音声認識中の状態変化を通知.
	 *
	 * @param state 状態
	 */
	void onState(final YJVO_STATE state);

	/** 音声認識の終了を通知.
	 */
	void onEnd();

	/**
	 * 音声認識の結果を受け取る.
	 *
	 * @param nbest 認識結果の数
	 * @param result 実際の結果
	 */
	void onResult(final int nbest, RecognitionResult result);

	/**
	 * 音量の変化を受け取る.
	 *
	 * @param level 音量レベル
	 */
	void onVolume(final short level);
}
