/*
 * Chooses an audio focus controller for the device. create looks up the AudioManager through the
 * application context and returns one of three controllers: a no-op one when the manager is
 * missing, the AudioFocusRequest-based one on API 26 and later, or the deprecated stream-based one
 * below that. Both real controllers ask for transient focus only while music is already playing.
 * They remember whether focus was granted and abandon it only when they hold it, so repeated calls
 * do nothing extra, and their synchronized methods keep that flag consistent across threads.
 */
package jp.co.weltalin.android.yjvoice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * オーディオフォーカスを利用するためのヘルパークラス
 *
 */
class AudioFocusHelper {

	// 内部クラスを使うことでAPIレベルに応じた実装を提供する
	static AudioFocusController create(final Context c) {
		AudioManager manager = (AudioManager)c.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		AudioFocusController result;

		if (manager == null) {
			result = new NoOpAudioFocus();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			result = new OreoAudioFocus(manager);
		} else {
			result = new LegacyAudioFocus(manager);
		}

		return result;
	}

	private static class OreoAudioFocus implements AudioFocusController {
		private final AudioManager audioManager;
		private boolean focusGranted = false;

		private final AudioFocusRequest focusRequest;

		OreoAudioFocus(AudioManager manager) {
			audioManager = manager;
			focusRequest = buildFocusRequest();
		}

		private AudioFocusRequest buildFocusRequest() {
			AudioAttributes attr = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			// The request is built once and reused, because abandonAudioFocusRequest must receive
			// the same request object that was granted.
			AudioFocusRequest req = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
					.setAudioAttributes(attr)
					.build();
			return req;
		}

		@Override
		public synchronized void requestFocus() {
			// Focus is requested only while music is active; otherwise the call returns with
			// focusGranted unchanged, so a later abandonFocus does nothing.
			if (!audioManager.isMusicActive()) {
				return;
			}
			if (!focusGranted){
				int temporaryFocus = audioManager.requestAudioFocus(focusRequest);
				// Any result other than GRANTED, such as a delayed or failed request, leaves
				// focusGranted false, so abandonFocus will skip the release.
				focusGranted = (temporaryFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			}
		}

		@Override
		public synchronized void abandonFocus() {
			if (!focusGranted){
				return;
			}

			audioManager.abandonAudioFocusRequest(focusRequest);
			focusGranted = false;
		}
	}

	private static class LegacyAudioFocus implements AudioFocusController {
		private final AudioManager audioManager;
		private boolean focusGranted = false;

		LegacyAudioFocus(AudioManager manager) {
			audioManager = manager;
		}

		@SuppressWarnings("deprecation")
		@Override
		public synchronized void requestFocus() {
			if (!audioManager.isMusicActive()) {
				return;
			}

			if (!focusGranted){
				int temporaryFocus = audioManager.requestAudioFocus(
					null,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
				);
				focusGranted = (temporaryFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public synchronized void abandonFocus(){
			if (!focusGranted){
				return;
			}

			audioManager.abandonAudioFocus(null);
			focusGranted = false;
		}
	}

	private static class NoOpAudioFocus implements AudioFocusController {
		@Override
		public void requestFocus(){

		}

		@Override
		public void abandonFocus(){

		}
	}
}
