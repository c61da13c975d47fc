/*
 * Starts page-view tracking through the shared PageViewTracker and relays its callbacks to an
 * optional listener. It also reads, creates or syncs the stored B cookie through BCookieSync and
 * the tracker.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;

import java.security.SecureRandom;

import yjpv.tracker.PageViewTracker;
import yjpv.util.BCookieSync;

/**
 * PV 計測リクエスト (yjpv の PageViewTracker) と、その結果得られる B cookie の扱い
 */
public class YSSensPvRequest {
	private final Context	context;
	private YSSensPvRequestListener				listener;

	public YSSensPvRequest(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setYSSensPvRequestListener(YSSensPvRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * @param spaceId 計測するスペース ID
	 * @param id ログイン中なら取得済みの ID、未ログインなら null
	 */
	public void pvRequest(String spaceId, String id) {
		PageViewTracker tracker = PageViewTracker.getInstance();
		// The tracker is a shared instance, so each call replaces the callback set by the previous
		// request.
		tracker.setListener(new SensCallback() {
			private boolean failed = false;

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onEvent(ParamCopier copy) {
				failed = true;
				if (listener != null) {
					listener.onError(new YSSensPvRequestError(copy));
				}
			}

			@Override
			public void onFinish() {
				// onSuccess fires only if no error arrived during the request, so after an error,
				// the finish does not also report success.
				if (!failed && listener != null) {
					listener.onSuccess();
				}
			}
		});
		tracker.trackPageView(context, spaceId, id, false, SensCore.getInstance().isConsoleLog());
	}

	/**
	 * 保存済みの B cookie。なければ null
	 */
	public String getBcookie() {
		return BCookieSync.loadBCookie(context);
	}

	/**
	 * B cookie を端末で作って保存する
	 *
	 * @param baseTs 起点の UNIX 時間 (秒) の 10 進文字列
	 */
	public void generateBCookie(String baseTs) {
		SecureRandom random = new SecureRandom();
		StringBuilder id = new StringBuilder();
		// The ID is 13 random base-32 digits. After "&b=" come the seconds since baseTs in base
		// 32: 64 seconds become "20", and a baseTs in the future gives "0". A baseTs that is not a
		// decimal number throws NumberFormatException.
		for (int i = 0; i < 13; i++) {
			id.append(Character.forDigit(random.nextInt(32), 32));
		}
		long seconds = System.currentTimeMillis() / 1000 - Long.parseLong(baseTs);
		BCookieSync.saveBCookie(context, id + "&b=" + Long.toString(Math.max(0, seconds), 32));
	}

	/**
	 * 保存済みの B cookie を WebView の cookie に同期する
	 */
	public void startBcookieSync() {
		PageViewTracker.getInstance().syncCookie(context);
	}
}
