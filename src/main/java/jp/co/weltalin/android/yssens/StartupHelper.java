/*
 * Caches the app version in KeyFilter, using the SensCore application context.
 */
package jp.co.weltalin.android.yssens;

/**
 * start 時に必要な情報群を準備する
 */
class StartupHelper {
	static void init() {
		KeyFilter.init(SensCore.getInstance().appContext);
	}
}
