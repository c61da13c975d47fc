/*
 * Loads the fixed native library with System.loadLibrary and sets loaded on success. A link
 * failure is rethrown as LibraryNotFoundException, and loaded stays false.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * ネイティブライブラリの読み込みクラス
 *
 */
public class NativeLibraryLoader implements LibraryLoader{
	private final String libraryName;
	private boolean loaded = false;

	NativeLibraryLoader() {		
		this.libraryName = "yjvoice-4.9.2";
	}
	
	@Override
	public void load() throws LibraryNotFoundException {
		try {
			System.loadLibrary(libraryName);
			this.loaded = true;
		} catch(UnsatisfiedLinkError e) {
			throw new LibraryNotFoundException(e);
		}
	}
	
	@Override
	public boolean isLoaded() {
		return loaded;
	}
}
