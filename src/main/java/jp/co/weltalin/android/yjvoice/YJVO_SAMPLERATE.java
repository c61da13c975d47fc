/*
 * Lists sample rates from 8000 to 96000 Hz, each carrying its frequency as an int in rate.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 音声ファイルサンプルレート
 *
 */
public enum YJVO_SAMPLERATE
{
	SAMPLERATE_8000(8000),
	SAMPLERATE_11025(11025),
	SAMPLERATE_16000(16000),
	SAMPLERATE_22050(22050),
	SAMPLERATE_32000(32000),
	SAMPLERATE_44100(44100),
	SAMPLERATE_48000(48000),
	SAMPLERATE_88200(88200),
	SAMPLERATE_96000(96000);

	/** レート. */
	public final int rate;

	/** コンストラクタ
	 *
	 */
	private YJVO_SAMPLERATE(int rate){
		this.rate = rate;
	}
}
