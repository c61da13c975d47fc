package jp.co.weltalin.android.yjvoice;

/** イベント監視のためのコールバックインターフェース.
 *
 * @hide
 */
 interface MonitorCallback {
	/** イベントを発生させるためのメソッド.
	 *
	 * @param event イベントID
	 * @param data イベントデータ
	 */
	void onEvent(int event, int data);
	/** データラッパを返す
	 *
	 * @return DataCopierWrapper
	 */
	DCWrap getWrapper();
}
