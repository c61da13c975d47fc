/*
 * Lists two sample widths, each carrying its size in bytes per sample.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 音声ファイルサンプルビット数
 *
 */
public enum YJVO_SAMPLEBIT
{
	REC_8BIT(1),
	REC_16BIT(2);

	/** 1サンプルあたりのバイト数. */
	public final int byteCount;

	/** コンストラクタ
	 *
	 */
	private YJVO_SAMPLEBIT(int byteCount){
		this.byteCount = byteCount;
	}
}
