/*
 * A checked exception that only carries the load failure as its cause.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * ネイティブライブラリのロードに失敗したことを表す例外.
 */
public class LibraryNotFoundException extends Exception {
	public LibraryNotFoundException(Throwable cause) {
		super(cause);
	}
}
