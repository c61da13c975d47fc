package jp.co.weltalin.android.yjvoice;

import java.nio.ByteBuffer;

/** 収録に関する通知を受け取るためのリスナー.
 *
 * このリスナーが受け取るイベントは収録スレッド上で発火します.
 *
 */
public interface RecorderListener {
	/** 音声のバッファリングが行われた時に呼ばれる. このメソッド自身は複数回呼ばれます.
	 * bufferは再利用されるため上書きされます.
	 * 必要であれば自前でコピーしてください.
	 * @param buffer バッファリングされた音声データ(上書きされる可能性あり)
	 * @param length 有効なデータの長さ
	 * @param last 最大収録時間に到達したかどうか
	 */
	public void onBuffer(final ByteBuffer buffer, final int length, final boolean last);
	/** 収録が開始された時、または収録開始前に停止された時に一回だけ呼ばれる.
	 *
	 */
	public void onStop();
	/** 収録を終了した時のステータスが送られてくる.
	 *
	 * @param status ステータスコード
	 */
	public void onStatus(int status);

}
