package jp.co.weltalin.android.yssens;

/**
 * イベントを受け取るコールバック
 */
public abstract class SensCallback implements yjpv.tracker.PageViewListener {
	/**
	 * 変換されたイベントを受け取る
	 *
	 * @param copy 変換されたイベント
	 */
	public abstract void onEvent(ParamCopier copy);

	/**
	 * 受け取ったイベントを ParamCopier に変換して onEvent に渡す
	 */
	@Override
	public void onError(yjpv.tracker.ErrorInfo event) {
		// onEvent receives the ParamCopier built from the incoming event.
		onEvent(ParamCopier.copyFrom(event));
	}
}
