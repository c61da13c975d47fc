package jp.co.weltalin.android.yjvoice;

/**
 * 認識結果の種類.
 */
public enum YJVO_TYPE
{
	/** N-best の認識結果. */
	NBEST
}
