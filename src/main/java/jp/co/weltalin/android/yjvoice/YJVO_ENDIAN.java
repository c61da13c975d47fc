package jp.co.weltalin.android.yjvoice;

/**
 * エンディアン情報
 *
 */
public enum YJVO_ENDIAN
{
	/** エンディアン指定なし. */
	ENDIAN_NONE(0),
	/** リトルエンディアン. */
	ENDIAN_LITTLE(1),
	/** ビッグエンディアン. */
	ENDIAN_BIG(2);

	/** コード値
	 *
	 */
	public final int code;

	/** コンストラクタ
	 *
	 */
	private YJVO_ENDIAN(int code){
		// Each code equals the constant's ordinal, 0 through 2.
		this.code = code;
	}

}
