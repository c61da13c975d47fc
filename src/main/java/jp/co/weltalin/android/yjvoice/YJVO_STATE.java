/*
 * Maps engine event keys to states. YJVORecognizer reports each matched state to the listener and
 * treats the four end states as the close of a recognition.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識の状態. code はエンジンのイベントキーで、3, 13, 14, 17 が認識の終了を表す.
 */
public enum YJVO_STATE
{
	RECOGNIZE_START(1),
	PHRASE_START(2),
	RECOGNIZE_FINISH(3),
	VOICE_TOO_LONG(12),
	RECOGNIZE_ERROR(13),
	RECOGNIZE_CANCEL(14),
	RECOGNIZE_TIMEOUT(17);

	/** コード値. */
	public final int code;

	private YJVO_STATE(int code){
		this.code = code;
	}

	/**
	 * イベントキーに当たる状態を返す.
	 * @param code イベントキー
	 * @return 状態, 当たるものが無ければ null
	 */
	public static YJVO_STATE fromCode(int code){
		// A linear search over the seven values; a key with no state, such as 10, returns null,
		// and the recognizer handles 10 as a result before it calls this.
		for (YJVO_STATE state : values()) {
			if (state.code == code) {
				return state;
			}
		}
		return null;
	}
}
