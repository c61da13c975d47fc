package jp.co.weltalin.android.yjvoice;

/**
 * ネイティブライブラリをロードするためのインターフェース.
 *
 */
public interface LibraryLoader {
	/**
	 * ライブラリのロードを行う.
	 *
	 * @throws LibraryNotFoundException ライブラリのロードに失敗した場合
	 */
	void load() throws LibraryNotFoundException;

	/**
	 * ロード完了判定.
	 *
	 * @return ロードが完了しているかどうか
	 */
	boolean isLoaded();
}
