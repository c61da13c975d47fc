package jp.co.weltalin.android.yjvoice;

/**
 * 音声コーデック情報
 *
 */
public enum YJVO_CODEC
{
	/** Linear PCM. */
	LPCM(0),
	/** FLAC(Free Lossless Audio Codec). */
	FLAC(2),
	/** SPEEX */
	SPEEX(3);

	/** コード値. */
	public final int code;

	/** コンストラクタ
	 *
	 */
	private YJVO_CODEC(int code){
		// Codes are not contiguous; no constant uses 1.
		this.code = code;
	}
}
