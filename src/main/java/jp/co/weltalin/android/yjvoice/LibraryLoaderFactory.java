/*
 * Chooses one LibraryLoader when the class is first initialized and returns that same instance on
 * every call. It tries two optional loader classes by name, in a fixed order, through reflection,
 * and falls back to NativeLibraryLoader when neither can be created.
 */
package jp.co.weltalin.android.yjvoice;

import java.lang.reflect.Constructor;

/**
 * LibraryLoaderのインスタンスを生成するファクトリー.
 *
 */
public class LibraryLoaderFactory {
	private static final LibraryLoader instance;
	static {
		instance = createLoader();
	}

	/**
	 * ライブラリローダのインスタンスを取得.
	 *
	 * @return ライブラリローダ
	 */
	public static LibraryLoader getInstance() {
		return instance;
	}

	private static LibraryLoader createLoader() {
		LibraryLoader loader = instantiate("jp.co.weltalin.android.yjvoice.wakeup.farfield.WUFFLibraryLoader");
		if (loader != null) return loader;
		loader = instantiate("jp.co.weltalin.android.yjvoice.wakeup.WULibraryLoader");
		if (loader != null) return loader;
		return new NativeLibraryLoader();
	}

	private static LibraryLoader instantiate(String loaderClassName) {
		try {
			Class<?> loaderClass = Class.forName(loaderClassName);
			Constructor<?> constructor = loaderClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (LibraryLoader) constructor.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
